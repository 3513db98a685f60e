/*
 * Builds the Swing header at the top of a form from the form's FormCommand trees: a menu bar, a
 * primary toolbar with a hidden secondary toolbar, an optional button container and a sensitivity
 * panel. addMenuAndToolbar creates the containers and then calls fillMenu and fillToolBar, which
 * recurse through addMenuItems, createSubMenu, createMenuItem and createToolBarItem. Each menu,
 * menu item and toolbar item that has a command id is stored in a hashtable keyed first by its
 * menu bar or toolbar, so getMenu, getMenuItem and hasToolBarItem can find it by id later.
 * initializeMenuAndToolbar hides separators based on whatever visibility the items have when it is
 * called. Several interface hooks have empty bodies.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.toplevelmenu.MenuScroller;
import com.calravio.webtop.client.utils.MnemonicSupplier;
import com.calravio.webtop.client.widgets.CommandButton;
import com.calravio.webtop.client.widgets.ToolbarButton;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class InternalMenuToolBarHandler extends AbstractMenuToolBarHandler {
	
	/**
	 * Supplies the menu and toolbar commands and the layout flags, and receives the header panel
	 * in its NORTH area.
	 */
	private AbstractFormWidget form;
	
	/**
	 * Declared as JComponent but only ever created here as a JToolBar, which getToolBarWidget
	 * relies on when it casts.
	 */
	protected JComponent toolBar;
	
	protected javax.swing.JMenuBar 			menuBar;
	
	/**
	 * Built on the first getAllMenuItems call and returned unchanged after that, so items
	 * registered later do not appear in it.
	 */
	private List<JMenuItem> 				m_allMenuItems;

	protected javax.swing.JPanel				menuAndToolBarContainer;
	
	// key = menubar, value = submenu (hashtable) keyed by menu items
    private Hashtable<javax.swing.JMenuBar, Hashtable<String, javax.swing.JMenu>>
                                            m_subMenus;
    
	/**
	 * Outer key is the menu bar and the inner key is the command id; createMenuItem checks this
	 * table so that an id already present reuses its item.
	 */
	private Hashtable<javax.swing.JMenuBar, Hashtable<String, JMenuItem>>
											m_menuItems;
	
	/**
	 * Created invisible next to the primary toolbar and added to the same container.
	 */
	protected JToolBar secondaryToolBar;
	
	// key = toolbar, value = toolbar items (hashtable) keyed by tool items
	protected Hashtable<JComponent, Hashtable<String, JComponent>> toolBarItems;

	public InternalMenuToolBarHandler(AbstractFormWidget form) {
		super();
		this.form = form;
	}

	/**
	 * Appends the items in their vector order through createToolBarItem with an empty replacement
	 * text. When show is false and the target is a JToolBar, one separator goes before the first
	 * item only. An empty vector adds nothing, not even the separator. Each element must be a
	 * FormCommand, or the cast throws.
	 */
	public void addDynamicToolBarItems(JComponent toolBar, Vector tbItems,
			boolean show) {
		int i = 0;

		// the items are added in the order they come to us.
		for (Enumeration items = tbItems.elements(); items.hasMoreElements();) {
			if (i == 0 && !show && toolBar instanceof JToolBar)
				((JToolBar) toolBar).addSeparator();

			FormCommand formCommand = (FormCommand) items.nextElement();
			createToolBarItem(toolBar, formCommand, "");
			i++;
		}
	}

	/**
		 * Create the menubar and toolbar.
		 */
	@Override
	public void addMenuAndToolbar() {

	    // Detaching the old header first keeps repeated calls from leaving two headers stacked in
	    // the form.
	    if (headerContainer != null && headerContainer.getParent() != null)
	        headerContainer.getParent().remove(headerContainer);

		headerContainer = null;
		ComponentOrientation componentOrientation = null;
		
		// If none of the four parts exists, no header is made and componentOrientation stays null.
		if (form.getMenu() != null || form.getToolBar() != null
				|| buttonContainer != null || form.hasSensitivityLabel()) {
			headerContainer = new javax.swing.JPanel();

			headerContainer.setLayout(new FixedBoxLayout(headerContainer, javax.swing.BoxLayout.PAGE_AXIS));

			componentOrientation = form.getFramework().getComponentOrientation();
			headerContainer.applyComponentOrientation(componentOrientation);

	        headerContainer.setAlignmentX(Component.LEFT_ALIGNMENT);
			form.add(headerContainer, java.awt.BorderLayout.NORTH);
		}
		// This condition is a subset of the one above, so headerContainer is non-null here.
		if (form.getMenu() != null || form.getToolBar() != null
				|| buttonContainer != null) {
			menuAndToolBarContainer = new JPanel();
			menuAndToolBarContainer.applyComponentOrientation(componentOrientation);

			menuAndToolBarContainer.setAlignmentX(Component.LEFT_ALIGNMENT);			
            headerContainer.add(menuAndToolBarContainer);
        
            // In one-row mode the menu, toolbar and buttons sit side by side; otherwise each part
            // takes its own row.
            if (form.displayOnlyOneRow())
				menuAndToolBarContainer.setLayout(new FixedBoxLayout(menuAndToolBarContainer, javax.swing.BoxLayout.LINE_AXIS));
			else
				menuAndToolBarContainer.setLayout(new FixedBoxLayout(menuAndToolBarContainer, javax.swing.BoxLayout.PAGE_AXIS));
		}

		if (form.getMenu() != null) {
			menuBar = new javax.swing.JMenuBar();
			
			// In stacked rows the 40-pixel maximum height stops the box layout from stretching the
			// bar vertically, while Short.MAX_VALUE lets it take the full width.
			if (form.displayOnlyOneRow())
				menuBar.setAlignmentY(Component.TOP_ALIGNMENT);
			else	{
				menuBar.setAlignmentX(Component.LEFT_ALIGNMENT);
				menuBar.setMaximumSize(new java.awt.Dimension(Short.MAX_VALUE, 40));
			}
		}

		if (form.getToolBar() != null) {
			toolBar = new JToolBar();
			((JToolBar) toolBar).setFloatable(false);
			((JToolBar) toolBar).setRollover(true);
			
			if (form.displayOnlyOneRow()) {
				toolBar.setAlignmentY(Component.TOP_ALIGNMENT);
			}
			else {
				toolBar.setAlignmentX(Component.LEFT_ALIGNMENT);
				toolBar.setMaximumSize(new java.awt.Dimension(Short.MAX_VALUE, 40));
			}
			
			
			// The secondary toolbar uses the same one-row or stacked sizing rules as the primary
			// one.
			secondaryToolBar = new JToolBar();
			secondaryToolBar.setVisible(false);
			secondaryToolBar.setFloatable(false);
			secondaryToolBar.setRollover(true);
			
			if (form.displayOnlyOneRow()) {
				secondaryToolBar.setAlignmentY(Component.TOP_ALIGNMENT);
			}
			else {
     			secondaryToolBar.setMaximumSize(new java.awt.Dimension(Short.MAX_VALUE, 40));
				secondaryToolBar.setAlignmentX(Component.LEFT_ALIGNMENT);

			}
			
		}

		// This must run after menuBar is created, because fillMenu adds top-level menus to that
		// field. A null command array makes it a no-op.
		fillMenu(form.getMenu());

		fillToolBar(form.getToolBar(), toolBar);

		if (menuBar != null) {
			// Pinning the minimum to the preferred size only after the menus are added keeps the
			// box layout from shrinking the menu bar below its filled width.
			menuBar.setMinimumSize(menuBar.getPreferredSize());
			menuAndToolBarContainer.add(menuBar);
			menuBar.applyComponentOrientation(componentOrientation);
			
			
			if (Webtop.inGuiTestMode())
			    menuBar.setName(form.getTestId() + "_menubar");
		}

		if (toolBar != null) {
			menuAndToolBarContainer.add(toolBar);
			menuAndToolBarContainer.add(secondaryToolBar);
			toolBar.applyComponentOrientation(componentOrientation);
			secondaryToolBar.applyComponentOrientation(componentOrientation);
		}

		// The button container gets a 300-pixel height cap in stacked mode, rather than the 40
		// used for the bars.
		if (buttonContainer != null) {
			if (form.displayOnlyOneRow())
				buttonContainer.setAlignmentY(Component.TOP_ALIGNMENT);
			else {
				buttonContainer.setMaximumSize(new java.awt.Dimension(Short.MAX_VALUE, 300));
				buttonContainer.setAlignmentX(Component.LEFT_ALIGNMENT);
			}
			menuAndToolBarContainer.add(buttonContainer);			
		}

		// The sensitivity panel goes into the header below the menu and toolbar container.
		if (form.hasSensitivityLabel()) {
			javax.swing.JPanel sensitivityLabelContainer = createSensitivityPanel(componentOrientation);
			headerContainer.add(sensitivityLabelContainer);
		}
	}
	
	/**
	 * All three bars are checked, and null ones are skipped because their parts may not exist.
	 */
	@Override
	public void initializeMenuAndToolbar()
	{
		// hide separators that have no visible items before them
		if(secondaryToolBar!=null) 
			checkComponentForWrongSeparators(secondaryToolBar);
		if (toolBar!=null) 
			checkComponentForWrongSeparators(toolBar);
		if (menuBar!=null) 
			checkComponentForWrongSeparators(menuBar);

	}
	
	/**
	 * 
	 * Recurse the sub menus and subitems to see if they have visible items, then
	 * check the separators to verify only visible items have a visible separator
	 * @param a_parent
	 */
	public static void checkComponentForWrongSeparators(Container a_parent) {

		Component child;
		// check each member in this menu
		boolean hasVisibleItem = false;

		int length = a_parent.getComponentCount();

		for (int i = 0; i < length; i++) {
			child = a_parent.getComponent(i);

			// Each separator resets the flag, so every separator needs its own visible item since
			// the previous separator.
			if (child instanceof JPopupMenu.Separator ||
					child instanceof JToolBar.Separator) {
				if (!hasVisibleItem)
					child.setVisible(false);
				// make visible false for next loop
				hasVisibleItem = false;
				continue;
			}

			// keep track of whether we have a visible object inside
			// so we can hide separators that have no items between them
			if (!hasVisibleItem)
				hasVisibleItem = child.isVisible();

			// check submenus or other members with children
			if (child instanceof Container) {
				// go through menus
				if (child instanceof JMenu) {
					checkComponentForWrongSeparators(((JMenu) child).getPopupMenu());
				}
				else {
					checkComponentForWrongSeparators((Container) child);
				}
			}
		}
	}
	
	/**
	 * Each non-null top-level command becomes a JMenu with a MenuScroller, added in array order.
	 * Its text is used as given, while nested menus and items go through replaceText. The menu is
	 * added to the menuBar field but registered under a_menubar, so menuBar must be non-null when
	 * items is non-null. A second command with the same id replaces the first in the id table.
	 */
	protected void fillMenu(javax.swing.JMenuBar a_menubar,
            FormCommand[] items,
            String a_replaceText) {
		if (items != null) {
			if (menuBar != null) {			}

			// the items are added in the order they come to us.
			int len = items.length;

			for (int i = 0; i < len; ++i) {
				FormCommand item;
	
				item = items[i];
	
				if (item != null) {
					javax.swing.JMenu menu;
					String            itemId = item.getId();
	
					menu = new javax.swing.JMenu(item.getText());
	                new MenuScroller(menu);
					
					String accessKey = item.getAccessKey();
					// A mnemonic is set only when the access key is exactly one character, and
					// longer or empty keys are ignored.
					if (accessKey != null && accessKey.length() == 1)
						menu.setMnemonic(accessKey.charAt(0));
					
					menuBar.add(menu);
	
					if (itemId != null) {
						if (m_subMenus == null)
							m_subMenus = new Hashtable<javax.swing.JMenuBar, Hashtable<String, javax.swing.JMenu>>();
						if (m_subMenus.containsKey(a_menubar)) {
							Hashtable<String, javax.swing.JMenu> submenus = m_subMenus
									.get(a_menubar);
							submenus.put(itemId, menu);
						}
						else {
							Hashtable<String, javax.swing.JMenu> submenus = new Hashtable<String, javax.swing.JMenu>();
							submenus.put(itemId, menu);
							m_subMenus.put(a_menubar, submenus);
						}
					}
	
					// build the children of this item
					FormCommand[] children = item.getChildren();
	
					// Mnemonics are assigned only after all children are added, so
					// MnemonicSupplier sees the full popup.
					if (children != null) {
						int childrenLength = children.length;
						for (int j = 0; j < childrenLength; j++)
							addMenuItems(menu, children[j], a_replaceText);
	
						if (menu != null) {
							MnemonicSupplier.addMnemonics(menu.getPopupMenu());
						}
					}
				}
			}
		}
	}
	
	protected void fillMenu(FormCommand[] items)
	{
		fillMenu(menuBar, items, getForm().getReplacementText());
	}
	
	/**
	 * Walks through the items, retrieving their children
	 * and adding them to the given menu as either submenus
	 * or menu items.
	 */
	@Override
	public void addMenuItems(javax.swing.JMenu a_menu,
			FormCommand a_parent,
			String a_replaceText) {
	    
		// A command whose children array is non-null becomes a submenu, even if the array is
		// empty. Only a null array makes it a leaf item or separator.
		if (a_parent == null)
		    return;

		FormCommand[] children = a_parent.getChildren();
		if (children != null) {
			javax.swing.JMenu menu = createSubMenu(a_menu, a_parent, a_replaceText);

			// build the children of this submenu item
			
			int childrenLength = children.length;
			for (int i = 0; i < childrenLength; i++)
				addMenuItems(menu, children[i], a_replaceText);
			
			if (menu != null) {
				MnemonicSupplier.addMnemonics(menu.getPopupMenu());
			}
		} else {

			createMenuItem(a_menu, a_parent, a_replaceText);
		}
	}
	
	

	/**
	 * Nested menus are registered under the current menuBar field, whichever bar the parent menu
	 * belongs to.
	 */
	protected JMenu createSubMenu(javax.swing.JMenu a_menu,
						                       FormCommand a_formCommand,
						                       String a_replaceText) {
		String text = com.calravio.webtop.client.Framework.replaceText(a_formCommand.getText(),
                a_replaceText);
		javax.swing.JMenu menu = new javax.swing.JMenu(text);
		new MenuScroller(menu);

		String accessKey = a_formCommand.getAccessKey();
		if (accessKey != null && accessKey.length() == 1)
			menu.setMnemonic(accessKey.charAt(0));

		a_menu.add(menu);
		String commandId = a_formCommand.getId();

		if (commandId != null) {
			if (m_subMenus == null)
				m_subMenus = new Hashtable<javax.swing.JMenuBar, Hashtable<String, javax.swing.JMenu>>();
			if (m_subMenus.containsKey(menuBar)) {
				Hashtable<String, javax.swing.JMenu> submenus = m_subMenus
						.get(menuBar);
				submenus.put(commandId, menu);
			} else {
				Hashtable<String, javax.swing.JMenu> submenus = new Hashtable<String, javax.swing.JMenu>();
				submenus.put(commandId, menu);
				m_subMenus.put(menuBar, submenus);
			}
		}

		if (Webtop.inGuiTestMode())
		    menu.setName(a_formCommand.getName());
		
		 return menu;
	}
	
	/**
	 * Returns null and adds nothing when the command has no Command and is not a separator.
	 * Separators also return null. When an item with this id already exists, the same JMenuItem is
	 * added again, and Swing moves a component that is added to a second container out of the
	 * first.
	 */
	@Override
	public JMenuItem createMenuItem(JMenu a_menu,
			FormCommand a_formCommand,
			String a_replaceText) {
	
		JMenuItem menuItem = null;
		Command command = a_formCommand.getCommand();
	
		if (command != null) {
			String commandId = a_formCommand.getId();
	
			if (commandId != null && hasMenuItem(commandId))
			{
				menuItem = getMenuItem(commandId);
				a_menu.add(menuItem);
				return menuItem;
			}
			String text = com.calravio.webtop.client.Framework.replaceText(command.getLongText(),
					a_replaceText);
			menuItem = createMenuByType(command, text);
	
			// In GUI test mode an unnamed item falls back to the form test id plus "_mi_" and the
			// command id, or the command name when the id is null or empty.
			if (Webtop.inGuiTestMode())
			{
			    menuItem.setName(a_formCommand.getName());
			    if (menuItem.getName() == null)
			    {
			        if (commandId == null || commandId.isEmpty())
			            menuItem.setName(form.getTestId() + "_mi_" + command.getName());
			        else
			            menuItem.setName(form.getTestId() + "_mi_" + commandId);
			    }
			}
	
			menuItem.addActionListener(command);
			String accessKey = a_formCommand.getAccessKey();
			if (accessKey != null && accessKey.length() == 1) {
				menuItem.setMnemonic(accessKey.charAt(0));
			}
	
			KeyStroke keystroke = a_formCommand.getKeyStroke();
			if (keystroke != null) {
				menuItem.setAccelerator(keystroke);
			}
			
			command.attachWidget(menuItem, /*doPassiveAlso?*/ false);
			a_menu.add(menuItem);
			command.attachWidget(a_menu);
			
			// Only items with an id are stored, so items without one cannot be found through
			// getMenuItem or getAllMenuItems.
			if (commandId != null) {
				if (m_menuItems == null)
					m_menuItems = new Hashtable<javax.swing.JMenuBar, Hashtable<String, JMenuItem>>();
				if (m_menuItems.containsKey(menuBar)) {
					Hashtable<String, JMenuItem> menuitems = m_menuItems
							.get(menuBar);
					menuitems.put(commandId, menuItem);
				} else {
					Hashtable<String, JMenuItem> menuitems = new Hashtable<String, JMenuItem>();
					menuitems.put(commandId, menuItem);
					m_menuItems.put(menuBar, menuitems);
				}
			}
		}
		else if (a_formCommand.isSeparator())
			a_menu.addSeparator();
	
		return menuItem;
	}


		
		protected JToolBar getSecondaryToolBarWidget() {
	        return secondaryToolBar;
		}
		
		public JToolBar getToolBarWidget() {
			return (JToolBar) toolBar;
		}

		public javax.swing.JMenuBar getMenuWidget() {
			return menuBar;
		}

		@Override
		public boolean hasMenu() {
			return menuBar != null;
		}

		@Override
		public boolean hasToolBar() {
			return toolBar != null;
		}

		@Override
		public void removeMenuToolBarFromContainer() {
			if (menuAndToolBarContainer != null) {
				Container parent = menuAndToolBarContainer.getParent();
				if (parent != null)
					parent.remove(menuAndToolBarContainer);
			}
		}

		@Override
		public void handleMenuState(int a_state, String a_name) {
		}
		
		@Override
		public void setButtonContainer(ButtonContainer a_buttonContainer)
		{
		    buttonContainer = a_buttonContainer;
		}
		
		@Override
		public ButtonContainer getButtonContainer()
		{
		    return buttonContainer;
		}
		
		/**
		 * Looks only in the primary toolbar's table, so items registered for another toolbar are
		 * not found.
		 */
		@Override
		public boolean hasToolBarItem(String a_id)
		{
		    javax.swing.JToolBar a_tbar = getToolBarWidget();
		    return getToolBarItem(a_tbar, a_id) != null;
		}
		
		/**
		 * The stored JComponent is cast to JButton, so any other kind of component stored under
		 * this id would throw ClassCastException.
		 */
		private JButton getToolBarItem(javax.swing.JToolBar a_tbar, String a_id)
		{
		    
		    if (a_id != null && toolBarItems != null)
		    {
                Hashtable<String, javax.swing.JComponent> toolbaritems = toolBarItems.get(a_tbar);
                if(toolbaritems!=null)
                	return (JButton) toolbaritems.get(a_id);
		    }
		    return null; 
		}
		
		@Override
		public JMenuItem getMenuItem(String a_id)
		{
		    javax.swing.JMenuBar menuBar = this.menuBar;		
		    if (a_id != null && m_menuItems != null)
		    {
                Hashtable<String, JMenuItem> menuitems = m_menuItems
                        .get(menuBar);
		        if (menuitems != null)
		            return menuitems.get(a_id);
		    }
		    return null; 
		}
		
		@Override
		public boolean hasMenuItem(String a_id)
		{
		    return getMenuItem(a_id) != null;
		}

		/**
		 * Flattens the per-menu-bar tables into one list, in hashtable iteration order rather than
		 * menu order.
		 */
		@Override
		public List<JMenuItem> getAllMenuItems() {
			if (m_allMenuItems == null) {
				List<JMenuItem> allMenuItems = new ArrayList<JMenuItem>();
				if(m_menuItems!=null) {
					for (Hashtable<String,JMenuItem> table : m_menuItems.values()) {
						for (JMenuItem menuItem : table.values()) {
							allMenuItems.add(menuItem);
						}
					}
				}
				m_allMenuItems = Collections.unmodifiableList(allMenuItems);
			
			}
			return m_allMenuItems;
		}
		
	    /**
	     * Returns null when the id is null or there is no menu bar. It looks only in the current
	     * menu bar's table.
	     */
	    @Override
	    public JMenu getMenu(String a_id)
	    {
	        javax.swing.JMenuBar menubar = getMenuWidget();
	        if (a_id != null && m_subMenus != null && menubar != null)
	        {
				Hashtable submenus = (Hashtable) m_subMenus.get(menubar);
                if (submenus != null)
                    return (javax.swing.JMenu) submenus.get(a_id);
	        }
	        return null; 
	    }

		@Override
		public void hideMenuToolBars() {
		}

		@Override
		public void addTabSpecificDynamicMenuItems(String a_menu, String id) {}

		/**
		 * Always false, whatever the item count.
		 */
		@Override
		public boolean hasSecondaryToolBar(int numItems) {
			return false;
		}

		// not implemented
		@Override
		public void addDynamicMenuItems(String a_menu) {}

		// not implemented
		@Override
		public void removeDynamicMenuItems(String a_menu) {}

		// not implemented
		@Override
		public void handleTabSpecificElements(String a_tabId) {}

		@Override
		protected AbstractFormWidget getForm() {
			return form;
		}

		/**
		 * The display argument is ignored, and every button is icon-only.
		 */
		@Override
		protected CommandButton createToolBarButton(Command command, short display) {
			return new ToolbarButton(command, ToolbarButton.ICON_ONLY);
		}

		/**
		 * A separator goes into a_toolBar only when it is a JToolBar. Otherwise the separator
		 * command falls through to addStandardToolButton like any other command.
		 */
		protected void createToolBarItem(JComponent a_toolBar, FormCommand a_formCommand,
			String a_replaceText) {
			if (a_formCommand != null) {
				if (a_formCommand.isSeparator() && a_toolBar instanceof JToolBar) // is a separator?
				{
					((JToolBar) a_toolBar).addSeparator();
				} else {
					Command command = a_formCommand.getCommand();
					String commandId = a_formCommand.getId();
					addStandardToolButton(a_toolBar, a_formCommand, a_replaceText,
								command, commandId);
					
				}
			}
		}
		// not implemented
		protected void addDynamicMenuItems(JMenu menu, String commandId) {}

		// not implemented
		@Override
		public void addDynamicToolBarItems() {}

		/**
		 * This overload always registers the item with the primary toolbar.
		 */
		@Override
		protected void addToolBarItemToMap(String commandId, JComponent toolBarItem) {
			addToolBarItemToMap(commandId, toolBarItem, toolBar);
		}

		/**
		 * An item without an id is not stored, and an existing id on the same toolbar is
		 * overwritten.
		 */
		protected void addToolBarItemToMap(String commandId, JComponent toolBarItem, JComponent a_toolbar) {
			if (commandId != null) {
				if (toolBarItems == null)
					toolBarItems = new Hashtable<JComponent, Hashtable<String, JComponent>>();
				if (toolBarItems.containsKey(a_toolbar)) {
					Hashtable<String, JComponent> toolbaritems = toolBarItems
							.get(a_toolbar);
					toolbaritems.put(commandId, toolBarItem);
				} else {
					Hashtable<String, JComponent> toolbaritems = new Hashtable<String, JComponent>();
					toolbaritems.put(commandId, toolBarItem);
					toolBarItems.put(a_toolbar, toolbaritems);
				}
			}
		}

		@Override
		public boolean hasMenuButtonsOrItems() {
	        return getMenuWidget() != null;
		}

		// release the menubar's native resources and keyboard bindings
		@Override
		public void garbageCollectMenuBars() {
			JMenuBar menuBar = getMenuWidget();
			if(menuBar != null)
			{
				try {
					menuBar.removeNotify();
				}
				catch (Exception e) {}
				
				try {
					menuBar.resetKeyboardActions();
				}
				catch (Exception e) {}
			}
		}

		@Override
		public void setToolbarMaxSizeIfExists(Dimension newDimension) {
			if (toolBar != null) {
				toolBar.setMaximumSize(newDimension);
			}
		}

		@Override
		public void refreshMenu() {
		}
    
		/**
		 * The parameter order differs from the three-argument overload, and the form's replacement
		 * text is added on the way through.
		 */
		protected void fillToolBar(FormCommand[] items, JComponent a_toolbar) {
			fillToolBar(a_toolbar, items, getForm().getReplacementText());
		}

		protected void fillToolBar(JComponent a_toolbar, FormCommand[] items, String a_replaceText) {
			if (items != null) {
				// the items are added in the order they come to us.
				int itemLength = items.length;

				for (int i = 0; i < itemLength; i++) {
					// this adds separators and buttons
					createToolBarItem(a_toolbar, items[i], a_replaceText);
				}
			}
		}

		@Override
		public boolean isOrderableComponent(Component a_comp) {
			// not implemented
			return false;
		}

		@Override
		public void handleCommandTypeChange(String a_commandID, int a_state, boolean a_formCommand) {
			// not implemented
		}

}

/*
 * Builds and maintains the Swing menu and toolbar header of an ERPForm from element descriptions
 * handed in beforehand: commands and named menus go into pools, icon bars into four vectors, and
 * the grid, filter and select buttons into their own fields. addMenuAndToolbar must run first,
 * because it creates the header panels and containers that refreshMenu, handleTabSpecificElements
 * and executeCallback later reuse. Toolbar building passes each ButtonElement through fillMenu,
 * which picks a plain, split or drop-down button and fills any drop-down recursively through
 * fillChildMenuItems and addMenuItems. Menus are recorded by name in m_menus, so handleMenuState
 * can enable or hide their commands by id. Orderable toolbar widgets are mapped to their elements
 * in m_components, and executeCallback reads that map back to save the current toolbar order.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.ButtonContainerButton;
import com.calravio.webtop.client.CheckBoxMenuItem;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.CommandType;
import com.calravio.webtop.client.CommonUIPrintFlowMenuItem;
import com.calravio.webtop.client.CommonUIToolBarButton;
import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.FormContainer;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.ICallbackNotifyExecutor;
import com.calravio.webtop.client.IMenuToolBarHandler;
import com.calravio.webtop.client.MenuButton;
import com.calravio.webtop.client.RadioButtonMenuItem;
import com.calravio.webtop.client.SeparatorFiller;
import com.calravio.webtop.client.SimpleHorizontalLayoutManager;
import com.calravio.webtop.client.SplitButton;
import com.calravio.webtop.client.SplitButtonMenu;
import com.calravio.webtop.client.SplitDropDownMenu;
import com.calravio.webtop.client.SplitTextDropDownMenu;
import com.calravio.webtop.client.SplitToolbarButtonMenu;
import com.calravio.webtop.client.SplitToolbarDropDownMenu;
import com.calravio.webtop.client.ToolbarMenu;
import com.calravio.webtop.client.ToolbarMenuButton;
import com.calravio.webtop.client.ToolbarMenuItem;
import com.calravio.webtop.client.UnmutableRadioButtonMenuItem;
import com.calravio.webtop.client.WeightedBoxLayout;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.dragndrop.CustomDragAndDropHorizontalLayoutManager;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.toplevelmenu.MenuScroller;
import com.calravio.webtop.client.utils.MnemonicSupplier;
import com.calravio.webtop.client.widgets.CommandButton;
import com.calravio.webtop.client.widgets.ToolbarTextButton;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Each CustomDragAndDropHorizontalLayoutManager built here receives this handler as a constructor
 * argument. executeCallback then persists the order held by the upper orderable layout.
 */
public class MenuHandler implements IMenuToolBarHandler, ICallbackNotifyExecutor
{
   /**
    * The pool is created lazily on the first add. A command may be stored under a "form:" prefixed
    * key, and getCommand tries that key either before or after the bare name.
    */
   private Hashtable<String, Command> m_commandPool; // name to Command object
                                                     // mappings
   private Hashtable<String, MenuElement> m_menuPool; // name to MenuElement
                                                      // mappings
   private Vector<Element> m_contextMenu; // whole context menu

   /**
    * These widgets are rebuilt for each grid in menuAndToolbarInitialisation. With several grids,
    * each field ends up holding the widget built for the last grid enumerated, and
    * initializeMenuAndToolbar reads gridButton.
    */
   private SplitButton gridButton;
   private SplitButton filterButton;
   private SplitDropDownMenu selectButton;
   /**
    * These descriptions are set from outside. When one is non-null, a matching widget is built for
    * every grid of a DefaultERPForm, using the MenuElement it resolves from m_menuPool.
    */
   private MenuButtonElement m_gridButton;
   private MenuButtonElement m_filterButton;
   private MenuButtonElement m_selectButton;

   /**
    * Items from the left bars become orderable, while items from the right bars go into the fixed
    * rightmost panels. Any of the four bars may stay null, and then that side is simply skipped
    * during initialisation.
    */
   private Vector<ComponentElement> m_iconBarLeft; // toolbar: left side
   private Vector<ComponentElement> m_iconBarRight; // toolbar: right side
   private Vector<ComponentElement> m_iconBarGridLeft; // toolbar: left of grid
   private Vector<ComponentElement> m_iconBarGridRight; // toolbar: right of grid
   /**
    * Elements are keyed by tab name through addTabSpecificElement. They are only inserted when
    * handleTabSpecificElements is called with the same name.
    */
   private Hashtable<String, Vector<Element>> m_tabSpecificStuff;
   /**
    * Holds the widgets inserted for the current tab, so that the next handleTabSpecificElements
    * call can take them out again before it inserts the widgets of the new tab.
    */
   private Vector<JComponent> m_tabSpecificComponents = new Vector<JComponent>();
   /**
    * Maps each orderable toolbar widget, separators included, to the element it came from.
    * getToolbarItemList turns this map into the saved order, and isOrderableComponent tests
    * membership against it.
    */
   private Hashtable<Component, ButtonElement> m_components = new Hashtable<Component, ButtonElement>();
   /**
    * Maps a menu id to its JMenu. handleMenuState, getMenu and the tab-specific insertion all look
    * menus up here, and clearMenus empties it before every rebuild.
    */
   private Hashtable<String, JMenu> m_menus = new Hashtable<String, JMenu>();
   /**
    * Every scroller created in createSubMenu is kept here, so that clearMenus can dispose of them
    * all.
    */
   private Vector<MenuScroller> m_scrollers = new Vector<MenuScroller>();

   /**
    * Filled by createMenuByType and keyed by command id. A later item built for the same id
    * replaces the earlier entry.
    */
   private Hashtable<String,javax.swing.JMenuItem> menuItems = new Hashtable<String,javax.swing.JMenuItem>();

   // menu states, kept so they can be reapplied after a refresh
   private Hashtable<String, Integer> m_menuStates = new Hashtable<String, Integer>();

   private ERPForm m_form;
   /**
    * headerContainer holds upperHeaderPanel at SOUTH and, when the form has one, the sensitivity
    * panel at NORTH. gridHeaderPanel is only attached when there is a panel above a grid.
    */
   private JPanel headerContainer;
   private JPanel upperHeaderPanel;
   private JPanel gridHeaderPanel;
   private JPanel rightMostButtonPanel;
   private JPanel gridRightMostButtonPanel;
   /**
    * These two containers hold the orderable items, one for the top bar and one for the grid bar.
    * The rightmost panels hold the fixed right-side items.
    */
   private JPanel orderableMenuAndToolBarContainer;
   private JPanel gridMenuAndToolBarContainer;
   
   /**
    * Stays null until clearMenus or addMnemonicsInUse runs. getMnemonicsInUse hides that null
    * state by returning an empty set.
    */
   private Set<Character> m_mnemonicsInUse;

   public MenuHandler(ERPForm form)
   {
      m_form = form;
   }

   public ERPForm getForm()
   {
      return m_form;
   }

   /**
    * A command whose name is null is silently dropped. A command with a name already in the pool
    * replaces the earlier entry.
    */
   public void addCommandPoolElement(Command command)
   {
      if (m_commandPool == null)
      {
         m_commandPool = new Hashtable<String, Command>();
      }

      if (command.getName() != null)
      {
         m_commandPool.put(command.getName(), command);
      }
   }

   /**
    * A menu whose name is null is dropped, and a duplicate name replaces the earlier menu. RefMenu
    * and MenuButtonElement resolve menus from this pool by name.
    */
   public void addMenuPoolElement(MenuElement menuElement)
   {
      if (m_menuPool == null)
      {
         m_menuPool = new Hashtable<String, MenuElement>();
      }

      if (menuElement.getName() != null)
      {
         m_menuPool.put(menuElement.getName(), menuElement);
      }
   }

   /**
    * The two flags choose one of four slots. For example, left=true with grid=false sets
    * m_iconBarLeft, and left=false with grid=true sets m_iconBarGridRight. Passing null empties
    * that slot.
    */
   public void setIconBar(Vector<ComponentElement> iconBar, boolean left, boolean grid)
   {
      if (grid)
      {
         if (left)
         {
            m_iconBarGridLeft = iconBar;
         }
         else
         {
            m_iconBarGridRight = iconBar;
         }
      }
      else
      {
         if (left)
         {
            m_iconBarLeft = iconBar;
         }
         else
         {
            m_iconBarRight = iconBar;
         }
      }
   }

   public void setGridButton(MenuButtonElement gridButton)
   {
      m_gridButton = gridButton;
   }

   public void setFilterButton(MenuButtonElement filterButton)
   {
      m_filterButton = filterButton;
   }

   public void setSelectButton(MenuButtonElement selectButton)
   {
      m_selectButton = selectButton;
   }

   /**
    * Tries sources in a fixed order. For form=true and the name "save", it tries the pool key
    * "form:save", then "save", then the data source with "form:save", then with "save", and
    * finally the form's client command "save". For form=false, the prefixed and bare keys swap
    * places in both stages. A miss is traced and returns null.
    */
   public Command getCommand(String commandName, boolean form)
   {
      if (commandName == null)
      {
         return null;
      }
      Command command = null;
      if (m_commandPool != null)
      {
         if (form)
         {
            command = m_commandPool.get("form:" + commandName);
            if (command == null)
            {
               command = m_commandPool.get(commandName);
            }
         }
         else
         {
            command = m_commandPool.get(commandName);
            if (command == null)
            {
               command = m_commandPool.get("form:" + commandName);
            }
         }

      }
      // The data source is consulted only after the pool misses. If no pool was ever created, the
      // data source is the first place searched.
      if (form)
      {
         if (command == null)
         {
            command = getForm().getDataSource().getCommand("form:" + commandName);
         }
         if (command == null)
         {
            command = getForm().getDataSource().getCommand(commandName);
         }
      }
      else
      {
         if (command == null)
         {
            command = getForm().getDataSource().getCommand(commandName);
         }
         if (command == null)
         {
            command = getForm().getDataSource().getCommand("form:" + commandName);
         }
      }
      if (command == null)
      {
         // The client command is the last fallback and is looked up by the bare name only,
         // whichever value the form flag has.
         command = getForm().getClientCommand(commandName);
      }
      if (command == null)
      {
         Tracer.getInstance().trace("Cannot find command with name " + commandName);
      }
      if (command != null)
      {
         // Every successful lookup stamps the form's current replacement text onto the command, so
         // repeated calls keep the command in step with the form.
         command.setReplacementText(getForm().getReplacementText());
      }
      return command;
   }

   public void setContextMenu(Vector<Element> contextMenu)
   {
      m_contextMenu = contextMenu;
   }

   /**
    * Elements for a tab accumulate in insertion order, and adding the same element twice stores it
    * twice.
    */
   public void addTabSpecificElement(String tabName, Element element)
   {
      if (m_tabSpecificStuff == null)
      {
         m_tabSpecificStuff = new Hashtable<String, Vector<Element>>();
      }
      Vector<Element> elements = m_tabSpecificStuff.get(tabName);
      if (elements == null)
      {
         elements = new Vector<Element>();
         m_tabSpecificStuff.put(tabName, elements);
      }
      elements.add(element);
   }

   /**
    * Walks every item of the menu and recurses into submenus. For each Command registered as a
    * listener, bit 1 chooses enable or disable and bit 4 chooses hide or show. For example, state
    * 5 enables and hides the command, while state 0 disables and shows it. Items whose listeners
    * are not Commands are left unchanged.
    */
   private void handleMenuState(int state, JMenu menu)
   {
      for (int j = 0; j < menu.getItemCount(); j++)
      {
         JMenuItem item = menu.getItem(j);
         if (item instanceof JMenu)
         {
            // After recursing, the submenu itself still passes through the listener check below,
            // like any other item.
            handleMenuState(state, (JMenu) item);
         }

         if (item != null && item.getActionListeners() != null)
         {
            for (int k = 0; k < item.getActionListeners().length; k++)
            {
               ActionListener actionListener = item.getActionListeners()[k];
               if (actionListener instanceof Command)
               {
                  Command command = (Command) actionListener;
                  // bit 1 marks the menu as enabled
                  if ((state & 1) == 1)
                  {
                     command.enable();
                  }
                  else
                  {
                     command.disable();
                  }

                  // bit 4 marks the menu as hidden
                  if ((state & 4) == 4)
                  {
                     command.hide();
                  }
                  else
                  {
                     command.show();
                  }
               }
            }
         }
      }
   }

   /**
    * The state is stored before the lookup, so an id whose menu does not exist yet is still
    * remembered. refreshMenu then replays it once the menu has been rebuilt.
    */
   public void handleMenuState(int state, String menuId)
   {
      m_menuStates.put(menuId, new Integer(state));

      JMenu menu = m_menus.get(menuId);

      if (menu != null)
      {
         handleMenuState(state, menu);
      }
      else
      {
         Tracer.getInstance().trace("Cannot find menu " + menuId);
      }
   }

   /**
    * Orientation and alignment follow the framework's bidi mode: right alignment in bidi mode,
    * left otherwise. gridHeaderPanel is built here but is only placed on the form by
    * menuAndToolbarInitialisation.
    */
   private void createHeaderPanel()
   {
      headerContainer = new JPanel();

      headerContainer.setComponentOrientation(m_form.getFramework().getComponentOrientation());

      headerContainer.setLayout(new BorderLayout());
      headerContainer.setAlignmentX(m_form.getFramework().isInBidiMode() ? Component.RIGHT_ALIGNMENT
            : Component.LEFT_ALIGNMENT);

      upperHeaderPanel = new GradientPanel();
      upperHeaderPanel.setComponentOrientation(m_form.getFramework().getComponentOrientation());

      upperHeaderPanel.setLayout(new WeightedBoxLayout(upperHeaderPanel, 5));
      upperHeaderPanel.setAlignmentX(m_form.getFramework().isInBidiMode() ? Component.RIGHT_ALIGNMENT
            : Component.LEFT_ALIGNMENT);

      gridHeaderPanel = new GradientPanel();
      gridHeaderPanel.setComponentOrientation(m_form.getFramework().getComponentOrientation());

      // This layout is constructed with gridHeaderPanel as its target.
      gridHeaderPanel.setLayout(new WeightedBoxLayout(gridHeaderPanel, 5));
      gridHeaderPanel.setAlignmentX(m_form.getFramework().isInBidiMode() ? Component.RIGHT_ALIGNMENT
            : Component.LEFT_ALIGNMENT);

      headerContainer.add(upperHeaderPanel, BorderLayout.SOUTH);

      getForm().add(headerContainer, BorderLayout.NORTH);
   }

   /**
    * Both containers get a drag-and-drop layout that receives this handler and the form's test id.
    * They are added with the "ALLOCATE SPACE" constraint, while the rightmost panels use "FIXED".
    */
   private void initialiseOrderableMenuAndToolBarContainer()
   {
      orderableMenuAndToolBarContainer = new JPanel();
      orderableMenuAndToolBarContainer.setComponentOrientation(m_form.getFramework().getComponentOrientation());

      orderableMenuAndToolBarContainer.setOpaque(false);
      orderableMenuAndToolBarContainer
            .setLayout(new CustomDragAndDropHorizontalLayoutManager(orderableMenuAndToolBarContainer, this, getForm()
                  .getTestId()));
      upperHeaderPanel.add(orderableMenuAndToolBarContainer, "ALLOCATE SPACE");

      gridMenuAndToolBarContainer = new JPanel();
      gridMenuAndToolBarContainer.setComponentOrientation(m_form.getFramework().getComponentOrientation());

      gridMenuAndToolBarContainer.setOpaque(false);
      gridMenuAndToolBarContainer.setLayout(new CustomDragAndDropHorizontalLayoutManager(gridMenuAndToolBarContainer,
            this, getForm().getTestId()));
      gridHeaderPanel.add(gridMenuAndToolBarContainer, "ALLOCATE SPACE");
   }

   /**
    * Processes one pair of bars into its containers and is called once for the top pair and once
    * for the grid pair. Buttons are built through addToolbarItem, and any other ComponentElement
    * becomes a separator.
    */
   private void menuAndToolbarInitialisation(Vector<ComponentElement> toolBarLeft,
         Vector<ComponentElement> toolBarRight, JPanel leftMenuContainer, JPanel rightSideMenuContainer)
   {
      if (getForm() instanceof DefaultERPForm)
      {
         DefaultERPForm defaultForm = (DefaultERPForm) getForm();

         // The check uses m_iconBarGridLeft on both calls, not the bar passed in. The grid header
         // is placed only when that bar has items and the form has a panel above its grids.
         if (defaultForm.getAboveGridPanel() != null && (m_iconBarGridLeft != null && m_iconBarGridLeft.size() > 0))
         { // toolbars above grid:
            defaultForm.getAboveGridPanel().setLayout(new BorderLayout());
            defaultForm.getAboveGridPanel().add(gridHeaderPanel, BorderLayout.NORTH);

         }
      }

      if (toolBarLeft != null)
      {
         for (ComponentElement componentElement : toolBarLeft)
         {
            if ( componentElement instanceof ButtonElement)
            {
               // Left items are orderable (notOrderable=false), so fillMenu records them in
               // m_components and they take part in saving the order.
               addToolbarItem(leftMenuContainer, (ButtonElement) componentElement, false, false);
            }
            else
            {
               addSeparator(leftMenuContainer);
            }
         }

         leftMenuContainer.applyComponentOrientation(m_form.getFramework().getComponentOrientation());
      }

      if (toolBarRight != null)
      {
         boolean personalizationGetAllFound = false;
         for (ComponentElement componentElement : toolBarRight)
         {
            if (componentElement instanceof ButtonElement)
            {
               ButtonElement btnElem = (ButtonElement) componentElement;
               // Right items are added with notOrderable=true, so they never enter m_components
               // and are left out of a saved order.
               addToolbarItem(rightSideMenuContainer, btnElem, true, false);
               if ("personalize.get.all".equals(btnElem.getCName()))
               {
                  personalizationGetAllFound = true;
               }
            }
            else
            {
               addSeparator(rightSideMenuContainer);
            }
         }

         // This runs only when the right bar is non-null. Dragging is switched off on the left
         // container of the same pair when the backend lacks personalization or when no right item
         // is named "personalize.get.all".
         if (!getForm().isBackendSupportsPersonalization() || !personalizationGetAllFound)
         {
            // without personalization support the toolbar order is fixed
            ((CustomDragAndDropHorizontalLayoutManager) leftMenuContainer.getLayout()).noDragDrop();
         }

         rightSideMenuContainer.applyComponentOrientation(m_form.getFramework().getComponentOrientation());

      }
   }

   /**
    * Builds the top pair first and the grid pair second, then the context menu, then the per-grid
    * buttons. This order matters because the grid buttons register their menus in m_menus after
    * the toolbar menus do.
    */
   private void menuAndToolbarInitialisation()
   {
      menuAndToolbarInitialisation(m_iconBarLeft, m_iconBarRight, orderableMenuAndToolBarContainer,
            rightMostButtonPanel);

      menuAndToolbarInitialisation(m_iconBarGridLeft, m_iconBarGridRight, gridMenuAndToolBarContainer,
            gridRightMostButtonPanel);

      if (m_contextMenu != null)
      {
         JPopupMenu menu = new JPopupMenu();

         addGridRowContextMenuOptions(menu);
      }

      if (m_form instanceof DefaultERPForm)
      {
         // Each grid gets newly built grid, filter and select widgets, and those are handed to the
         // grid itself rather than to a header container.
         Enumeration grids = ((DefaultERPForm) m_form).getGrids();
         while (grids.hasMoreElements())
         {
            XGrid grid = (XGrid) grids.nextElement();

            if (m_gridButton != null)
            {
               // The fixed name "grid.menu.options" is passed as the button's cname, and the
               // replacement text is empty.
               gridButton = createMenuToolbarButtonToMenuBar("grid.menu.options", m_gridButton.getMenuElement(), "");

               grid.setGridButton(gridButton);
            }

            if (m_filterButton != null)
            {
               filterButton = createMenuToolbarButtonToMenuBar("filter.run", m_filterButton.getMenuElement(),
                     "");

               grid.setFilterButton(filterButton);
            }

            if (m_selectButton != null)
            {
               selectButton = createSplitCheckboxWithMenu(m_selectButton.getMenuElement());

               grid.setSelectButton(selectButton);
            }
         }
      }
   }

   /**
    * Creates the menu and toolbar and adds it to the form.
    */
   public void addMenuAndToolbar()
   {
      // The order is required: createHeaderPanel makes the two header panels, which the next two
      // calls add their containers to, and menuAndToolbarInitialisation fills those containers.
      createHeaderPanel();
      initialiseOrderableMenuAndToolBarContainer();
      addRightMostButtonPanel();

      menuAndToolbarInitialisation();

      // upperHeaderPanel already sits at SOUTH, so a sensitivity panel placed at NORTH appears
      // above the toolbars.
      if (getForm().hasSensitivityLabel())
      {
         JPanel sensitivityPanel = createSensitivityPanel();
         headerContainer.add(sensitivityPanel, BorderLayout.NORTH);
      }
   }

   /**
    * Must only be called after addMenuAndToolbar, since the four containers it empties are created
    * there.
    */
   public void refreshMenu()
   {
      // Clearing first drops the old widget mappings, menus, scrollers and mnemonics, so the
      // rebuild does not mix old entries with new ones.
      clearMenus();

      orderableMenuAndToolBarContainer.removeAll();
      rightMostButtonPanel.removeAll();

      gridMenuAndToolBarContainer.removeAll();
      gridRightMostButtonPanel.removeAll();

      menuAndToolbarInitialisation();

      // Replays every stored state onto the rebuilt menus. The nested handleMenuState call writes
      // the same value back under the same key.
      for (Enumeration menuEnum = m_menuStates.keys(); menuEnum.hasMoreElements();)
      {
         String menuId = (String) menuEnum.nextElement();
         handleMenuState(m_menuStates.get(menuId).intValue(), menuId);
      }

      // Runs on the event dispatch thread after pending events, turning opacity off again and
      // repainting both orderable containers.
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            orderableMenuAndToolBarContainer.setOpaque(false);
            orderableMenuAndToolBarContainer.repaint();

            gridMenuAndToolBarContainer.setOpaque(false);
            gridMenuAndToolBarContainer.repaint();
         }
      });
   }

   /**
    * The rightmost panels align opposite to the header: right in left-to-right mode and left in
    * bidi mode. The calls on upperHeaderPanel and gridHeaderPanel here override the alignment
    * createHeaderPanel gave them.
    */
   private void addRightMostButtonPanel()
   {
      rightMostButtonPanel = new JPanel();
      rightMostButtonPanel.setComponentOrientation(m_form.getFramework().getComponentOrientation());

      rightMostButtonPanel.setLayout(new SimpleHorizontalLayoutManager(rightMostButtonPanel));
      rightMostButtonPanel.setAlignmentX(m_form.getFramework().isInBidiMode() ? Component.LEFT_ALIGNMENT
            : Component.RIGHT_ALIGNMENT);

      rightMostButtonPanel.setOpaque(false);

      upperHeaderPanel.add(rightMostButtonPanel, "FIXED");
      upperHeaderPanel.setAlignmentX(m_form.getFramework().isInBidiMode() ? Component.LEFT_ALIGNMENT
            : Component.RIGHT_ALIGNMENT);

      gridRightMostButtonPanel = new JPanel();
      gridRightMostButtonPanel.setComponentOrientation(m_form.getFramework().getComponentOrientation());

      gridRightMostButtonPanel.setLayout(new SimpleHorizontalLayoutManager(gridRightMostButtonPanel));
      gridRightMostButtonPanel.setAlignmentX(m_form.getFramework().isInBidiMode() ? Component.LEFT_ALIGNMENT
            : Component.RIGHT_ALIGNMENT);

      gridRightMostButtonPanel.setOpaque(false);

      gridHeaderPanel.add(gridRightMostButtonPanel, "FIXED");
      gridHeaderPanel.setAlignmentX(m_form.getFramework().isInBidiMode() ? Component.LEFT_ALIGNMENT
            : Component.RIGHT_ALIGNMENT);
   }

   /**
    * The label font is the current font made bold at 1.5 times its size. For example, a 12 point
    * font becomes bold 18.0. A colour value of -1 leaves the default colour in place. The panel is
    * capped at 25 pixels high but may grow to Short.MAX_VALUE wide.
    */
   protected JPanel createSensitivityPanel()
   {
      JLabel label = new JLabel(getForm().getSensitivityLabel(), JLabel.LEFT);
      Font oldFont = label.getFont();
      label.setFont(oldFont.deriveFont(Font.BOLD, new Float(oldFont.getSize() * 1.5).floatValue()));

      label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

      label.setAlignmentX(Component.CENTER_ALIGNMENT);

      if (getForm().getSensitivityLabelForegroundColor() != -1)
      {
         label.setForeground(AbstractFormWidget.getColor(getForm().getSensitivityLabelForegroundColor()));
      }

      if (getForm().getSensitivityLabelBackgroundColor() != -1)
      {
         label.setBackground(AbstractFormWidget.getColor(getForm().getSensitivityLabelBackgroundColor()));
      }

      JPanel panel = new JPanel();
      panel.setLayout(new FixedBoxLayout(panel, 3));
      panel.setAlignmentX(Component.LEFT_ALIGNMENT);
      int height = 25; // default height

      panel.setMaximumSize(new Dimension(Short.MAX_VALUE, height));

      if (getForm().getSensitivityLabelBackgroundColor() != -1)
      {
         panel.setBackground(AbstractFormWidget.getColor(getForm().getSensitivityLabelBackgroundColor()));
      }

      panel.add(label);

      return panel;
   }

   /**
    * Always uses the form's current replacement text for labels.
    */
   public void addToolbarItem(JPanel menuBar, ButtonElement menuButton, boolean notOrderable, boolean tabSpecific)
   {
      fillMenu(menuBar, menuButton, getForm().getReplacementText(), notOrderable, tabSpecific);
   }

   /**
    * A 15 pixel wide filler is mapped to an empty ButtonElement. Its null CName makes
    * getNameAndType report the separator marker, so separators keep their position when the order
    * is saved.
    */
   public void addSeparator(JPanel menuBar)
   {
      SeparatorFiller separatorFiller = new SeparatorFiller(new Dimension(15, 0), getForm().getTestId());
      m_components.put(separatorFiller, new ButtonElement());

      menuBar.add(separatorFiller);
   }

   /**
    * Dispatches on the element type: a MenuElement or RefMenu becomes a submenu, a RefCmdElement
    * becomes an item, and any other element becomes a separator. When parentMenu is non-null it
    * receives the result; otherwise parentPopupMenu does.
    */
   private void addMenuItems(JMenu parentMenu, JPopupMenu parentPopupMenu, Element element,
         String replacementText, boolean tabSpecific, boolean radioGroup)
   {
      if (element == null)
      {
         return;
      }

      if (element instanceof MenuElement || element instanceof RefMenu)
      {
         // A RefMenu is resolved through m_menuPool by its own name.
         MenuElement menuElement = (element instanceof MenuElement) ? (MenuElement) element
               : ((RefMenu) element).getMenuElement();

         // Skip over Send To menu item (if present) if in Common UI
         if (getForm().getFramework().getWebtop().inCommonUI() && "std:sendto".equals(menuElement.getName()))
         {
            return;
         }

         // The submenu is created even when it has no children, and it is then disabled.
         JMenu createdMenu = createSubMenu(parentMenu, parentPopupMenu, menuElement, replacementText);

         Vector<Element> children = menuElement.getChildren();
         if (children.size() == 0)
         {
            createdMenu.setEnabled(false);
         }

         // create child items from this menu
         for (Element child : children)
         {
            // Children receive createdMenu as their parent, so the popup passed along is only used
            // where createdMenu would be null.
            addMenuItems(createdMenu, parentPopupMenu, child, replacementText, tabSpecific, radioGroup);
         }

         // Mnemonics are assigned only after all children exist, so every item of the submenu's
         // popup is taken into account.
         MnemonicSupplier.addMnemonics((createdMenu != null ? createdMenu.getPopupMenu() : parentPopupMenu));
      }
      else if (element instanceof RefCmdElement)
      {
         RefCmdElement refCmdElement = (RefCmdElement) element;

         createMenuItem(parentMenu, parentPopupMenu, refCmdElement.getFormCommand(), replacementText, tabSpecific,
               radioGroup, refCmdElement.isMenuDefault(), refCmdElement.getQuickFlow());
      }

      else
      // must be a separator
      {
         // A bare Element is what MenuElement.addSeparator stores, so it lands in this branch.
         if (parentMenu != null)
         {
            parentMenu.addSeparator();
         }
         else
         {
            parentPopupMenu.addSeparator();
         }
      }
   }

   public void addMenuItems(JMenu menu, FormCommand formCommand, String replacementText)
   {
   }
   
   /**
    * The description gets the replacement text applied. The scroller is kept for later disposal,
    * and the menu is registered in m_menus when it has a name. In GUI test mode the name becomes
    * the test id plus "_mu_" plus the menu name, falling back to the description when the name is
    * empty. For example, test id T1 and name "edit" give "T1_mu_edit".
    */
   protected JMenu createSubMenu(JMenu parentMenu, JPopupMenu parentPopupMenu,
         MenuElement menuElement, String replacementText)
   {
      String desc = Framework.replaceText(menuElement.getDesc(), replacementText);

      JMenu createdMenu = new ToolbarMenu(desc);

      MenuScroller scroller = new MenuScroller(createdMenu);
      m_scrollers.add(scroller);

      if (menuElement.getName() != null)
      {
         m_menus.put(menuElement.getName(), createdMenu);
      }


      if (parentMenu != null)
      {
         parentMenu.add(createdMenu);
      }
      else
      {
         parentPopupMenu.add(createdMenu);
      }
      
      if (Webtop.inGuiTestMode())
      {
         String name = menuElement.getName();
         if (StringUtil.isEmpty(name))
         {
            name = desc;
         }
         createdMenu.setName(m_form.getTestId() + "_mu_" + name);
      }

      return createdMenu;
   }

   /**
    * This is empty; refreshing the button bar is not supported here.
    */
   public void refreshButtonContainerSettings()
   {

   }

   public void addDynamicMenuItems(String name)
   {
   }

   public void removeDynamicMenuItems(String name)
   {
   }

   public void addDynamicToolBarItems()
   {
   }

   public void addTabSpecificDynamicMenuItems(String name, String rn)
   {
   }

   /**
    * First removes the previous tab's widgets from back to front. A menu item is taken out of its
    * popup, and the popup's invoker stays enabled only if the popup still has components. Then it
    * inserts the elements stored for loadedDWName. Elements of other types, and RefCmdElements
    * without an MName or with an unknown menu, are skipped.
    */
   public void handleTabSpecificElements(String loadedDWName)
   {
      for (int i = m_tabSpecificComponents.size() - 1; i >= 0; i--)
      {
         JComponent component = m_tabSpecificComponents.elementAt(i);

         if (component instanceof JMenuItem)
         {
            JPopupMenu popupMenu = (JPopupMenu) component.getParent();
            popupMenu.remove(component);

            popupMenu.getInvoker().setEnabled(popupMenu.getComponentCount() != 0);
         }
         else
         {
            if (component.getParent() != null)
            {
               component.getParent().remove(component);
            }
         }
      }

      m_tabSpecificComponents.clear();

      if (m_tabSpecificStuff != null)
      {
         Vector<Element> tabSpecificElements = m_tabSpecificStuff.get(loadedDWName);
         if (tabSpecificElements != null)
         {
            for (Element tabSpecificElement : tabSpecificElements)
            {
               if (tabSpecificElement instanceof RefCmdElement)
               {
                  RefCmdElement refCmdElement = (RefCmdElement) tabSpecificElement;
                  if (refCmdElement.getMName() != null)
                  {
                     JMenu menu = m_menus.get(refCmdElement.getMName());

                     if (menu != null)
                     {
                        // Passing tabSpecific=true makes createMenuItem record the new item in
                        // m_tabSpecificComponents, so it is removed on the next tab change.
                        addMenuItems(menu, null, refCmdElement, "", true, false);

                        // A menu built with no children starts disabled, so it is enabled once a
                        // tab-specific item has been added to it.
                        menu.setEnabled(true);
                        
                        MnemonicSupplier.addMnemonics(menu);
                     }
                  }
               }
               else if (tabSpecificElement instanceof ButtonElement)
               {
                  // add to component elements for management
                  ButtonElement buttonElement = (ButtonElement) tabSpecificElement;
                  // The button is orderable and tab-specific, so it goes into both m_components
                  // and m_tabSpecificComponents.
                  addToolbarItem(orderableMenuAndToolBarContainer, buttonElement, false, true);
               }
            }
         }
      }
   }

   /**
    * Unlike the private overload, this one always adds to a JMenu, ignores the radio and
    * print-flow flags, and does not track tab-specific items. It returns null for a separator or
    * for a command it cannot resolve.
    */
   public JMenuItem createMenuItem(JMenu menu, FormCommand command, String replacementText)
   {
      JMenuItem menuItem = null;
      
      Command cmd = command.getCommand();
      
      if (cmd != null)
      {
         String commandID = command.getId();

         if (commandID != null && hasMenuItem(commandID)) {
            menuItem = getMenuItem(commandID);
            menu.add(menuItem);
            return menuItem;
         }

         // The label is the command's long text with the replacement text applied.
         menuItem = createMenuByType(cmd, Framework.replaceText(cmd.getLongText(), replacementText));
          if (Webtop.inGuiTestMode())
          {
            // The test name prefers the FormCommand's name. Failing that, it uses the test id plus
            // "_mi_" plus the command id, or the command's own name when the id is null or empty.
            menuItem.setName(command.getName());
            if (menuItem.getName() == null){
              if (commandID == null || commandID.isEmpty()){
                menuItem.setName(m_form.getTestId() + "_mi_" + cmd.getName());
              }
              else{
                menuItem.setName(m_form.getTestId() + "_mi_" + commandID);
              }
            }
          }
         menuItem.addActionListener(cmd);
         
         KeyStroke keyStroke = command.getKeyStroke();
         if (keyStroke != null)
         {
            menuItem.setAccelerator(keyStroke);
         }
         
         // The widget is attached with false here, then the enclosing menu is attached once the
         // item is inside it.
         cmd.attachWidget(menuItem, false);
         menu.add(menuItem);
         cmd.attachWidget(menu);

       }
      else if (command.isSeparator())
      {
         menu.addSeparator();
      }

      return menuItem;
   }

   /**
    * Only clears the bookkeeping; the widgets already placed in containers stay where they are.
    */
   public void garbageCollectMenuBars()
   {
      clearMenus();
   }

   /**
    * m_mnemonicsInUse becomes a fresh empty set rather than null, so mnemonics assigned before the
    * rebuild no longer block letters.
    */
   private void clearMenus()
   {
      m_components.clear();
      m_menus.clear();

      for (MenuScroller menuScroller : m_scrollers)
      {
         menuScroller.dispose();
      }

      m_scrollers.clear();
      
      m_mnemonicsInUse = new HashSet<Character>();
   }

   /* not needed in this menu handler */
   public void hideMenuToolBars()
   {
   }

   /* not needed in this menu handler */
   public List<JMenuItem> getAllMenuItems()
   {
      return new Vector<JMenuItem>();
   }

   public ButtonContainer getButtonContainer()
   {
      return null;
   }

   public JMenu getMenu(String menuId)
   {
      return m_menus.get(menuId);
   }

   /**
    * Returns null for an id that createMenuByType never registered.
    */
   public JMenuItem getMenuItem(String commandId)
   {
      if (m_menus != null) {
         return menuItems.get(commandId);
      }

      return null;
   }

   /**
    * True once any menu has been recorded since the last clearMenus.
    */
   public boolean hasMenu()
   {
      return m_menus.size() > 0;
   }

   public boolean hasMenuButtonsOrItems()
   {
      return false;
   }

   public boolean hasMenuItem(String commandID)
   {
      return false;
   }

   public boolean hasSecondaryToolBar(int row)
   {
      return false;
   }

   public boolean hasToolBar()
   {
      return false;
   }

   public boolean hasToolBarItem(String commandID)
   {
      return false;
   }

   /**
    * When the filter header is not wanted, the first component of gridButton's first menu is
    * deselected. The cast requires that component to be a JMenuItem.
    */
   public void initializeMenuAndToolbar()
   {
      if (!getForm().isFilterHeaderWanted())
      {
         if (gridButton != null && gridButton.getMenuCount() > 0)
         {
            ((JMenuItem) gridButton.getMenu(0).getMenuComponent(0)).setSelected(false);
         }
      }
   }

   public void removeMenuToolBarFromContainer()
   {
   }

   /**
    * Not needed in this menu handler.
    */
   public void setButtonContainer(ButtonContainer buttonContainer)
   {
   }

   /**
    * Not needed in this menu handler.
    */
   public void setToolbarMaxSizeIfExists(Dimension dimension)
   {
   }


   /**
    * Saves the order of the upper orderable container only. The layout's component list is mapped
    * to name and type arrays and saved under the form code, with the startup session's mode and
    * index. Any exception during saving is swallowed.
    */
   public void executeCallback()
   {
      LayoutManager layout = orderableMenuAndToolBarContainer.getLayout();

      if (layout instanceof CustomDragAndDropHorizontalLayoutManager)
      {
         List<Component> components = ((CustomDragAndDropHorizontalLayoutManager) layout).getComponentList();

         List<String[]> saveToolbarItemList = getToolbarItemList(components);

         try
         {
            Session session = getForm().getStartupSession();

            String menuId = getForm().getFormCode();

            ToolbarPersonalizationHandler.save(saveToolbarItemList, session.getModeAsString(), session.getIndex(),
                  getForm().getFramework(), menuId);

         }
         catch (Exception e)
         {
            // failures while saving are ignored
         }
      }
   }

   /**
    * Components missing from m_components are skipped. For example, an icon button "file.save"
    * yields {"file.save", its command type}, a drop-down with MName "std:edit" and no CName yields
    * {"std:edit", "CATEGORY"}, and a separator yields the single separator marker.
    */
   private List<String[]> getToolbarItemList(List<Component> components)
   {
      List<String[]> saveToolbarItemList = new ArrayList<String[]>();

      for (Component component : components)
      {
         ButtonElement currentElement = m_components.get(component);

         if (currentElement != null)
         {
            saveToolbarItemList.add(currentElement.getNameAndType());
         }
      }

      return saveToolbarItemList;
   }

   /**
    * Plain elements become an icon-only button or a text button. MenuButtonElements become a split
    * button, an icon drop-down or a text drop-down, depending on the split and icon flags and on
    * whether a CName is set. The resulting widget is then added to the bar.
    */
   private void fillMenu(JPanel menuBar, ButtonElement element, String replacementText, boolean notOrderable,
         boolean tabSpecific)
   {
      JComponent component = null;

      if (!(element instanceof MenuButtonElement))
      {
         if (element.isIcon())
         {
            // The icon button is built from the command resolved now, and it is not focusable, so
            // clicking it leaves the keyboard focus where it was.
            CommonUIToolBarButton commonUIButton = new CommonUIToolBarButton(element.getCommand(),
                  CommandButton.ICON_ONLY);
            commonUIButton.setFocusable(false);
            if (Webtop.inGuiTestMode() && element.getCommand() != null){
              commonUIButton.setName(m_form.getTestId() + "_tb_" + element.getCommand().getId());
            }
            // The icon branch checks element.getCommand() for null, like the text branch below.
            if (element.getCommand() != null)
            {
               // Binds the command's own keystroke, if it has one, under its command id in the
               // form's window-wide input map.
               registerKeyStrokeForStandardToolButton(element.getCommand(), element.getCommand().getId());
            }

            component = commonUIButton;

            if (element.getDesc() != null)
            {
               commonUIButton.setText(element.getDesc());
            }
         }
         else
         {
            ButtonContainerButton button = new ToolbarTextButton(element.getCommand());
            // Text buttons can take focus only on modal forms.
            button.setFocusable(getForm().isModal());

            // On a modal form, a default element becomes the root pane's default button, but only
            // when the form container and its internal frame both exist.
            if (element.isDefault() && getForm().isModal())
            {
               button.setDefaultCapable(true);

               FormContainer contentPane = getForm().getFormContainer();

              if ((contentPane!= null) && (contentPane.getInternalFrame() != null))
               {
                 contentPane.getInternalFrame().getRootPane().setDefaultButton(button);
               }

              

            }

            if (element.getCommand() != null)
            {
               registerKeyStrokeForStandardToolButton(element.getCommand(), element.getCommand().getId());
            }

            component = button;

            if (element.getDesc() != null)
            {
               button.setText(element.getDesc());
            }

            if (Webtop.inGuiTestMode())
            {
               if (element.getCommand() != null){
               button.setName(m_form.getTestId() + "_tb_" + element.getCommand().getId());
               }
            }
         }

         // A default element also gets ENTER bound to its command, on modal and non-modal forms
         // alike.
         if (element.isDefault() && element.getCommand() != null)
         {
            registerKeyStrokeForStandardToolButton(element.getCommand(), element.getCommand().getId(), KeyStroke
                  .getKeyStroke("ENTER"));
         }
      }
      else
      {
         MenuButtonElement menuButton = (MenuButtonElement) element;

         if (menuButton.getCName() == null)
         {
            // no command for the button; treat it as drop down for
            // standard menu categories
            if (menuButton.isSplit())
            {
               component = createSplitToolbarButtonWithMenu(menuButton, menuButton.getFormCommand(), replacementText);
            }
            else if (menuButton.isIcon())
            {
               component = createMenuToolbarButtonToMenuBar(menuButton.getCName(), menuButton.getMenuElement(),
                     replacementText);
            }
            else
            {
               // drop down menu button for a group of menu items
               SplitButton splitButton = new SplitButton();
               splitButton.setAlignmentY(Component.CENTER_ALIGNMENT);

               // The drop-down is labelled with the menu element's description. In GUI test mode
               // its testing name drops everything up to the first "std:"; for example, "std:edit"
               // becomes "edit".
               MenuButton menuButtonIcon = new MenuButton(menuButton.getMenuElement().getDesc(), m_form.getTestId());

               if (Webtop.inGuiTestMode())
               {
                 String mname = menuButton.getMName();
                 if(mname != null && !mname.isEmpty()) {
                   if(mname.contains("std:")) {
                      String testingName = mname.split("std:")[1];
                      menuButtonIcon.setTestingName(testingName);
                   }
                   else {
                     menuButtonIcon.setTestingName(mname);
                   }
                 }
               }

               // Registering the menu under its MName lets handleMenuState and tab-specific
               // insertion reach this drop-down.
               if (menuButton.getMName() != null)
               {
                  m_menus.put(menuButton.getMName(), menuButtonIcon);
               }

               // widen the button slightly
               menuButtonIcon.setPreferredSize(new Dimension(menuButtonIcon.getPreferredSize().width + 8,
                     menuButtonIcon.getPreferredSize().height));

               fillMenuItem( menuButton, menuButtonIcon, replacementText);

               splitButton.add(menuButtonIcon);

               // Mnemonics are assigned across the controller form and its satellites, so toolbar
               // drop-downs on both do not share letters.
               applyMnemonicsOnMenuBarButton(splitButton);
               component = splitButton;
            }
         }
         else
         {
            // there is a command on the button - this could be a split button
            // or a dropdown or mixed where need a combination
            if (menuButton.isSplit())
            {
               // combination of split button and dropdown menu
               component = createSplitToolbarButtonWithMenu(menuButton, menuButton.getFormCommand(), replacementText);
            }
            else if (menuButton.isIcon())
            {
               // only icon
               component = createMenuToolbarButtonToMenuBar(menuButton.getCName(), menuButton.getMenuElement(),
                     replacementText);
            }
            else
            {
               // text button with a drop down menu for a group of menu items
               SplitButton splitButton = new SplitButton();
               splitButton.setAlignmentY(Component.CENTER_ALIGNMENT);
               // The button part runs the element's command, and its label is the FormCommand
               // text.
               SplitButtonMenu splitButtonMenu = new SplitButtonMenu(element.getFormCommand().getText(), menuButton
                     .getCommand(), m_form.getTestId());
               splitButton.add(splitButtonMenu);

               SplitTextDropDownMenu menuButtonTextOnly = new SplitTextDropDownMenu("", m_form.getTestId(), element
                     .getFormCommand().getText());

               if (menuButton.getMName() != null)
               {
                  m_menus.put(menuButton.getMName(), menuButtonTextOnly);
               }

               // drop down menu is as wide as the button part
               menuButtonTextOnly.setMenuWidth(splitButtonMenu.getPreferredSize().width);

               fillMenuItem(menuButton, menuButtonTextOnly,
                     replacementText);

               splitButton.add(menuButtonTextOnly);
               applyMnemonicsOnMenuBarButton(splitButton);
               component = splitButton;

            }
         }
      }

      // Both branches add the component to the bar, but only orderable components are mapped in
      // m_components for saving.
      if (!notOrderable)
      {
         m_components.put(component, element);
         menuBar.add(component);
      }
      else
      {
         menuBar.add(component);
      }

      // Tab-specific components are tracked so that handleTabSpecificElements can remove them
      // later.
      if (tabSpecific)
      {
         m_tabSpecificComponents.add(component);
      }
   }

   /**
    * For a satellite form, the candidate letters exclude the union of the controller's and this
    * handler's mnemonics, and the result is stored on this handler. Otherwise this handler counts
    * as the controller. For example, with the controller holding {F,E} and the satellite {V}, new
    * mnemonics avoid F, E and V and are recorded on the satellite.
    */
   private void applyMnemonicsOnMenuBarButton(SplitButton splitButton)
   {
      ERPForm thisForm = getForm();
      MenuHandler controllerMenuHandler = null;
      MenuHandler thisMenuHandler = null;
      
      if (thisForm.isSatellite())
      {
         ERPForm controllerForm = thisForm.getControllerForm();

         if (controllerForm != null)
         {
            controllerMenuHandler = controllerForm.getMenuHandler();
         }
         
         thisMenuHandler = this;
      }
      else
      {
         controllerMenuHandler = this;
      }
      
      // An emptySet is immutable, which is why the code below replaces it instead of calling
      // addAll on it.
      Set<Character> usedMnemonics = Collections.emptySet();
      
      if (controllerMenuHandler != null)
      {
         // The copy is needed because getMnemonicsInUse returns an unmodifiable view, and the
         // addAll below must be able to write to this set.
         usedMnemonics = new HashSet<Character>(controllerMenuHandler.getMnemonicsInUse());
      }
      
      if (thisMenuHandler != null)
      {
         Set<Character> thisUsedMnemonics = thisMenuHandler.getMnemonicsInUse();
         if (!thisUsedMnemonics.isEmpty())
         {
            if (usedMnemonics.isEmpty())
            {
               usedMnemonics = thisUsedMnemonics;
            }
            else
            {
               usedMnemonics.addAll(thisUsedMnemonics);
            }
         }
      }
      
      // Whatever set addMnemonics returns is merged into the owning handler's set.
      Set<Character> usedMnemonicsAfterNewMnemonics = MnemonicSupplier.addMnemonics(splitButton, usedMnemonics);
      
      if (thisMenuHandler != null)
      {
         thisMenuHandler.addMnemonicsInUse(usedMnemonicsAfterNewMnemonics);
      }
      else if (controllerMenuHandler != null)
      {
         controllerMenuHandler.addMnemonicsInUse(usedMnemonicsAfterNewMnemonics);
      }
   }

   /**
    * Fills a drop-down from the children of the button's MenuElement, using no popup and no radio
    * grouping.
    */
   protected void fillMenuItem( MenuButtonElement element, JMenu menu,
         String replacementText)
   {
      Vector<Element> children = element.getMenuElement().getChildren();
      fillChildMenuItems(replacementText, menu, null, children, false);
   }

   /**
    * Children are always added as non-tab-specific items. Mnemonics are assigned afterwards, and a
    * parent with no children, or a null child list, is disabled.
    */
   protected void fillChildMenuItems(String replacementText, JMenu parentMenu,
         JPopupMenu parentPopupMenu, Vector<Element> children, boolean radioGroup)
   {
      if (children != null)
      {
         for (Element child : children)
         {
             addMenuItems(parentMenu, parentPopupMenu, child, replacementText, false, radioGroup);
         }
      }
      
      MnemonicSupplier.addMnemonics((parentMenu != null ? parentMenu.getPopupMenu() : parentPopupMenu));

      if ((children == null) || (children.size() == 0))
      {
         if (parentMenu != null)
         {
            parentMenu.setEnabled(false);
         }
         else
         {
            parentPopupMenu.setEnabled(false);
         }
      }
   }

   /**
    * Maps a command to a menu item type. Types 1, 5 and 4 are checked first, so a radio command
    * stays radio even when the session marks it as a check command. Type 2, or a session check
    * command, yields a checkbox, and anything else yields a plain item. Every item is registered
    * in menuItems under the command id.
    */
   protected JMenuItem createMenuByType(Command command, String text)
   {
      int commandType = command.getType();
      // type 2: checkable
      boolean isCheckBoxType = (commandType == 2);

      Session.Command checkBoxCommand = getForm().getStartupSession().getCommand(command.getId());

      if (checkBoxCommand != null && checkBoxCommand.isCheckCommand())
      {
         isCheckBoxType = true;
      }

      JMenuItem menuItem = null;
      if (commandType == 1) // radio
      {
         menuItem = new RadioButtonMenuItem(text, command);
         menuItem.setSelected(command.isSelected());
      }
      else if (commandType == 5) // print flow
      {
         CommonUIPrintFlowMenuItem temp = new CommonUIPrintFlowMenuItem(command.getId(), text, command.isSelected());
         // The quick-mode command names this handler's togglePrintFlowState method and carries the
         // original command and this item as its arguments.
         temp.setQuickModeCommand(new Command(this, "togglePrintFlowState", new Object[] { command, temp }), getForm()
               .getTestId(), command.getQflowState());
         menuItem = temp;
      }
      else if (commandType == 4) // unmutable radio
      {
         menuItem = new UnmutableRadioButtonMenuItem(text);
         menuItem.setSelected(command.isSelected());
      }
      else if (isCheckBoxType)
      {
         menuItem = new CheckBoxMenuItem(text);
         menuItem.setSelected(command.isSelected());
      }
      else
      {
         menuItem = new ToolbarMenuItem(text);
      }
      
      menuItems.put(command.getId(), menuItem);

      return menuItem;
   }

   /**
    * Passes the quick flow state of the menu item on to the session and the command.
    */
   public void togglePrintFlowState(Command command, CommonUIPrintFlowMenuItem menuItem)
   {
      // The session handler is notified before the command's state is updated, and both receive
      // the item's current quick mode state.
      m_form.getFourGLSessionHandler().onPrintFlowStateChange(command.getId(), menuItem.getQuickModeState());
      command.setQflowState(menuItem.getQuickModeState(), true);
   }

   /**
    * radioGroup forces type 4, selected only for the default child. printQueueState forces type 5
    * and is applied second, so it wins if both are set. These changes mutate the shared Command,
    * so they outlast this item.
    */
   private JMenuItem createMenuItem(JMenu menu, JPopupMenu popupMenu, FormCommand command, String replacementText,
         boolean tabSpecific, boolean radioGroup, boolean defaultInGroup, boolean printQueueState)
   {
      JMenuItem menuItem = null;
      
      Command cmd = command.getCommand();
      
      if (cmd != null)
      {
         if (radioGroup)
         {
            cmd.setType(4);
            if (defaultInGroup)
            {
               cmd.select();
            }
            else
            {
               cmd.unselect();
            }
         }
         if (printQueueState)
         {
            cmd.setType(5);
         }
         String commandID = command.getId();

         if (commandID != null && hasMenuItem(commandID)) {
            menuItem = getMenuItem(commandID);
            
            if (menu != null)
            {
               menu.add(menuItem);
            }
            else
            {
               popupMenu.add(menuItem);
            }
            return menuItem;
         }

         menuItem = createMenuByType(cmd, Framework.replaceText(cmd
               .getLongText(), replacementText));
         if (Webtop.inGuiTestMode())
         {
            menuItem.setName(command.getName());
            if (menuItem.getName() == null){
               if (commandID == null || commandID.isEmpty()){
                  menuItem.setName(m_form.getTestId() + "_mi_" + cmd.getName());
               }
               else{
                  menuItem.setName(m_form.getTestId() + "_mi_" + commandID);
               }
            }
         }

         menuItem.addActionListener(cmd);

         KeyStroke keyStroke = command.getKeyStroke();
         if (keyStroke != null)
         {
            menuItem.setAccelerator(keyStroke);
         }

         // Unlike the public overload, this one attaches the item with true.
         cmd.attachWidget(menuItem, true);

         if (menu != null)
         {
            menu.add(menuItem);
            // The parent is attached to the command only when it is a JMenu; items placed in a
            // popup skip this step.
            cmd.attachWidget(menu);
         }
         else
         {            
            popupMenu.add(menuItem);
         }
         
         // Recorded so that the next tab change removes this item again.
         if (tabSpecific)
         {
            m_tabSpecificComponents.add(menuItem);
         }
         
      }
      else if (command.isSeparator())
      {
         if (menu != null)
         {
            menu.addSeparator();
         }
         else
         {
            popupMenu.addSeparator();
         }
      }

      return menuItem;
   }

   /**
    * Does nothing for a command without a keystroke. "file.close" on a modal form is also bound to
    * ESCAPE. The cname is used as the action map key, and callers pass the command id.
    */
   private void registerKeyStrokeForStandardToolButton(Command cmd, String cname)
   {
      if (cmd.getKeyStroke() != null)
      {
         registerKeyStrokeForStandardToolButton(cmd, cname, cmd.getKeyStroke());

         if (cname.equals("file.close") && getForm().isModal())
         {
            registerKeyStrokeForStandardToolButton(cmd, cname, KeyStroke.getKeyStroke("ESCAPE"));
         }
      }
   }

   /**
    * Uses the form's WHEN_IN_FOCUSED_WINDOW input map, so the key works anywhere in the window.
    * Reusing a cname replaces the earlier action.
    */
   private void registerKeyStrokeForStandardToolButton(Command cmd, String cname, KeyStroke keyStroke)
   {
      getForm().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, cname);
      getForm().getActionMap().put(cname, cmd);
   }

   /**
    * The split button contains a single ToolbarMenuButton, which is registered under the menu
    * element's name. An element with no children leaves that button disabled.
    */
   protected SplitButton createMenuToolbarButtonToMenuBar(String cname, MenuElement menuElement,
         String replacementText)
   {
      SplitButton mainButton = new SplitButton();
      mainButton.setOpaque(false);
      mainButton.setAlignmentY(Component.CENTER_ALIGNMENT);

      ToolbarMenuButton toolbarMenuButton = new ToolbarMenuButton(cname, m_form.getTestId());
      mainButton.add(toolbarMenuButton);

      if (menuElement.getName() != null)
      {
         m_menus.put(menuElement.getName(), toolbarMenuButton);
      }

      Vector<Element> children = menuElement.getChildren();
      fillChildMenuItems(replacementText, toolbarMenuButton, null, children, false);

      return mainButton;
   }
   
   /**
    * The drop-down for a grid's select button uses empty strings for its text and replacement
    * text.
    */
   private SplitDropDownMenu createSplitCheckboxWithMenu(MenuElement menuElement)
   {
      SplitToolbarDropDownMenu toolbarCheckBoxMenuDropDown = new SplitToolbarDropDownMenu("", m_form.getTestId(), "");

      if (menuElement.getName() != null)
      {
         m_menus.put(menuElement.getName(), toolbarCheckBoxMenuDropDown);
      }

      fillChildMenuItems("", toolbarCheckBoxMenuDropDown, null, menuElement.getChildren(), false);

      return toolbarCheckBoxMenuDropDown;
   }

   /**
    * If a child is flagged as the menu default, its command replaces the button's own command, and
    * the children then form a radio group. The drop-down's width matches the button part, and the
    * tooltip is the command text, copied onto every nested component.
    */
   private JComponent createSplitToolbarButtonWithMenu(MenuButtonElement menuButton, FormCommand formCommand,
         String replacementText)
   {
      MenuElement menuElement = menuButton.getMenuElement();
      FormCommand effectiveFormCommand = formCommand;

      SplitButton mainButton = new SplitButton();

      RefCmdElement defaultChild = getRadioButtonCommandDefault(formCommand, mainButton, menuElement);
      if (defaultChild != null)
      {
         effectiveFormCommand = defaultChild.getFormCommand();
      }

      mainButton.setOpaque(false);
      mainButton.setAlignmentY(Component.CENTER_ALIGNMENT);

      // An alias is set only when the command has none, and an empty CName results in a null
      // alias.
      if (effectiveFormCommand.getCommand() != null && effectiveFormCommand.getCommand().getAlias() == null)
      {
         String cname = menuButton.getCName();
         effectiveFormCommand.getCommand().setAlias(StringUtil.notEmpty(cname) ? cname : null);
      }

      if (effectiveFormCommand.getKeyStroke() != null)
      {
         registerKeyStrokeForStandardToolButton(effectiveFormCommand.getCommand(), effectiveFormCommand.getId(),
               effectiveFormCommand.getKeyStroke());
      }

      SplitToolbarButtonMenu menuIcon = new SplitToolbarButtonMenu(effectiveFormCommand.getCommand(), m_form
            .getTestId());
      mainButton.add(menuIcon);

      SplitToolbarDropDownMenu toolbarMenu = new SplitToolbarDropDownMenu("", m_form.getTestId(), effectiveFormCommand
            .getCommand().getId());

      if (menuElement.getName() != null)
      {
         m_menus.put(menuElement.getName(), toolbarMenu);
      }

      toolbarMenu.setMenuWidth(menuIcon.getPreferredSize().width);

      mainButton.add(toolbarMenu);
      
      if ( effectiveFormCommand.getCommand() != null )
      {
    	  setTooltip(mainButton, effectiveFormCommand.getCommand().getText()); 
      }

      Vector<Element> children = menuElement.getChildren();
      fillChildMenuItems(replacementText, toolbarMenu, null, children, (defaultChild != null));

      return mainButton;
   }

   /**
    * Only direct children are scanned. The first RefCmdElement flagged as menu default wins, and
    * null means there is no radio grouping.
    */
   private RefCmdElement getRadioButtonCommandDefault(FormCommand formCommand, JComponent comp,
         MenuElement menuElement)
   {
      // returns the first child that is marked as menu default, if any
      for (Element child : menuElement.getChildren())
      {
         if (child instanceof RefCmdElement)
         {
            if (((RefCmdElement) child).isMenuDefault())
            {
               return (RefCmdElement) child;
            }
         }
      }

      return null;
   }

   /**
    * Sets the tooltip on the component and recursively on every nested JComponent, so hovering
    * over any part of the split button shows it.
    */
   private void setTooltip(JComponent groupPane, String tooltip)
   {
      groupPane.setToolTipText(tooltip);
      
      for (int i = 0; i < groupPane.getComponentCount(); i++)
      {
         if (groupPane.getComponent(i) instanceof JComponent)
         {
            setTooltip((JComponent) groupPane.getComponent(i), tooltip);
         }
      }
   }

/**
 * True only for widgets added as orderable since the last clearMenus.
 */
public boolean isOrderableComponent(Component component)
{
   return m_components.containsKey(component);
}


   /**
    * The items are followed by a trailing separator.
    */
   public void addGridRowContextMenuOptions(JPopupMenu popupMenu)
   {
      if (m_contextMenu != null)
      {
         fillChildMenuItems("", null, popupMenu, m_contextMenu, false);
         popupMenu.addSeparator();
      }
   }

   /**
    * Adds the items of the named menu to the given context menu.
    */
   public void addMenuToContextMenu(JPopupMenu contextMenu, String menuName)
   {
      // A menu name missing from the pool is silently ignored.
      MenuElement menuElement = m_menuPool.get(menuName);
      if (menuElement != null)
      {
         fillChildMenuItems("", null, contextMenu, menuElement.getChildren(), false);
      }
   }
   
   /**
    * Each getCommand call repeats the full lookup, including the replacement text update.
    */
   public void handleCommandTypeChange(String commandName, int commandType, boolean form)
   {
      if (getCommand(commandName, form) != null) {
         getCommand(commandName, form).setType(commandType);
      }
   }
   
   /**
    * Stores the given set itself, so later addMnemonicsInUse calls write into it.
    */
   public void setMnemonicsInUse(Set<Character> mnemonics)
   {
      m_mnemonicsInUse = mnemonics;
   }

   public void addMnemonicsInUse(Set<Character> mnemonics)
   {
      if (m_mnemonicsInUse == null)
      {
         m_mnemonicsInUse = new HashSet<Character>();
      }

      m_mnemonicsInUse.addAll(mnemonics);
   }
   
   /**
    * Callers receive a read-only view, or an empty set when none exists yet.
    */
   public Set<Character> getMnemonicsInUse()
   {
      if (m_mnemonicsInUse != null)
      {
         return Collections.unmodifiableSet(m_mnemonicsInUse);
      }
      
      return Collections.emptySet();
   }

   public class GradientPanel extends JPanel
   {
   }

   /**
    * A toolbar entry. getCommand resolves the command through the handler on every call, while
    * getFormCommand keeps the wrapper it builds the first time.
    */
   public class ButtonElement extends ComponentElement
   {
      private String m_cname;
      private boolean m_icon;
      /**
       * Selects whether getCommand tries the "form:" prefixed name before the bare one.
       */
      private boolean m_form;
      private FormCommand m_formCommand;
      private String m_desc;
      private boolean m_default;

      public void setCName(String name)
      {
         m_cname = name;
      }

      public String getCName()
      {
         return m_cname;
      }

      public void setIcon(boolean icon)
      {
         m_icon = icon;
      }

      public boolean isIcon()
      {
         return m_icon;
      }

      public void setForm(boolean form)
      {
         m_form = form;
      }

      public boolean isForm()
      {
         return m_form;
      }

      public void setDefault(boolean isDefault)
      {
         m_default = isDefault;
      }

      public boolean isDefault()
      {
         return m_default;
      }

      public void setDesc(String desc)
      {
         m_desc = desc;
      }

      public String getDesc()
      {
         return m_desc;
      }

      public Command getCommand()
      {
         return MenuHandler.this.getCommand(getCName(), m_form);
      }

      public FormCommand getFormCommand()
      {
         if (m_formCommand == null)
         {
            m_formCommand = new FormCommand(getCommand());
         }

         return m_formCommand;
      }

      /**
       * Returns the separator marker when there is no CName, the CName and command type for an
       * icon, and the CName and "CATEGORY" otherwise. The icon case requires the command to
       * resolve.
       */
      public String[] getNameAndType()
      {
         String[] nameAndType;

         if (getCName() == null)
         {
            nameAndType = new String[]
            { CommandType.SEPARATOR.toString() };
         }
         else if (isIcon())
         {
            nameAndType = new String[]
            { getCName(), getCommand().getCommandType().toString() };
         }
         else
         {
            // anything other than a separator or icon is handled as a category
            nameAndType = new String[]
            { getCName(), "CATEGORY" };
         }

         return nameAndType;
      }
   }

   /**
    * A menu description. Its children are RefCmdElements, nested MenuElements and bare Elements
    * acting as separators, kept in insertion order.
    */
   public class MenuElement extends Element
   {
      private String m_desc;
      private Vector<Element> m_children;

      public void setDesc(String desc)
      {
         m_desc = desc;
      }

      public String getDesc()
      {
         return m_desc;
      }

      public void addRefCmd(RefCmdElement refCmdElement)
      {
         if (m_children == null)
         {
            m_children = new Vector<Element>();
         }
         m_children.add(refCmdElement);

      }

      public void addMenu(MenuElement menu)
      {
         if (m_children == null)
         {
            m_children = new Vector<Element>();
         }

         m_children.add(menu);
      }

      public void addSeparator()
      {
         if (m_children == null)
         {
            m_children = new Vector<Element>();
         }

         m_children.add(new Element());
      }

      /**
       * Never returns null, because it creates the child list on first use.
       */
      public Vector<Element> getChildren()
      {
         if (m_children == null)
         {
            m_children = new Vector<Element>();
         }

         return m_children;
      }
   }

   /**
    * A toolbar entry that carries a drop-down. getMenuElement looks the MName up in m_menuPool on
    * every call.
    */
   public class MenuButtonElement extends ButtonElement
   {
      private boolean m_split;
      private String m_mname;

      public boolean isSplit()
      {
         return m_split;
      }

      public void setSplit(boolean split)
      {
         m_split = split;
      }

      public String getMName()
      {
         return m_mname;
      }

      public void setMName(String name)
      {
         m_mname = name;
      }

      public MenuElement getMenuElement()
      {
         return m_menuPool.get(m_mname);
      }

      /**
       * An MName without a CName counts as a category; when both are null it counts as a
       * separator, and every other case defers to ButtonElement.
       */
      public String[] getNameAndType()
      {
         String[] nameAndType;

         if (getCName() == null && getMName() == null)
         {
            nameAndType = new String[]
            { CommandType.SEPARATOR.toString() };
         }
         else if (getMName() != null && getCName() == null)
         {
            nameAndType = new String[]
            { getMName(), "CATEGORY" };
         }
         else
         {
            nameAndType = super.getNameAndType();
         }

         return nameAndType;
      }
   }

   public class ComponentElement extends Element
   {
   }

   /**
    * The name serves as the key for the pools and for command lookup.
    */
   public class Element
   {
      private String m_name;

      public void setName(String name)
      {
         m_name = name;
      }

      public String getName()
      {
         return m_name;
      }
   }

   /**
    * References a command by its name. The MName names the menu that handleTabSpecificElements
    * inserts this command into.
    */
   public class RefCmdElement extends Element
   {
      private boolean m_client;
      private boolean m_form;
      private FormCommand m_formCommand;
      private String m_mname;
      private boolean m_default;
      private boolean m_quickFlow;

      public void setClient(boolean client)
      {
         m_client = client;
      }

      public boolean isClient()
      {
         return m_client;
      }

      public void setForm(boolean form)
      {
         m_form = form;
      }

      public boolean isForm()
      {
         return m_form;
      }

      public Command getCommand()
      {
         return MenuHandler.this.getCommand(getName(), m_form);
      }

      /**
       * The FormCommand is built once, from whatever command the lookup finds on the first call,
       * and is reused after that.
       */
      public FormCommand getFormCommand()
      {
         if (m_formCommand == null)
         {
            m_formCommand = new FormCommand(getCommand());
         }

         return m_formCommand;
      }

      public String getMName()
      {
         return m_mname;
      }

      public void setMName(String name)
      {
         m_mname = name;
      }

      public void setMenuDefault(boolean isDefault)
      {
         m_default = isDefault;
      }

      public boolean isMenuDefault()
      {
         return m_default;
      }

      public void setQuickFlow(boolean qflow)
      {
         m_quickFlow = qflow;
      }

      public boolean getQuickFlow()
      {
         return m_quickFlow;
      }
   }

   /**
    * Refers to a MenuElement by its name; the lookup in m_menuPool happens on each call.
    */
   public class RefMenu extends Element
   {
      public MenuElement getMenuElement()
      {
         return m_menuPool.get(getName());
      }
   }
}

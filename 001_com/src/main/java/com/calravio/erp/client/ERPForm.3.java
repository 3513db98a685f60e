package com.calravio.erp.client;

import com.calravio.erp.client.commands.FormFilter;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XImage;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public class ERPForm
    extends AbstractFormWidget
    implements MouseWheelListener
{

    ////////////////////////////////////////////////////////////////////////////
    // members
    ////////////////////////////////////////////////////////////////////////////
    protected FourGLSessionHandler m_four4GLSessionHandler;  // the 4GL session handler

    protected final Session m_startupSession;
        // this session holds initialization data of the form

    private Vector<Filter> m_filters = new Vector<Filter>();   // the filters activated and saved by the user
    private Filter m_activeFilter = null;       // the currently active filter
    private DataSource m_datasource = null;

    private String m_activeTabId;      // the currently selected embedded form tab
    private RefreshTimer m_refreshTimer;

    ////////////////////////////////////////////////////////////////////////////
    // inner classes
    ////////////////////////////////////////////////////////////////////////////
    private class Filter
    {
        private String m_name;
        private boolean m_public = false;
        private String m_suffix;

        private Filter(String a_name)
        {
            m_name = a_name;
        }

        private Filter(String a_name, boolean a_public)
        {
            this(a_name);
            m_public = a_public;
            // A non-public filter always gets an empty suffix here, so getDescription never
            // touches a null suffix for it.
            m_suffix = "";
        }

        private Filter(String a_name, String a_suffix)
        {
            this(a_name);
            // Giving a suffix always makes the filter public.
            m_public = true;
            m_suffix = a_suffix;
        }

        private String getDescription()
        {
            // The suffix is shown in parentheses only for public filters with a non-empty suffix,
            // e.g. name "Open", suffix "team" gives "Open (team)". A public filter built with the
            // one-argument constructor has a null suffix.
            return m_name + (m_public && m_suffix.length() > 0 ? " (" + m_suffix + ")" : "");
        }

        private String getCommandId()
        {
            // Public and private filters with the same name get distinct ids through this marker,
            // e.g. "Open" versus "Open~~~".
            return m_name + (m_public ? "~~~" : "");
        }
        
        public boolean equals(Object o)
        {
        	if(o == null) return false;

        	// Equality compares only the name and the public flag; the suffix is ignored, so two
        	// public filters with the same name but different suffixes count as the same filter.
        	return (m_name.equals(((Filter)o).m_name) && m_public == ((Filter)o).m_public);
        }        
    }//Filter

    class CutAction
        extends AbstractAction
        implements ClipboardOwner
    {
        JTextComponent comp;

        public CutAction(JTextComponent a_comp)
        {
            super(getFramework().getResource("WT_TXTPOPUP_CUT.text"));
            comp = a_comp;
        }

        public void actionPerformed(ActionEvent e)
        {
            // The selection is read before cut(), which clears it; the same text is then placed on
            // the system clipboard again with this action as owner.
            String selectedText = comp.getSelectedText();
            comp.cut();
            // we must set the selected text to the clip too 
    
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            StringSelection stringSelection = new StringSelection(selectedText);
            clipboard.setContents(stringSelection, this);
        }

        public boolean isEnabled()
        {
            return (comp.isEditable() && comp.isEnabled() && comp.isFocusable() &&
                (comp.getSelectedText() != null));
        }

        public void lostOwnership(Clipboard arg0, Transferable arg1)
        {
        } // lostOwnership

    }

    class DeleteAction
        extends AbstractAction
    {
        JTextComponent comp;

        public DeleteAction(JTextComponent a_comp)
        {
            super(getFramework().getResource("WT_TXTPOPUP_DELETE.text"));
            comp = a_comp;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Replacing the selection with null removes the selected text without touching the
            // clipboard.
            comp.replaceSelection(null);
        }

        public boolean isEnabled()
        {
            return (comp.isEditable() && comp.isEnabled() && comp.isFocusable() &&
                (comp.getSelectedText() != null));
        }

    }

    class CopyAction
        extends AbstractAction
        implements ClipboardOwner
    {
        JTextComponent comp;

        public CopyAction(JTextComponent a_comp)
        {
            super(getFramework().getResource("WT_TXTPOPUP_COPY.text"));
            comp = a_comp;
        }

        public void actionPerformed(ActionEvent e)
        {
            // With no selection the whole text is selected first, so copy always has content; this
            // also changes the visible selection.
            if (comp.getSelectedText() == null)
                comp.selectAll();

            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            StringSelection stringSelection = new StringSelection(comp.getSelectedText());
            clipboard.setContents(stringSelection, this);
        }

        public boolean isEnabled()
        {
            return true;
        }

        public void lostOwnership(Clipboard arg0, Transferable arg1)
        {
        } // lostOwnership

    }

    class SelectAllAction
        extends AbstractAction
    {
        JTextComponent comp;

        public SelectAllAction(JTextComponent a_comp)
        {
            super(getFramework().getResource("WT_TXTPOPUP_SELECTALL.text"));
            comp = a_comp;
        }

        public void actionPerformed(ActionEvent e)
        {
            comp.selectAll();
        }

        public boolean isEnabled()
        {
            // Select all is disabled for an empty field, so the popup never offers it when there
            // is nothing to select.
            return (comp.isEnabled() && comp.isFocusable() && (comp.getText().length() > 0));
        }

    }

    class DeleteImageAction
        extends AbstractAction
    {
        private final XImage m_image;

        public DeleteImageAction(XImage a_comp)
        {
            super(getFramework().getResource("WT_IMGPOPUP_DELETE.text"));
            m_image = a_comp;
        }

        public void actionPerformed(ActionEvent e)
        {
            m_image.sendDeleteImage();
        }

        public boolean isEnabled()
        {
			// Delete is offered only when the image widget is enabled and actually holds an image.
			return (m_image.isEnabled() && m_image.hasImage());
        }

    }

    protected boolean constructPopupMenu(JPopupMenu popupMenu, Component sourceComponent)
    {
        // if our source component is within the grid, add the session menu options 
        // from the WT menubar to the context menu - if we are not
        // running inside CUFI
		Component parent = sourceComponent;
        // Walks up the parent chain until a grid or this form is reached; the source component is
        // expected to lie inside this form, otherwise the walk reaches a null parent and fails.
        while (!(parent instanceof XGrid) && !parent.equals(this))
        {
            parent = parent.getParent();
        }
		
        boolean sourceIsGridComponent = parent instanceof XGrid;
        if (sourceIsGridComponent)
        {
            if (hasMenu() && !getFramework().getWebtop().inCommonUI())
            {
                addSessionPopUpOptions(popupMenu);
            }
		
            // hook for subclasses
            addGridRowContextMenuOptions(popupMenu);
	
            // do our own thing here too
            if (sourceComponent instanceof JTextComponent)
            {
                JTextComponent tc = (JTextComponent)sourceComponent;
                // Cut, paste, delete and select all are offered only to a focused field; copy is
                // always offered, since CopyAction copies the whole text when nothing is selected.
                if (sourceComponent.hasFocus())
                {
                    popupMenu.add(new CutAction(tc));
                }
                popupMenu.add(new CopyAction(tc));
                if (sourceComponent.hasFocus())
                {
                    popupMenu.add(new PasteAction(tc));
                    popupMenu.add(new DeleteAction(tc));
                    popupMenu.add(new SelectAllAction(tc));
                    popupMenu.addSeparator();
                }
            }
            // Inside a grid the result follows isShortcutPossible; the image branch returns false
            // and every other source returns true.
            return isShortcutPossible();
        }
        else if (sourceComponent instanceof JTextComponent)
        {
            JTextComponent tc = (JTextComponent)sourceComponent;
            if (sourceComponent.hasFocus())
            {
                popupMenu.add(new CutAction(tc));
            }
            popupMenu.add(new CopyAction(tc));
            if (sourceComponent.hasFocus())
            {
                popupMenu.add(new PasteAction(tc));
                popupMenu.add(new DeleteAction(tc));
                popupMenu.add(new SelectAllAction(tc));
            }
            // Outside a grid the separator is added even when the field has no focus, unlike the
            // grid branch.
            popupMenu.addSeparator();
        }
        else if (sourceComponent instanceof JLabel)
        {
            // if it's within a XImage, add the delete image option only
            for (parent = sourceComponent.getParent();
                parent != null && !parent.equals(this); parent = parent.getParent())
            {
                // The cast through Object allows an instanceof test against XImage from a plain
                // Component reference.
                if ((Object)parent instanceof XImage)
                {
                    XImage xc = (XImage)(Object)parent;
                    popupMenu.add(new DeleteImageAction(xc));
                    // An image context menu holds only the delete item, and false is returned for
                    // it.
                    return false;
                }
            }
        }

        return true;
    }

    protected void addGridRowContextMenuOptions(JPopupMenu a_popupMenu)
    {
        // subclasses may add their own items here
    }

    private void addSessionPopUpOptions(JPopupMenu a_popupMenu)
    {
        for (JMenuItem menuItem : createSessionPopUpOptions())
        {
            // Null entries are skipped; copyMenuSubtree may return null for a menu entry the form
            // does not have.
            if (menuItem != null)
            {
                // sub menus are preceded by a separator
                if (menuItem instanceof JMenu)
                {
                    // Each submenu is preceded by a separator, and one closing separator always
                    // follows the list.
                    a_popupMenu.addSeparator();
                }
                a_popupMenu.add(menuItem);
            }
        }
        a_popupMenu.addSeparator();
    }

    /**
     * Create a list of pop-up options, based on options found in the menu of the form
     * 
     * @return a list of menu options
     */
    private List<JMenuItem> createSessionPopUpOptions()
    {
        List<JMenuItem> sessionOptions = new ArrayList<JMenuItem>();

        // The order here is the order of the items in the grid context menu; the boolean chooses
        // between copying a submenu and a single entry.
        sessionOptions.add(copyMenuSubtree(false, "file.open"));
        sessionOptions.add(copyMenuSubtree(false, "edit.delete"));
        sessionOptions.add(copyMenuSubtree(true, "SENDTO"));
        sessionOptions.add(copyMenuSubtree(true, "TEXT"));
        sessionOptions.add(copyMenuSubtree(true, "SPECIFIC"));

        return sessionOptions;
    }


    /**
     * Add menu items for setting 4gl session customizations to the given popup 
     * menu.
     * 
     * @param popupMenu the menu to add the items to
     */
    protected void addAdditionalGridHeaderPopupMenuItems(JPopupMenu popupMenu)
    {
        // we don't allow filtering in customization mode
        if (!isInCustomizeMode() && m_datasource.getERPCommands().CMD_VIEW_GRIDFILTER.isEnabled())
        {
            // The filter sub-options are built from the current selection state at popup time, so
            // they reflect the state when the menu opens.
            boolean showFilter = m_datasource.getERPCommands().CMD_VIEW_GRIDFILTER.isSelected();
            JCheckBoxMenuItem popupItem = new JCheckBoxMenuItem();

            if (!getFramework().getWebtop().inCommonUI())
            {
                // filter (on/off)
                popupItem = new JCheckBoxMenuItem();
                popupItem.setText(getFramework().getResource("CMD_VIEW_GRIDFILTER.text"));
                popupItem.setToolTipText(getFramework().getResource("CMD_VIEW_GRIDFILTER.tooltip"));
                popupItem.setSelected(showFilter);
                popupItem.addActionListener(m_datasource.getERPCommands().CMD_VIEW_GRIDFILTER);
				if(Webtop.inGuiTestMode()){
					popupItem.setName(getTestId()+"_pi_ch_gridFilter");
				}                
                popupMenu.add(popupItem);

                // only add the items below, if the filter is on
                if (showFilter)
                {
                    // toggle direct filtering
                    Command toggleDirectFiltering = getToggleDirectFilterCommand();
                    popupItem = new JCheckBoxMenuItem();
                    popupItem.setText(toggleDirectFiltering.getText());
                    popupItem.setToolTipText(toggleDirectFiltering.getTooltip());
                    popupItem.setSelected(toggleDirectFiltering.isSelected());
                    popupItem.addActionListener(toggleDirectFiltering);
		    if(Webtop.inGuiTestMode()){
			popupItem.setName(getTestId()+"_pi_ch_toggleDirectFiltering");
		    }
                    popupMenu.add(popupItem);

                    // match case, if supported by the back end
                    if (((Backend)getBackend()).isFilterMatchCaseSupported())
                    {
                        Command toggleMatchCase = getToggleMatchCaseCommand();
                        popupItem = new JCheckBoxMenuItem();
                        popupItem.setText(toggleMatchCase.getText());
                        popupItem.setToolTipText(toggleMatchCase.getTooltip());
                        popupItem.setSelected(toggleMatchCase.isSelected());
                        popupItem.addActionListener(toggleMatchCase);
			if(Webtop.inGuiTestMode()){
						popupItem.setName(getTestId()+"_pi_ch_toggleMatchCase");
			}                        
                        popupMenu.add(popupItem);
                    }
                }
            }
        }

        // customize number of rows
        if (((Backend)getBackend()).numGridRowsBasedOnFixedNumber()
            && !m_startupSession.getMode().equals(SessionMode.ZOOM_FORM))
        {
            JMenuItem popupItem = new JMenuItem();
            popupItem.setText(getFramework().getResource("CMD_CUSTOMIZE_NUMROWS"));
            popupItem.setToolTipText(getFramework().getResource("CMD_CUSTOMIZE_NUMROWS_TOOLTIP"));
            popupItem.addActionListener(new Command(this, "onCustomizeNumberOfRows"));
	    if(Webtop.inGuiTestMode()){
			popupItem.setName(getTestId()+"_pi_ch_onCustomizeNumberOfRows");
	    }
            
            popupMenu.add(popupItem);
        }
    }

    /**
     * Create the popup menu for the filter button of the grid core
     * 
     * @param a_showFilter is filtering currently enabled?
     * @return the menu to show at the filter button
     */
    private JPopupMenu createFilterPopupMenu(boolean a_showFilter)
    {
        // A "FILTER" menu supplied by the form takes precedence, and none of the items below are
        // built.
        JMenu filterMenu = getMenu("FILTER");
        
        if (filterMenu != null)
        {
        	return filterMenu.getPopupMenu();        		
        }
        
        JMenu popupMenu = new JMenu();
        
        JMenuItem popupItem;

        CommandsERP commands = m_datasource.getERPCommands();

        // if easy filter is linked, add these entries
        // incl. a separator
        if (((Backend)getBackend()).isEasyFilterLinked())
        {
            // filter-session
            popupItem = new JMenuItem();
            popupItem.setText(getFramework().getResource("CMD_FILTER_SESSION.text"));
            popupItem.setToolTipText(getFramework().getResource("CMD_FILTER_SESSION.tooltip"));
            popupItem.addActionListener(commands.CMD_VIEW_FILTER);
            popupMenu.add(popupItem);

            // filter-save
            popupItem = new JMenuItem();
            popupItem.setText(getFramework().getResource("CMD_FILTER_SAVE.text"));
            popupItem.setToolTipText(getFramework().getResource("CMD_FILTER_SAVE.tooltip"));
            popupItem.addActionListener(commands.CMD_FILTER_SAVE);
            popupItem.setEnabled(commands.CMD_FILTER_SAVE.isEnabled());
            popupMenu.add(popupItem);

            popupMenu.addSeparator();

            //clear filter
            if (isFilterActive())
            {
                popupItem = new JMenuItem();
                popupItem.setText(getFramework().getResource("CMD_FILTER_CLEAR.text"));
                popupItem.setToolTipText(getFramework().getResource("CMD_FILTER_CLEAR.tooltip"));
            }
            else
            {
                popupItem = new JCheckBoxMenuItem();
                popupItem.setText(getFramework().getResource("CMD_FILTER_CLEAR.text"));
                popupItem.setToolTipText(getFramework().getResource("CMD_FILTER_CLEAR.tooltip"));
                popupItem.setSelected(true);
            }
        }
        else
        {
            //clear filter
            popupItem = new JMenuItem();
            // Without easy filter the item's text comes from the tooltip resource as well.
            popupItem.setText(getFramework().getResource("CMD_FILTER_CLEAR.tooltip"));
            popupItem.setToolTipText(getFramework().getResource("CMD_FILTER_CLEAR.tooltip"));
        }
        popupItem.setEnabled(commands.CMD_FILTER_CLEAR.isEnabled());
        popupItem.addActionListener(commands.CMD_FILTER_CLEAR);
        popupMenu.add(popupItem);

        // add dynamic filter items
        if (((Backend)getBackend()).isEasyFilterLinked())
        {
            if (m_filters != null)
            {
                for (Filter filter : m_filters)
                {
                    String filterName=filter.getDescription();

                    // The active filter is shown as a checked item; all others are plain items,
                    // and each activates its own Filter object.
                    if (filter.equals(m_activeFilter))
                    {
                        popupItem = new JCheckBoxMenuItem();
                        popupItem.setText(filterName);
                        popupItem.setToolTipText(filterName);
                        popupItem.setSelected(true);
                    }
                    else
                    {
                        popupItem = new JMenuItem();
                        popupItem.setText(filterName);
                        popupItem.setToolTipText(filterName);
                    }
                    popupItem.addActionListener(new Command(this, "filterActivate",
                        new Object[] { filter }));
                    popupMenu.add(popupItem);
                }
            }
            popupMenu.addSeparator();
        }

        // view filter
        popupItem = new JCheckBoxMenuItem();
        popupItem.setText(getFramework().getResource("CMD_VIEW_GRIDFILTER.text"));
        popupItem.setToolTipText(getFramework().getResource("CMD_VIEW_GRIDFILTER.tooltip"));
        popupItem.setSelected(a_showFilter);
        popupItem.addActionListener(commands.CMD_VIEW_GRIDFILTER);
        popupMenu.add(popupItem);

        // toggle direct filtering
        Command toggleDirectFiltering = getToggleDirectFilterCommand();
        popupItem = new JCheckBoxMenuItem();
        popupItem.setText(toggleDirectFiltering.getText());
        popupItem.setToolTipText(toggleDirectFiltering.getTooltip());
        popupItem.addActionListener(toggleDirectFiltering);
        // Attaching the widget to the command keeps the check state in step with the command
        // instead of setting it once here.
        toggleDirectFiltering.attachWidget(popupItem);
        popupMenu.add(popupItem);
        
        // match case, if supported by the back end
        if (((Backend)getBackend()).isFilterMatchCaseSupported())
        {
            // toggle match case
            Command toggleMatchCase = getToggleMatchCaseCommand();
            popupItem = new JCheckBoxMenuItem();
            popupItem.setText(toggleMatchCase.getText());
            popupItem.setToolTipText(toggleMatchCase.getTooltip());
            popupItem.addActionListener(toggleMatchCase);
            toggleMatchCase.attachWidget(popupItem);
            popupMenu.add(popupItem);
        }
        
        // Orientation is applied after all items exist so that it reaches each of them.
        popupMenu.applyComponentOrientation(getFramework().getComponentOrientation());
        
        return popupMenu.getPopupMenu();
    }

    /**
     * Set the given filter to be the new active filter.
     * 
     * @param filterName name of the filter to activate; public filters end with "~~~"
     */
    public void filterActivate(String filterName)
    {
    	// A public filter's command id carries a trailing "~~~" (see Filter.getCommandId); it is
    	// stripped here so the Filter holds the bare name, e.g. "Mine~~~" becomes name "Mine" with
    	// the public flag set. Only the last occurrence is cut.
    	boolean filterPublic=filterName.endsWith("~~~");
    	if (filterPublic)
    		filterActivate(new Filter(filterName.substring(0,filterName.lastIndexOf("~~~")),filterPublic));
    	else
    		filterActivate(new Filter(filterName,filterPublic));
    		
    }
       
    public void filterActivate(Filter filter)
    {
    	// Filter.equals tolerates a null argument, so this is the path taken when no filter is
    	// active yet. Only a different filter is sent to the 4GL side; re-choosing the active one
    	// just re-checks its menu item.
    	if (!filter.equals(m_activeFilter))
        {
            m_four4GLSessionHandler.onFilterActivate(filter.m_name, filter.m_public);
        }
        else
        {
            // The menu id is "filter." plus the command id, so a public filter's id keeps its
            // "~~~" suffix here.
            checkMenuItem("filter." + m_activeFilter.getCommandId(), true);
        }
    }

    public void clearActiveFilterSelection()
    {
    	clearActiveFilterSelection(m_activeFilter);
    }
    
    /**
     * Unselect the given active filter in the menu
     */
    public void clearActiveFilterSelection(Filter activeFilter)
    {
        // unselect a previous active filter
        if (((Backend)getBackend()).isEasyFilterLinked() && activeFilter != null)
        {
        	// Inside CommonUI the menu ids have no "filter." prefix.
        	String filterCommandId = 
				getFramework().getWebtop().inCommonUI()? 
					activeFilter.getCommandId(): 
					"filter." + activeFilter.getCommandId();
			// The "~~~" marker of a public filter is removed before unchecking, so public and
			// private filters of the same name map to the same menu id here.
			filterCommandId = filterCommandId.endsWith("~~~")?
				filterCommandId.substring(0,filterCommandId.lastIndexOf("~~~")):
				filterCommandId;
			checkMenuItem(filterCommandId, false);
        }
    }
    
    /**
     * Request a filter clearing on the 4GL side
     */
    public void filterClear()
    {
        // clearing an active filter is redirected to onFilterDeactivate
        if (((Backend)getBackend()).isEasyFilterLinked())
        {
            // Only an active filter is deactivated on the 4GL side; in both cases "clear filter"
            // ends up checked in the menu.
            if (m_activeFilter != null)
            {
                // unselect a previous active filter
                clearActiveFilterSelection();
                // select "clear filter (session)" in menu
                checkMenuItem("filter.clear", true);
                m_four4GLSessionHandler.onFilterDeactivate();
            }
            else
            {
                // No filter-action necessary; just ensure the menu is correct
                checkMenuItem("filter.clear", true); // select "clear filter"
            }
        }
        else
        {
            // If easy filter is not supported, just clear the filter                         
            FormFilter req = new FormFilter(m_four4GLSessionHandler.getPID(), "");
            m_four4GLSessionHandler.handleRequest(req);
        }
				
        // reset the active filter
        if (m_activeFilter != null)
        {
            m_activeFilter = null;
            // notify the data source that no filter is active
            m_datasource.handleActiveFilter(null);

            m_datasource.setFilterState(false);
        }
    }

    /**
     * Show the filter save dialog
     * 
     * @param a_defaultDesc the description to propose as a default.
     *   if null, the description of the active filter's command is used  
     */
    public void filterSave(String a_defaultDesc)
    {
        String defaultDesc = a_defaultDesc;
        if (defaultDesc == null)
        {
            // The name "!#@$" is treated as "no filter", so it gets no default description.
            final String NO_FILTER_ACTIVE = "!#@$";

            String filterName = (m_activeFilter != null)
                && !NO_FILTER_ACTIVE.equals(m_activeFilter.m_name)
                    ? m_activeFilter.m_name
                    : "";
            Command command = getDataSource().getCommand(
                getFramework().getWebtop().inCommonUI() ? filterName : "filter." + filterName);
            // If no command matches, the dialog proposes an empty description.
            defaultDesc = (command == null) ? "" : command.getDescription();
        }
        FilterSaveDialog dlg = new FilterSaveDialog(defaultDesc);
        dlg.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
        dlg.showModal();
    }

    /**
     * Invoke onClose in the 4GL
     */
    public void onBeforeClose()
    {
    	// do not ask 4GL to close web part session if in web part mode
		if (!getFramework().getWebtop().isWebPartApplet() || 
			(getFramework().getWebtop().isWebPartApplet() && 
				!getFramework().getWebtop().getWebPartSessionID().equals(m_four4GLSessionHandler.getPID())))
		{
            m_four4GLSessionHandler.onClose();
 
	        // unregister from the refresh timer if it exists
            if (m_refreshTimer != null)
            {
                m_refreshTimer.unRegisterSession(m_startupSession.getID());
            }
    	}
    }

    /**
     * Notify the close listeners, also those of the internal forms of the
     * session handler.
     */
    public void notifyCloseListeners()
    {
        super.notifyCloseListeners();
        if (m_four4GLSessionHandler != null)
        {
            m_four4GLSessionHandler.notifyCloseListenersForInternalForms();
        }
    }

    /**
     * Clean up on form close receiving a close event
     */
    public void onClose()
    {
        // remove the focus traversal policy
		if (m_formContainer != null && m_formContainer.getInternalFrame() != null)
			m_formContainer.getInternalFrame().setFocusTraversalPolicy(null);
			
        super.onClose();
        // A combined slave form is also removed from its parent form's top-level container; the
        // parent form is assumed to be an ERPForm.
        if (isBaanIVCombinedSlaveForm())
        {
            ERPForm parent = (ERPForm)getParentForm();
            parent.getTopLevelContainer().remove(getTopLevelContainer());
        }
    }

    public void close()
    {
        super.close();
    }

    /**
     * Close the session when the form is being replaced with another form in 
     * the same window
     */
    public void replacedFormClose()
    {
        m_four4GLSessionHandler.close();
    }

    /**
     * Show the dialog to customize the toolbar
     */
    public void onCustomizeToolbar()
    {
        CustomizeToolbarDialog dlg =
            new CustomizeToolbarDialog(getFramework(), "erp", getFormCode(),
                getCustomizationsSessionMode(), getDynamicIndex());
        dlg.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
        dlg.populate(getCommands("TOOLBAR").elements());
        dlg.showModal();
    }

    /**
     * Show the dialog to customize the menubar.
     */
    public void onCustomizeMenu()
    {
        CustomizeMenuDialog dlg =
            new CustomizeMenuDialog(getFramework(), "erp", getFormCode(),
                getCustomizationsSessionMode(), getDynamicIndex());
        dlg.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
        dlg.populate(this, m_activeTabId);
        dlg.showModal();
    }

    /**
     * Show the dialog for modifying the maximum number of rows.
     */
    public void onCustomizeNumberOfRows()
    {
        CustomizeNumRowsDialog dlg = new CustomizeNumRowsDialog();
        dlg.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
        dlg.showModal();
    }

    private String getCustomizationsSessionMode()
    {
        // the satellite session mode is treated as the overview mode for
        // customizations, unless satellite customizations are supported
        String mode = getModeAsString();
        // The satellite mode counts as OVERVIEW for customizations unless the back end supports
        // CUFI satellite customizations.
        if (!((Backend)getBackend()).supportsCUFISatellite() && "satellite".equals(mode))
        {
            mode = "OVERVIEW";
        }
        return mode;
    }

    public AbstractFormWidget getParentForm()
    {
        FourGLSessionHandler parentApp = m_four4GLSessionHandler.getParent();
        // A form with no parent session handler has no parent form and gets null.
        if (parentApp != null)
        {
            return parentApp.getForm();
        }
        return null;
    }

    /**
     * @return the 4GL session handler associated with this form
     */
    public FourGLSessionHandler getFourGLSessionHandler()
    {
        return m_four4GLSessionHandler;
    }

    public String getTitleForTab()
    {
    	// An empty or null title becomes "..." and is stored, so later calls return the same
    	// value.
    	if (m_title == null || m_title.length() == 0)
    	{
            m_title = "...";
        }
                
    	return m_title;
    }

}

package com.calravio.erp.client;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.widgets.XTab;
import java.awt.Component;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ERPForm extends AbstractFormWidget implements MouseWheelListener
{

    private boolean     m_customize = false;
    private boolean     m_hasTabSpecificMenuItems = false;
    private Vector<Filter>      m_filters         = new Vector<Filter>();

    private Vector<Command>     m_textCommands;
    private Hashtable<String, Vector<TextField>> m_textFields;
 
    private String              m_backendVersion = "Gemini";

    private boolean             m_cufiAuthBySession = true;

    
    private DataSource m_datasource = null;
    
    private XTab m_satelliteTabWidget;
    /**
     * The satellite forms shown in the satellite tab
     */
    private Vector<SatelliteInfo> m_satelliteInfos;
    /**
     * This is the first satellite widget that is added into the
     * satellite tab.
     */
    private ERPForm m_firstStartedSatelliteForm = null;
    
	protected FourGLSessionHandler      m_four4GLSessionHandler;

    protected final Session m_startupSession;
    
    private RefreshTimer m_refreshTimer;



    public class FakeCommand extends Command
    {
        protected String m_actionID;
        FakeCommand(String a_text, String a_accessKey, String a_actionId)
        {
            super(a_text, a_text, null, new String[] {a_text}, "", a_text, a_accessKey);
            m_actionID = a_actionId;
        }
        
        public void setAutoExecutable()
        {
            setExecutable(ERPForm.this, "popupCommands", new Object[] {getId(), ""});
        }
    }

    /**
     * Information about a satellite form
     */
    private class SatelliteInfo
    {
        /**
         * The form code is used to identify the satellite form
         */            
        private String m_formCode;
        /**
         * The short description of the satellite
         */
        private String m_shortDescription;
        /**
         * The long description of the satellite
         */
        private String m_longDescription;

        private SatelliteInfo(String a_Id, String a_formCode, String a_shortDescription, String a_longDescription)
        {
            m_formCode = a_formCode;
            m_shortDescription = a_shortDescription;
            m_longDescription = a_longDescription;
        }
    }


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
            m_suffix = "";
        }

        private Filter(String a_name, String a_suffix)
        {
            this(a_name);
            m_public = true;
            m_suffix = a_suffix;
        }

        private String getDescription()
        {
            // The suffix is shown only for public filters with a non-empty suffix; a filter built
            // with the name-only constructor has a null suffix, but m_public is false there so the
            // suffix is never read.
            return m_name + (m_public && m_suffix.length() > 0
                    ? " (" + m_suffix + ")" : "");
        }

        private String getCommandId()
        {
            // Public filters get the "~~~" suffix, so a public and a private filter with the same
            // name produce different command ids.
            return m_name + (m_public ? "~~~" : "");
        }

        /**
         * Equality uses name and public flag only; the suffix is ignored. A non-Filter argument
         * throws ClassCastException.
         */
        public boolean equals(Object o)
        {
            return (o == null)
                ? false
                : m_name.equals(((Filter) o).m_name)
                    && m_public == ((Filter) o).m_public;
        }
    }
    
    private void addFilterMenuItems()
    {
        if (getMenuToolBarHandler().hasMenuButtonsOrItems())
        {
            JMenu menu = getMenu("FILTER");
            if (menu != null && m_filters != null)
            {
                int i = getFilterNamesStartPosition();
                for (Filter filter : m_filters)
                {
                    Command command = m_datasource.createCommand("filter." + filter.getCommandId(), new String[]{filter.getDescription()}, "", true, "", "");
                    int count = menu.getItemCount();
                    getMenuToolBarHandler().createMenuItem(menu, new FormCommand(command, 2), "");
                    if (count != menu.getItemCount())
                    {
                        // A created item is appended at the end of the menu; it is moved to
                        // position i so filters stay together after the start position and keep
                        // the order of m_filters. The count check skips the move when the handler
                        // did not add an item.
                        JMenuItem item = menu.getItem(menu.getItemCount() - 1);
                        menu.remove(menu.getItemCount() - 1);
                        menu.insert(item, i++);
                    }
                }
            }
        }
    }
    
   
    
    public void handleCommandStateChanges(List<Session.Command> a_commandStateChanges)
    {
        if (m_datasource != null
            && a_commandStateChanges != null
            && !a_commandStateChanges.isEmpty())
        {
            Vector wbtabCommands = getWBTabCommands();
            // Changes are applied from last to first, so icons (appended after commands by
            // handleCommands) are processed before the plain commands with the same id.
            for (int i = a_commandStateChanges.size()-1; i >= 0; i--)
            {
                Session.Command command = (Session.Command) a_commandStateChanges.get(i);
                String commandID = command.getID();
                if (command.hasLabel())
                {
                    Command commandObj = m_datasource.getCommand(commandID);
                    if (commandObj != null && !(command instanceof Session.Icon))
                    {
                        commandObj.setText(command.getLabel());
                    }
                }
                
                // A hidden command is hidden in the toolbar if it is an icon, otherwise
                // everywhere. When the data source does not know the id, matching FakeCommands in
                // the WB tab are hidden instead, except on MMT satellites.
                if (!command.isVisible())
                {
                    Command commandObj = m_datasource.getCommand(commandID);
                    if (commandObj != null)
                    {
                        if (command instanceof Session.Icon)
                        {
                            commandObj.hideToolBar();
                        }
                        else
                        {
                      commandObj.hide();
                        }
                    }
                    else if (!m_datasource.isMMTSatellite())
                    {
                        if (command.isFormCommand())
                        {
                            int size = wbtabCommands.size();
                            for (int j = 0; j < size; j++)
                            {
                                Object elem = wbtabCommands.elementAt(j);
                                if (elem instanceof FakeCommand && ((FakeCommand) elem).m_actionID.equals(commandID))
                                {
                                    ((FakeCommand) elem).hide();
                                }
                            }
                        }
                    }
                }
                else if (!command.isEnabled() && command.getState() != 5)
                { 
                    if (command instanceof Session.Icon)
                    {
                        m_datasource.showCommand(commandID, true);
                    }
                    else
                    {
                        m_datasource.enableCommand(commandID, false, command.isChecked(), command.isRadioed(), command.getQFlowState());
                    }
                    // Previous/next also drive their ".record" variants, and edit.text drives all
                    // text commands created in handleTexts, so these stay in step with the main
                    // command.
                    if (commandID.equalsIgnoreCase("view.previous"))
                    {
                        m_datasource.enableCommand("view.previous.record", false);
                    }
                    else if (commandID.equalsIgnoreCase("view.next"))
                    {
                        m_datasource.enableCommand("view.next.record", false);
                    }
                    else if (commandID.equalsIgnoreCase("edit.text"))
                    {
                        enableTextCommands(false);
                    }
                    else if (commandID.equalsIgnoreCase("edit.attachments"))
                    {
                        m_datasource.enableCommand("edit.attachments", false);
                    }
                    else if (commandID.equalsIgnoreCase("view.filter") && ((Backend)getBackend()).supportsEasyFiltering())
                    {
                    	m_datasource.enableCommand("view.gridfilter", false);
                    	m_datasource.setEasyFilter(false);
                    	if (((Backend)getBackend()).isEasyFilterLinked())
                    	{
                    		m_datasource.enableCommand("filter.clear", false);
                    	}
                    }
                }
                else
                {
                    if (command instanceof Session.Icon)
                    {
                        m_datasource.showCommand(commandID, true);
                    }
                    else
                    {
                        m_datasource.enableCommand(commandID, true, command.isChecked(), command.isRadioed(), command.getQFlowState());
                    }
                    if (getFramework().getWebtop().inCommonUI() && command.isCheckCommand())
                    {
                        getMenuToolBarHandler().handleCommandTypeChange(commandID, 2, command.isFormCommand());
                    }
                   
                    if (commandID.equalsIgnoreCase("view.previous"))
                    {
                        m_datasource.enableCommand("view.previous.record", true);
                    }
                    else if (commandID.equalsIgnoreCase("view.next"))
                    {
                        m_datasource.enableCommand("view.next.record", true);
                    }
                    else if (commandID.equalsIgnoreCase("edit.text"))
                   {
                        enableTextCommands(true);
                    }
                    else if (commandID.equalsIgnoreCase("edit.attachments"))
                    {
                        m_datasource.enableCommand("edit.attachments", true);
                    }
                    else if (commandID.equalsIgnoreCase("view.filter"))
                    {
                    	// Grid filtering is enabled only when the form has at least one grid and
                    	// the backend supports easy filtering.
                    	if (m_datasource.getGrids().size() > 0 && ((Backend)getBackend()).supportsEasyFiltering())
                    	{
                    		m_datasource.enableCommand("view.gridfilter", true);
                        	m_datasource.setEasyFilter(true);
                    	}
                    	if (((Backend)getBackend()).isEasyFilterLinked())
                    	{
                    		m_datasource.enableCommand("filter.clear", true);
                    	}
                    }
                    else if (commandID.equalsIgnoreCase("cancel.work"))
                    {
                            // For workflow-controlled sessions an enabled cancel.work also adds
                            // the workflow cancel button, and the container is refreshed so it
                            // shows.
                            if (m_startupSession != null && m_startupSession.getWorkflowControlled())
                            {
                                CommandsERP commands = m_datasource.getERPCommands();
                                addCommand("SESSIONBUTTONBAR", "std", commands.WORKFLOW_CANCEL);
                                updateButtonContainer();
                            }
                    }
                }
                // Runs for every change regardless of the branches above, so a command can stay
                // enabled yet lose its menu item.
                if (!command.isMenuVisible() && m_datasource.getCommand(commandID) != null)
                {
                    m_datasource.getCommand(commandID).hideMenuItem();
                }
            }
        }
    }
    
    private void enableTextCommands(boolean aEnable)
    {
        if (m_textCommands != null)
        {
            for (Command textCommand : m_textCommands)
            {
                if (aEnable)
                {
                    textCommand.enable();
                }
                else
                {
                    textCommand.disable();
                }
            }
        }
    }

    
    public void handleMenus(Session aSession)
    {
        int menuCount = aSession.getMenuCount();
        for(int i = 0; i < menuCount; i++)
        {
            getMenuToolBarHandler().handleMenuState(aSession.getMenu(i).getState(), aSession.getMenu(i).getID());
        }
    }

    
    /**
     * Commands are listed before icons; handleCommandStateChanges walks the list backwards, so
     * icons are applied first.
     */
    public void handleCommands(Session aSession)
    {
        List<Session.Command> commandStateChanges = new ArrayList<Session.Command>();
		int commandCount = aSession.getCommandCount();
		for (int i = 0; i < commandCount; i++)
		{
			commandStateChanges.add(aSession.getCommand(i));
		}
		int toolBarCommandCount = aSession.getIconCount();
		for (int i = 0; i < toolBarCommandCount; i++)
		{
			commandStateChanges.add(aSession.getIcon(i));
		}
        handleCommandStateChanges(commandStateChanges);

        // The button container is shown again only when tab-specific menu items exist and it has a
        // visible button but is itself hidden.
        if (m_hasTabSpecificMenuItems && getButtonContainer() != null && !getButtonContainer().isVisible() && getButtonContainer().hasVisibleButton())
        {
            getButtonContainer().setVisible(true);
        }
    }


    public void handleSendToCommands(Session aSession)
    {
        int commandCount = aSession.getSendToCommandCount();
        for (int i = 0; i < commandCount; ++i)
        {
            Session.SendToCommand stCommand = aSession.getSendToCommand(i);
            // Each send-to entry calls onSendTo with its own id; the label comes from the session.
            Command command = new Command(this, "onSendTo", new Object[] {stCommand.getID()});
            command.setText(stCommand.getLabel());
            addCommand("SENDTO", "SENDTO", command);
        }
    }


    public void onSendTo(String a_commandId)
    {
        m_four4GLSessionHandler.onSendToCommand(a_commandId);
    }


    //*************************************************************************
    //     All about TextField Widget stuff
    //*************************************************************************
    /**
     * Registers a text field for the given satellite.
     * @param a_satelliteID The satellite identification
     * @param a_textID The text field identification
     * @param a_textLabel The text field label
     */
    private void addTextField(String a_satelliteID, String a_textID, String a_textLabel)
    {
        TextField textField = new TextField(a_textID, a_textLabel);
    
        if (m_textFields == null)
        {
            m_textFields = new Hashtable<String, Vector<TextField>>();
        }
        // Fields are grouped per satellite id; the list is created lazily on the first field for
        // that id and keeps insertion order.
        Vector<TextField> fields =(Vector<TextField>)m_textFields.get(a_satelliteID);
        if (fields == null)
        {
           fields = new Vector<TextField>();
           m_textFields.put(a_satelliteID, fields);
        }
        fields.addElement(textField);
    }
    
    //*************************************************************************
    //  All about TAB Widget stuff
    //*************************************************************************
    /**
     * Adds a tab widget on this form that holds the satellite forms
     */
    public void addSatelliteTabWidget()
    {
        m_satelliteTabWidget = new XTab(getFramework());
        XTab.SingleSelectionModelExt model = (XTab.SingleSelectionModelExt)m_satelliteTabWidget.getModel();
        model.setType(String.valueOf(SessionMode.MMT_FORM));
        int size = m_satelliteInfos.size();
        for (int i = 0; i < size; i++)
        {                                                        
            SatelliteInfo satInfo = (SatelliteInfo)m_satelliteInfos.elementAt(i);
            m_satelliteTabWidget.addTabPage(satInfo.m_shortDescription, null);
        }
        model.addChangeListener(m_four4GLSessionHandler);
        getTopLevelContainer().addWidget(m_satelliteTabWidget);
        if (Webtop.inGuiTestMode())
        {
            m_satelliteTabWidget.setName(getTestId() + "_sats");
        }
    }
    
    /**
     * Return the tab widget which holds the satellite forms
     * @return the satelite tab widget
     */
    public XTab getSatelliteTabWidget()
    {
         return m_satelliteTabWidget;
    }
    
    /**
     * Add a satellite form
     * @param a_satelliteForm The satellite form to be added
     * @param a_satelliteID The satellite id
     */
    public void addSatelliteForm(ERPForm a_satelliteForm, String a_satelliteID)
    {
    	if (Webtop.inGuiTestMode() && a_satelliteForm != null)
    	{
    		a_satelliteForm.setName(a_satelliteForm.getTestId());
    	}
        // Captured before m_firstStartedSatelliteForm is set, so only the first satellite added
        // skips the focus move below.
        boolean firstOne = m_firstStartedSatelliteForm == null;
        a_satelliteForm.setControllerForm(this);
        if (m_firstStartedSatelliteForm == null)
        {
          m_firstStartedSatelliteForm = a_satelliteForm;
        }
        // Satellite ids are 1-based strings; "1" maps to element 0 of m_satelliteInfos. A
        // non-numeric id throws NumberFormatException and an id beyond the list throws
        // ArrayIndexOutOfBoundsException.
        int satID = Integer.parseInt(a_satelliteID) - 1;
        SatelliteInfo satInfo = (SatelliteInfo)m_satelliteInfos.elementAt(satID);
        if (satInfo.m_longDescription == null && a_satelliteForm.getSecondaryTitle() != null)
        {
            satInfo.m_longDescription = a_satelliteForm.getSecondaryTitle();
        }
        // Tabs may have been reordered or hidden, so the original index is translated to the
        // current tab position before reading or setting the title.
        int realIndex = m_satelliteTabWidget.getRealIndexByOriginalIndex(satID);
        String currentTitle = m_satelliteTabWidget.getTitleAt(realIndex);
        // The tab still shows the form code when the backend gave no short description; only then
        // is it replaced by the form's own tab title.
        if (currentTitle.equals(satInfo.m_formCode))
        {// No proper label provided from backend, use default title
            m_satelliteTabWidget.setTitleAt(realIndex, a_satelliteForm.getTitleForTab());
        }
        
        XTab.TabPage tabpage = m_satelliteTabWidget.getPageByOriginalIndex(satID);
        // The form is opened before it is placed on the tab page and before updateUI, so the page
        // receives an opened form.
        a_satelliteForm.open();
        tabpage.addForm(a_satelliteForm);

        a_satelliteForm.updateUI();
        if (!firstOne)
        {
            XTab xtab = tabpage.getXTab();
            // Focus is moved into the new satellite only when the user switched tabs; programmatic
            // switches leave focus where it is.
            if (xtab.lastTabChangeCausedByUser())
            {
                JInternalFrame iframe = a_satelliteForm.getFormContainer().getInternalFrame();
                Component comp = iframe.getFocusTraversalPolicy().getComponentAfter(iframe, a_satelliteForm);
                if (comp != null)
                {
                    comp.requestFocusInWindow();
                }
            }
        }
    }
    
    public void addSatellite(String a_Id, String a_formCode, String a_shortDescription, String a_longDescription)
    {
        m_satelliteInfos.add(new SatelliteInfo(a_Id, a_formCode, a_shortDescription, a_longDescription));
    }
    
    public String getSatelliteFormCode(String a_satelliteID)
    {
        int satID = Integer.parseInt(a_satelliteID)-1;
        SatelliteInfo satInfo = (SatelliteInfo)m_satelliteInfos.elementAt(satID);
        return satInfo.m_formCode;
    }

    public String getSatelliteLongDescription(String a_formCode)
    {
        int size = m_satelliteInfos.size();
        for (int i = 0; i < size; i++)
        {                                                        
            SatelliteInfo satInfo = (SatelliteInfo)m_satelliteInfos.elementAt(i);
            if (satInfo.m_formCode.equals(a_formCode))
            {
                return satInfo.m_longDescription;
            }
        }
        // An unknown form code yields an empty string, while a known one may yield null if no long
        // description was set.
        return "";
    }
    
    
    public int getTextFieldLength(String a_satelliteID)
    {
        if (m_textFields == null)
        {
            return 0;
        }
        else
        {
            Vector<TextField> fields =(Vector<TextField>)m_textFields.get(a_satelliteID);
            if (fields == null)
            {
                // No text fields defined
                return 0;
            }
            else
            {
                return fields.size();
            }
        }
    }

    
    public TextField getTextFieldAt(String a_satelliteID, int a_index)
    {
        if (m_textFields == null)
        {
            return null;
        }
        else
        {
            Vector<TextField> fields =(Vector<TextField>)m_textFields.get(a_satelliteID);
            if (fields == null)
            {
                // No text fields defined
                return null;
            }
            else
            {
                // An index outside 0..getTextFieldLength-1 throws ArrayIndexOutOfBoundsException.
                return (TextField)fields.elementAt(a_index);
            }
        }
    }


    /**
     * Nothing is registered without a session handler. Text fields are always registered, but
     * commands are made only if a TEXT menu exists; they start disabled until edit.text is
     * enabled.
     */
    public void handleTexts(Session aSession)
    {
		if (m_four4GLSessionHandler == null)
		{
			return;
		}
		String satelliteID = aSession.getSatelliteID();
		String textID;
		String textLabel;
		int textCount = aSession.getTextCount();
		for (int i = 0; i < textCount; i++)
		{
			final Session.Text text = aSession.getText(i);
			textID = text.getID();
			textLabel = text.getLabel();
	
			addTextField(satelliteID, textID, textLabel);
	
			if (hasMenu("TEXT"))	
			{
				Command command = m_datasource.createCommand("edit.text." + textID, new String[] { textLabel }, "", true, "", "");
				command.disable();
				if (m_textCommands == null)
				{
					m_textCommands = new Vector<Command>();
				}
				m_textCommands.add(command);
				addCommand("TEXT", "TEXT", command);
			}
		}
    }

    
    public void handleIcons(Session aSession)
    {
		String annotationTypeID;
		int iconCount = aSession.getIconCount();
    	for (int i = 0; i < iconCount; i++)
		{
			final Session.Icon icon = aSession.getIcon(i);
			annotationTypeID = icon.getID();

			// Any icon id ending in "SEPARATOR", in any case, becomes a toolbar separator instead
			// of a command.
			if (annotationTypeID.toUpperCase().endsWith("SEPARATOR"))
			{
				addSeparator("TOOLBAR");
			}
			else
			{
			// A path takes precedence over binary icon data; with neither the command has no icon.
			String iconRef = null;
			if (icon.getPath() != null)
			{
				iconRef = "erp/" + icon.getPath();
			}
			else if (icon.getIconBinary() != null)
			{
				iconRef = "bin:" + icon.getIconBinary();
			}
			Command command = m_datasource.createCommand(annotationTypeID, new String[] { icon.getLabel() }, iconRef, true, "", "", icon.wasInitialHidden());
			addCommand("TOOLBAR", "TOOLBAR", command);
			}
		}

		// Toolbar icons replace the default session buttons.
		if (iconCount > 0 && hasToolBar())
		{
			getCommands("SESSIONBUTTONBAR").removeAllElements();
		}
    }




    //*************************************************************************
    // Runtime handling of Menus and Commands and initial enabling/disabling
    //*************************************************************************
    
    public void setMenuEnabled(String a_id, String a_enabled)
    {
      setMenuEnabled(a_id, a_enabled.equals("true"));
    }
    
    //*************************************************************************
    // Refresh Timer
    //*************************************************************************
    /**
     * Create a <code>RefreshTimer</code> for this form (when needed)
     * and register the startup session with it
     */
    private RefreshTimer createRefreshTimer()
    {
      // A timer is created only for a startup session with a positive refresh timeout; otherwise
      // the current field value is returned, which may be null.
      if ( (m_startupSession != null) && (m_startupSession.getRefreshTimeOut() > 0))
      {
          m_refreshTimer = RefreshTimer.createInstance(m_startupSession.getRefreshTimeOut(), m_startupSession.getID(), m_four4GLSessionHandler);
      }
    return m_refreshTimer;
    }

    /**
     * Set or reset the timeout value for Refresh
     * @param a_timeOut The new value for the timeout
     * (0 is special value to switch off so unregister session from refreshTimer)
     */
    public void changeRefreshTimer(int a_timeOut)
    {
        // A timeout of 0 unregisters the session and drops the timer; any other value creates a
        // timer or updates the existing one.
        if (a_timeOut == 0)
        {
            if (m_refreshTimer != null)
            {
                m_refreshTimer.unRegisterSession(m_startupSession.getID());
                m_refreshTimer = null;
            }
        }
        else
        {// a_timeout != 0
            if (m_refreshTimer == null)
            {// No m_refreshTimer so create one
                m_refreshTimer = RefreshTimer.createInstance(a_timeOut, m_startupSession.getID(), m_four4GLSessionHandler);
            }
            else
            {
                m_refreshTimer.setTimeout(a_timeOut);
            }
        }
    }
   
    public void setBackendVersion(String a_version)
    {
        m_backendVersion = a_version;
    }
    public String getBackendVersion()
    {
        return m_backendVersion;
    }
    public void setCufiAuthBySession(boolean a_authorized)
    {
        m_cufiAuthBySession = a_authorized;
    }
    public boolean getCufiAuthBySession()
    {
        return m_cufiAuthBySession;
    }

    /**
     * Without CUFI support grid customization is always allowed. With it, both user and session
     * must be authorized, and when the backend owns the personalization dialog the startup session
     * must also allow personalization.
     */
    public boolean authorizedToCustomizeGrid()
    {
        boolean rc = true;
        if (((Backend)getBackend()).supportsCUFI())
        {
            boolean isCufiAuthorized = ((Backend)getBackend()).getCufiAuthByUser() &&
                                       getCufiAuthBySession();
			rc = (isCufiAuthorized  
					&& (!isPersonalizationDialogByBackend() || 
						getStartupSession().isAllowPersonalization()));
        }
        return rc;
    }

    /**
     * Create DataSource, where all form commands can be found.
     */
    public DataSource createDataSource()
    {
        // The data source is stored before the customize commands are added, since they are read
        // through m_datasource.
        DataSource ds = new DataSource(this);
        m_datasource = ds;
        if (m_customize)
        {
            CommandsERP commands = m_datasource.getERPCommands();
            Vector buttoncommands = getCommands("SESSIONBUTTONBAR");
            // Add customize commands
            if (!((Backend)getBackend()).supportsToolbarAndMenuCustomization())
            {
                buttoncommands.addElement(commands.CMD_CUSTOMIZE_COMMANDS);
            }
            buttoncommands.addElement(commands.CMD_CUSTOMIZE_RESET);
            if (((Backend)getBackend()).supportsCDFMove())
            {
                buttoncommands.addElement(commands.CMD_CUSTOMIZE_CDF);
                commands.CMD_CUSTOMIZE_CDF.setInfo("session");
                // The CDF move command is added disabled.
                commands.CMD_CUSTOMIZE_CDF.disable();
            }
            buttoncommands.addElement(commands.CMD_CUSTOMIZE_SAVE);
            buttoncommands.addElement(commands.CMD_CUSTOMIZE_SAVEANDCLOSE);
            commands.CMD_CUSTOMIZE_COMMANDS.setInfo("session");
            commands.CMD_CUSTOMIZE_RESET.setInfo("session");
            commands.CMD_CUSTOMIZE_SAVE.setInfo("session");
            commands.CMD_CUSTOMIZE_SAVEANDCLOSE.setInfo("session");
            // Enable customize commands

            if (!((Backend)getBackend()).supportsToolbarAndMenuCustomization())
            {
                commands.CMD_CUSTOMIZE_COMMANDS.enable();
            }
            commands.CMD_CUSTOMIZE_RESET.enable();
            commands.CMD_CUSTOMIZE_SAVE.enable();
            commands.CMD_CUSTOMIZE_SAVEANDCLOSE.enable();
            // Change the icon
            setTabIconActiveTab("erp/client/icons/tabs/tabs-customize.gif");
        }
        return ds;
    }
    
    
    /**
     * Returns the data source of this form
     */
    public DataSource getDataSource()
    {
        return m_datasource;
    }

    public Session getStartupSession()
    {
        return m_startupSession;
    }

     public boolean isMMTForm()
     {
         return m_startupSession.getMode().equals(SessionMode.MMT_FORM) || m_startupSession.isSatellite();
     }

     public boolean isMMTHeader()
     {
         return m_startupSession.getMode().equals(SessionMode.MMT_FORM);
     }

     public boolean isCompositeController()
     {
       return m_startupSession.isCompositeController();
     }
     
     public boolean isCompositeChild()
     {
       return m_startupSession.isCompositeChild();
     }
     
     public boolean isSatellite()
     {
       return m_startupSession.isSatellite();
     }

     public boolean isBaanIVCombinedSlaveForm()
     {
      // A combined form is a slave when its parent is in the opposite combined mode: top pairs
      // with bottom and bottom with top.
      if (isCombinedBaanIV())
      {
        SessionMode opposite = SessionMode.COMBINED_TOP;
        if (m_startupSession.getMode().equals(SessionMode.COMBINED_TOP))
        {
          opposite = SessionMode.COMBINED_BOTTOM;
        }
        ERPForm parentForm = (ERPForm)getParentForm();
        if (parentForm != null && parentForm.getMode() == opposite)
        {
          return true;
        }
      }
      return false;
    }

     public boolean isCombinedBaanIV()
     {
      return m_startupSession.getMode().equals(SessionMode.COMBINED_TOP) ||
              m_startupSession.getMode().equals(SessionMode.COMBINED_BOTTOM);
    }

     public SessionMode getMode()
     {
        return m_startupSession.getMode();
     }

      public String getModeAsString()
     {
        return m_startupSession.getModeAsString();
     }

    public boolean isModal()
    {
        // State 0 means modal; type 0 is primary, 1 secondary, 2 combined.
        return m_startupSession.getState() == 0;
    }

    public boolean isSecondary()
    {
        return m_startupSession.getType() == 1;
    }

    public boolean isPrimary()
    {
        return m_startupSession.getType() == 0;
    }

    public boolean isCombined()
    {
        return m_startupSession.getType() == 2;
    }
}

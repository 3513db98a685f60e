package com.calravio.erp.client;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.CommandSet;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.FormCommandTypeContainer;
import com.calravio.webtop.client.FormCommandTypeEnum;
import com.calravio.webtop.client.Framework;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

public class ERPForm extends AbstractFormWidget implements MouseWheelListener
{
    
    static final Map<String, String> WEBUI_ERP_MENU_NAME_MAP =
            new HashMap<String, String>();
    
    HashMap<String, FormCommandTypeContainer> commandIdFormCommandMap;
    
    protected final Session m_startupSession;
    
    private boolean m_customize = false;
    private boolean m_hasTabSpecificMenuItems = false;
    private boolean m_hasTabSpecificTabCommands = false;
    private FormCommand[] m_menu;
    private int m_nPrintCommands = 0;
    protected static final FormCommand s_separatorCommand;
    private String m_activeSortCommandID = "";
    private DataSource m_datasource = null;
    private String m_activeTabId;
   
    
    public class FakeCommand extends Command
    {
        protected String m_actionID;
        
        FakeCommand(String a_text, String a_accessKey, String a_actionId)
        {
            super(a_text, a_text, null, new String[]{ a_text}, "", a_text,
                    a_accessKey);
            m_actionID = a_actionId;
        }
        
        public void setAutoExecutable()
        {
            setExecutable(ERPForm.this, "popupCommands", new Object[]{ getId(),
            "" });
        }
    }
    
    public void addCommand(String a_id, Command a_command,
            boolean a_showAsButton, boolean a_showSynchronizedOnMenuBar)
    {
        addCommand(a_id, a_id, a_command, a_showAsButton,
                a_showSynchronizedOnMenuBar);
    }
    
    public FakeCommand addFakeCommand(String a_id, String a_area, String a_text,
            String a_accessKey, String a_actionId,
            boolean a_showButtonInDialogOrZoom, boolean a_showButtonInDetails)
    {
        
        // prefix the action id with "form:"
        if (a_actionId != null && !a_actionId.equals(""))
        {
            a_actionId = "form:" + a_actionId;
        }
        else if (a_text != null && !a_text.equals(""))
        {
            a_actionId = "form:" + a_text;
        }
        else
        {
            a_actionId = a_text;
        }
        
        FakeCommand c = new FakeCommand(a_text, a_accessKey, a_actionId);
        c.enable();
        addCommand(a_id, a_area, c, a_showButtonInDialogOrZoom,
                a_showButtonInDetails);
        
        return c;
    }
    
    public void addCommand(String a_id, String a_area, Command a_command)
    {
        addCommand(a_id, a_area, a_command, true, true);
    }
    
    
    public void addCommand(String a_id, String a_area, Command a_command,
            boolean a_showButtonInDialogOrZoom, boolean a_showButtonInDetails)
    {
        
        if (!commandAllowed(
                a_id,
                a_area,
                a_showButtonInDialogOrZoom,
                a_showButtonInDetails))
        {
            // this command is not allowed for this form context
            return;
        }
        
        // customized forms get no session button bar commands
        if (m_customize && "SESSIONBUTTONBAR".equals(a_id))
        {
            return;
        }
        
        
        if (idOfType(a_id, new String[]{ ":TABSPECIFIC", ":TABPRINT" }))
        {
            m_hasTabSpecificMenuItems = true;
        }
        if (idOfType(a_id, new String[]{ ":TABTOOLBAR" }))
        {
            m_hasTabSpecificTabCommands = true;
        }
        
        Vector commands = getCommands(a_id);
        
        // the same command is added only once
        if (!commands.contains(a_command))
        {
            commands.addElement(a_command);
            a_command.setInfo(a_area);
            
            // keep track of the number of print commands in the ses button bar
            if ("print".equalsIgnoreCase(a_area)
                    && "SESSIONBUTTONBAR".equalsIgnoreCase(a_id))
            {
                m_nPrintCommands++;
            }
        }
    }
    
    public boolean hasTabSpecificMenuItems()
    {
        return m_hasTabSpecificMenuItems;
    }
    
    public String getActiveSortCommandID()
    {
        return m_activeSortCommandID;
    }
    
    public boolean getCustomizeFlag()
    {
        return m_customize;
    }
    
    private boolean commandAllowed(String a_id, String a_area,
            boolean a_showButtonInDialogOrZoom, boolean a_showButtonInDetails)
    {
        if (isSatellite() && "SESSIONBUTTONBAR".equals(a_id))
        {
            return false;
        }
        
        if (isOverview() && "SESSIONBUTTONBAR".equals(a_id))
        {
            // if primary, none allowed!
            if (this.isPrimary())
            {
                return false;
            }
            
            // Corelli and older versions allow all button bar commands
            if (((Backend) getBackend()).isERPVersionCorelliOrOlder())
            {
                return true;
            }
            
            return a_showButtonInDialogOrZoom;
        }
        if (isZoom() && "SESSIONBUTTONBAR".equals(a_id))
        {
            return a_showButtonInDialogOrZoom;
        }
        
        
        if (isDetail())
        {
            if (isCombined() && !isModal())
            {
                // no "std" commands
                return (!"std".equals(a_area));
            }
            else if (this.isPrimary() && !isModal())
            {
                if (!((Backend) getBackend()).isERPVersionGeminiOrLater())
                {
                    // before Gemini, session and session-tab commands are
                    // always allowed
                    if ("session".equals(a_area)
                            || "session-tab".equals(a_area))
                    {
                        return true;
                    }
                }
                return (a_showButtonInDetails || a_showButtonInDialogOrZoom);
            }
            else if (this.isSecondary() && isModal())
            {
                return a_showButtonInDialogOrZoom;
            }
        }
        
        return true;
    }
    
    private boolean idOfType(String a_id, String[] a_idTypes)
    {
        for (int i = 0; i < a_idTypes.length; i++)
        {
            String type = a_idTypes[i];
            if (a_id.indexOf(type) != -1)
            {
                return true;
            }
        }
        
        return false;
    }
    
    public void addSeparator(String a_id)
    {
        Vector commands = getCommands(a_id);
        
        if (commands.size() != 0
                && (commands.elementAt(commands.size() - 1) instanceof Command))
        {
            commands.addElement("separator");
        }
    }
    

    public void setTabMenu(String a_tabId)
    {
    	m_activeTabId = a_tabId;
        if (m_hasTabSpecificMenuItems)
        {
            // SPECIFIC
            getMenuToolBarHandler().removeDynamicMenuItems("SPECIFIC");
            if (((Backend) getBackend()).isERPVersionBaanIV())
            {
                String id = a_tabId + ":TABSPECIFIC";
                getMenuToolBarHandler().addTabSpecificDynamicMenuItems(
                		"SPECIFIC", id);
                getMenuToolBarHandler().addDynamicMenuItems("SPECIFIC");
            }
            else
            {
                // this order puts the menu items for the new tab
                // after the items for the standard tab
                getMenuToolBarHandler().addDynamicMenuItems("SPECIFIC");
                
                String id = a_tabId + ":TABSPECIFIC";
                getMenuToolBarHandler().addTabSpecificDynamicMenuItems(
                		"SPECIFIC", id);
            }
            
            // PRINT
            getMenuToolBarHandler().removeDynamicMenuItems("PRINT");
            
            // this order puts the menu items for the new tab
            // after the items for the standard tab
            getMenuToolBarHandler().addDynamicMenuItems("PRINT");
            
            String printid = a_tabId + ":TABPRINT";
            getMenuToolBarHandler().addTabSpecificDynamicMenuItems("PRINT",
                    printid);
            
            JMenu specificMenu = getMenu("SPECIFIC");
            if (specificMenu != null && specificMenu.getItemCount() > 0
                    && !specificMenu.isEnabled())
            {
                specificMenu.setEnabled(true);
            }
            
            JMenu printMenu = getMenu("PRINT");
            
            if (printMenu != null && printMenu.getItemCount() > 0
                    && !printMenu.isEnabled())
            {
                printMenu.setEnabled(true);
            }
        }
        
        if (m_hasTabSpecificTabCommands)
        {
            // this order puts the tool bar items for the new tab
            // after the items for the standard tab
            updateButtonContainer();
            
            String id = a_tabId + ":TABTOOLBAR";
            addDynamicTabCommands(id);
            getButtonContainer().refresh();
        }
        
        getMenuToolBarHandler().handleTabSpecificElements(
                a_tabId);
    }
    
    
    /**
     * @param a_id -
     *            the real id of the FormCommand we are constructing
     * @param s1 -
     *            the label of the menu, used to construct the resource strings.
     */
    protected FormCommand createFormCommand(String a_id, String s1,
            FormCommand[] children)
    {
        Framework fw = getFramework();
        
        
        FormCommand f = new FormCommand(a_id, fw.getResource(s1 + ".text"),
                fw.getResource(s1 + ".accesskey"),
                fw.getResource(s1 + ".shortcut"), children);
        
        return f;
    }
    
    
    /**
     * @param s1 -
     *            the label of the menu, used to construct the resource strings.
     */
    protected FormCommand createFormCommand(String s1, FormCommand[] children)
    {
        
        Framework fw = getFramework();
        FormCommand f = new FormCommand(fw.getResource(s1 + ".text"),
                fw.getResource(s1 + ".accesskey"),
                fw.getResource(s1 + ".shortcut"), children);
        
        
        return f;
    }
    
    
    
    private boolean menuContainsCommand(String a_commandId)
    {
        return hasMenuItem(a_commandId);
    }
    
    public HashMap<String, FormCommandTypeContainer> getStaticFormCommandMap()
    {
        if (commandIdFormCommandMap == null)
        {
            commandIdFormCommandMap =
                    new HashMap<String, FormCommandTypeContainer>();
            
            for (int i = 0; i < getToolBar().length; i++)
            {
                FormCommandTypeContainer formCommandTypeContainer =
                        new FormCommandTypeContainer(
                        FormCommandTypeEnum.TOOLBAR_FORM_COMMAND,
                        getToolBar()[i]);
                commandIdFormCommandMap.put(getToolBar()[i].getId(),
                        formCommandTypeContainer);
            }
            
            for (int i = 0; i < getRightmostMenuForCommonUI().length; i++)
            {
                FormCommandTypeContainer formCommandTypeContainer =
                        new FormCommandTypeContainer(
                        FormCommandTypeEnum.TOOLBAR_FORM_COMMAND,
                        getRightmostMenuForCommonUI()[i]);
                commandIdFormCommandMap.put(getRightmostMenuForCommonUI()[i]
                        .getId(), formCommandTypeContainer);
            }
            
            for (int i = 0; i < getMenu().length; i++)
            {
                if (getMenu()[i] != null)
                {
                    FormCommandTypeContainer formCommandTypeContainer =
                            new FormCommandTypeContainer(
                            FormCommandTypeEnum.MENU_FORM_COMMAND,
                            getMenu()[i]);
                    
                    String key =
                            WEBUI_ERP_MENU_NAME_MAP.get(getMenu()[i].getId());
                    commandIdFormCommandMap.put(key, formCommandTypeContainer);
                }
            }
        }
        return commandIdFormCommandMap;
    }
    
    public FormCommand[] getMenu()
    {
        if (m_menu != null)
            return m_menu;
        
        m_menu = createMenu();
        
        return m_menu;
    }
    
    private List<KeyStroke> formCommandsKeystrokes(FormCommand[] commands)
    {
        if (commands != null && commands.length > 0)
        {
            List<KeyStroke> accelerators = new ArrayList<KeyStroke>();
            
            for (FormCommand command : commands)
            {
                if (command != null)
                {
                    if (command.getKeyStroke() != null)
                    {
                        accelerators.add(command.getKeyStroke());
                    }
                    if (command.getChildren() != null)
                    {
                        List<KeyStroke> children =
                                formCommandsKeystrokes(command.getChildren());
                        for (KeyStroke child : children)
                        {
                            if (child != null)
                            {
                                accelerators.add(child);
                            }
                        }
                    }
                }
            }
            
            return accelerators;
        }
        else
        {
            return Collections.emptyList();
        }
    }
    
    
    public List<KeyStroke> getAccelerators()
    {
        return formCommandsKeystrokes(getMenu());
    }
    
    
    
    /****************************************************************************
     * CREATE DEFAULT MENU
     ***************************************************************************/
    
    private FormCommand[] createMenu()
    {
        if (isBaanIVCombinedSlaveForm())
        {
            // combined slave sessions have no menu
            return null;
        }
        
        int menuType = m_startupSession.getMenuType();
        if (((Backend) getBackend()).isERPVersionBaanIV())
        {
            if (menuType == 0)
            {
                return null;
            }
            else
            {
                return getMenuBaanIV();
            }
        }
          
        switch (menuType)
        {
            case 0:
                return null;
            case 1:
                
                if (m_startupSession.getParentID() == null)
                {
                    // a combined form has the combined menu
                    return getMenuCombined();
                }
                else
                {
                    if (((Backend) getBackend()).isERPVersionCorelliOrOlder())
                    {
                        return getMenuOverview();
                    }
                    else
                    {
                        return getMenuDetail();
                    }
                }
                
            case 2:
                
                if (((Backend) getBackend()).isERPVersionCorelliOrOlder())
                {
                    return getMenuCombined();
                }
                else
                {
                    return getMenuOverview();
                }
                
            case 3:
                return getMenuCombined();
            case 4:
                return getMenuMMTController();
            case 5:
                return getMenuMMTSatellite();
                
            default:
                return null;
        }
    }
    
    
    public boolean showMenuAndToolbarsOnSeparateRows()
    {
        if (m_startupSession.isSatellite())
        {
            // MMT child toolbar and menu share one row
            return false;
        }
        else
        {
            return true;
        }
        
    }
    
    /**
     * Returns the items for the rightmost position in the menubar, shown as
     * buttons in the toolbar in commonUI mode.
     *
     * @return array of single commands to be shown in rightmost position of
     *         the menubar, or null without a datasource
     */
    public FormCommand[] getRightmostMenuForCommonUI()
    {
        if (m_datasource == null)
        {
            return null;
        }
        CommandsERP commands = m_datasource.getERPCommands();
        List<FormCommand> formList = new ArrayList<FormCommand>();
        
        if (getMenu() == null)
        {
            Vector< Command > toolbarFormCommands =
                    getCommands("SESSIONBUTTONBAR");
            for (Command command : toolbarFormCommands)
            {
                if (command.getId().equals(commands.CMD_ASK_HELPINFO.getId()))
                {
                    formList.add(new FormCommand(command));
                    break;
                }
            }
        }
        else
        {
            formList.add(new FormCommand(commands.CMD_ASK_HELPINFO));
        }
        
        // show settings menu if needed
        ArrayList<FormCommand> personalizeCommands =
                this.getPersonalizeFormCommands();
        if (personalizeCommands != null && personalizeCommands.size() > 0)
            formList.add(createFormCommand("SETTINGS",
                    "CMD_VIEW_CUSTOMIZE",
                    new FormCommand[]{}));
        
        return formList.toArray(new FormCommand[formList.size()]);
    }
    
    /**
     * @return the personalize form commands in this order: personalization,
     *         conditional formatting, automatic refresh, Excel CDF
     */
    private ArrayList<FormCommand> getPersonalizeFormCommands()
    {
        ArrayList<FormCommand> personalizeCommands =
                new ArrayList<FormCommand>();
        if (isPersonalizable())
        {// allowed form type
            CommandsERP commands = m_datasource.getERPCommands();
            if (m_customize || !isCustomizable())
            {// inner customization form, or not customizable
                return null;
            }
            FormCommand conditionalFormattingCommand = null;
            switch (m_startupSession.getMenuType())
            {
                case 0:
                    break;
                case 1:
                    if (m_startupSession.getParentID() == null)
                    {// primary/combined overview
                        conditionalFormattingCommand =
                                getMenuFormatConditions("ERP_OVERVIEW_MENU[2].menu[3]");
                    }
                    else
                    {// detail below a primary
                        conditionalFormattingCommand =
                                getMenuFormatConditions("ERP_DETAIL_MENU[1].menu[2]");
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    conditionalFormattingCommand =
                            getMenuFormatConditions("ERP_OVERVIEW_MENU[2].menu[3]");
                    break;
                case 5:
                    conditionalFormattingCommand =
                            getMenuFormatConditions("ERP_MMT_CHILD_MENU[1].menu[2]");
                    break;
                default:
                    return null;
            }
            if (((Backend) getBackend()).getCufiAuthByUser() &&
                    ((Backend) getBackend()).supportsToolbarAndMenuCustomization())
            {
                personalizeCommands.add(new FormCommand(
                        commands.CMD_VIEW_CUSTOMIZE));
            }
            if (conditionalFormattingCommand != null)
            {
                personalizeCommands.add(conditionalFormattingCommand);
            }
            if (commands.CMD_VIEW_REFRESH_RATE.isEnabled())
            {
                personalizeCommands.add(new FormCommand(
                        commands.CMD_VIEW_REFRESH_RATE));
            }
            if (commands.CMD_VIEW_CDF.isVisible() &&
                    ((Backend) getBackend()).getCdfAuthByUser())
            {
                personalizeCommands
                .add(new FormCommand(commands.CMD_VIEW_CDF));
            }
        }
        
        return personalizeCommands;
    }
    
    
    /**
     * This method provides the results to be displayed on the drop down area of the split buttons.
     * It provides the list of FormCommand that should be shown for the split button and which one
     * should be executed when the user clicks directly on the button/image
     *
     * @param commandId id of the command that has the split button, commonUI mode
     *            only
     */
    CommandSet getSplitButtonCommandSets(String commandId)
    {
        CommandSet result = new CommandSet();
        
        if (m_datasource == null)
        {
            return null;
        }
        
        CommandsERP commands = m_datasource.getERPCommands();
        // the main button command and its default command to be executed when the button
        // is clicked directly (not the split)!!
        
        if ("SETTINGS".equals(commandId))
        {
            result.setCommands(this.getPersonalizeFormCommands());
            
        }
        else if (commands.CMD_FILE_SAVE.getId().equals(commandId))
        { // save button
            result.setDefaultCommand(new FormCommand(commands.CMD_FILE_SAVE));
            result.addCommands(new FormCommand[]{
                new FormCommand(commands.CMD_FILE_SAVE),
                new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
                new FormCommand(commands.CMD_DOA_REVERTTOAPPROVED),
                new FormCommand(commands.CMD_FILE_CLOSE) });
            
        }
        else if (commands.CMD_FILE_NEW.getId().equals(commandId))
        { // new button
            result.setDefaultCommand(new FormCommand(commands.CMD_FILE_NEW));
            result.addCommands(new FormCommand[]{
                new FormCommand(commands.CMD_FILE_NEW),
                new FormCommand(commands.CMD_EDIT_DUPLICATE) });
        }
        else if (commands.HELP_CURRENTSESSION.getId().equals(commandId))
        { // help button
            result.setDefaultCommand(new FormCommand(
                    commands.HELP_CURRENTSESSION));
            result.addCommands(new FormCommand[]{
                new FormCommand(commands.HELP_CURRENTSESSION),
                new FormCommand(commands.HELP_ABOUTBAAN) });
        }
        else if (commands.CMD_EXPORT_DEFAULT.getId().equals(commandId))
        { // export default command
            result.setDefaultCommand(new FormCommand(
                    commands.CMD_EXPORT_DEFAULT));
            result.addCommands(new FormCommand[]{
                new FormCommand(commands.CMD_EXPORT_QUICK),
                new FormCommand(commands.CMD_EXPORT_ADVANCED),
                new FormCommand(commands.CMD_EXPORT_SELFIELDS),
                new FormCommand(commands.CMD_EXPORT_SETTINGS) });
        }
        else
        {
            return null;
        }
        
        return result;
    }
    
   
    private FormCommand getNCRSCommand(CommandsERP commands)
    {
        if (m_startupSession.supportsNCRS())
        {
            return new FormCommand(commands.CMD_EDIT_SELECTALL);
        }
        return new FormCommand(commands.CMD_EDIT_DELETE_RANGE);
    }
    
    private FormCommand[] getMenuBaanIV()
    {
        CommandsERP commands = m_datasource.getERPCommands();
        FormCommand filter;
        if (m_datasource.getGrids().size() > 0)
        {
            // We only show grid filter for sessions with grids.
            filter =
                    createFormCommand("FILTER",
                    "ERP_OVERVIEW_MENU[2].menu[2]",
                    new FormCommand[]{
                new FormCommand(commands.CMD_VIEW_FILTER),
                s_separatorCommand,
                new FormCommand(commands.CMD_FILTER_CLEAR),
                new FormCommand(commands.CMD_VIEW_GRIDFILTER, 2),
                new FormCommand(getToggleDirectFilterCommand(), 2) });
        }
        else
        {
            filter = new FormCommand(commands.CMD_VIEW_FILTER);
        }
        
        FormCommand[] all =
        { createFormCommand(
                "ERP_OVERVIEW_MENU[0]",
                new FormCommand[]
                        {
            new FormCommand(commands.CMD_FILE_NEW),
            new FormCommand(commands.CMD_FILE_OPEN),
            new FormCommand(commands.CMD_FILE_OPEN_READONLY),
            s_separatorCommand,
            new FormCommand(commands.CMD_FILE_SAVE),
            new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
            new FormCommand(commands.CMD_FILE_REVERT),
            s_separatorCommand,
            createFormCommand("PRINT",
                    "ERP_OVERVIEW_MENU[0].menu[8]",
                    new FormCommand[]{}),
                    
                    s_separatorCommand,
                    createFormCommand("SENDTO",
                            "ERP_OVERVIEW_MENU[0].menu[9]",
                            new FormCommand[]{}),
                            s_separatorCommand,
                            new FormCommand(commands.CMD_FILE_CLOSE)
                        }),
                        
                        createFormCommand(
                                "ERP_OVERVIEW_MENU[1]",
                                new FormCommand[]
                                        {
              new FormCommand(commands.CMD_EDIT_FIND),
              s_separatorCommand,
              new FormCommand(commands.CMD_EDIT_DUPLICATE),
              new FormCommand(commands.CMD_EDIT_COPY_TO_CLIPBOARD),
              new FormCommand(commands.CMD_EDIT_DELETE),
              getNCRSCommand(commands),
              s_separatorCommand,
              new FormCommand(commands.CMD_EDIT_ATTACHMENTS),
              new FormCommand(commands.CMD_EDIT_TEXT)
                                        }), addWorkflowCommand(),
                                        
                                        createFormCommand(
                                                "VIEW",
                                                "ERP_OVERVIEW_MENU[2]",
                                                new FormCommand[]
                                                        {
              createFormCommand("SORT",
                      "ERP_OVERVIEW_MENU[2].menu[0]",
                      new FormCommand[]{}),
                      new FormCommand(commands.CMD_VIEW_FIRST),
                      new FormCommand(commands.CMD_VIEW_PREVIOUS),
                      new FormCommand(commands.CMD_VIEW_NEXT),
                      new FormCommand(commands.CMD_VIEW_LAST),
                      s_separatorCommand,
                      filter,
                      s_separatorCommand,
                      new FormCommand(commands.CMD_VIEW_REFRESH),
                      new FormCommand(commands.CMD_VIEW_REFRESH_RATE),
                      s_separatorCommand,
                      getCustomizeMenu(0),
                      getCustomizeMenu(1),
                      getCustomizeMenu(2),
                      getCustomizeMenu(3),
                      getCustomizeMenu(4)
                                                        }),
                                                        
                                                        createFormCommand(
                                                                "ERP_OVERVIEW_MENU[3]",
                                                                new FormCommand[]
                                                                        {
              new FormCommand(commands.CMD_GROUP_NEW),
              new FormCommand(commands.CMD_GROUP_DUPLICATE),
              s_separatorCommand,
              new FormCommand(commands.CMD_GROUP_FIRST),
              new FormCommand(commands.CMD_GROUP_PREVIOUS),
              new FormCommand(commands.CMD_GROUP_NEXT),
              new FormCommand(commands.CMD_GROUP_LAST)
                                                                        }),
                                                                        
                                                                        createFormCommand(
                                                                                "ERP_OVERVIEW_MENU[4]",
                                                                                new FormCommand[]
                                                                                        {
              new FormCommand(commands.CMD_TOOLS_CALENDAR),
              s_separatorCommand,
              new FormCommand(commands.CMD_TOOLS_MAKE_JOB)
                                                                                        }),
                                                                                        
                                                                                        // this menu must exist always because of
                                                                                        // tab specific commands
                                                                                        // which may be added/removed with
                                                                                        // setTabMenu()
                                                                                        createFormCommand(
                                                                                                "SPECIFIC",
                                                                                                "ERP_OVERVIEW_MENU[5]",
                                                                                                new FormCommand[]{}),
                                                                                                
                                                                                                createFormCommand(
                                                                                                        "ERP_OVERVIEW_MENU[6]",
                                                                                                        new FormCommand[]
                                                                                                                {
              new FormCommand(commands.CMD_WINDOW_SAVE_DEFAULTS),
              new FormCommand(commands.CMD_WINDOW_GET_DEFAULTS),
              s_separatorCommand,
              new FormCommand(commands.CMD_WINDOW_SWITCH)
                                                                                                                }),
                                                                                                                
                                                                                                                createFormCommand(
                                                                                                                        "ERP_OVERVIEW_MENU[7]",
                                                                                                                        new FormCommand[]
                                                                                                                                {
              new FormCommand(commands.HELP_CURRENTSESSION),
              new FormCommand(commands.HELP_ABOUTBAAN)
                                                                                                                                })
        };
        
        m_menu = all;
        
        return m_menu;
    }
}

package com.calravio.erp.client;

import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

public class ERPForm extends AbstractFormWidget implements MouseWheelListener
{
	protected final Session m_startupSession;

	private FormCommand m_menu[];

    protected static final FormCommand s_separatorCommand;

    private DataSource m_datasource = null;

	
	/**
	 * Builds the menu for detail screens, stores it in m_menu and returns the same array.
	 */
	private FormCommand[] getMenuDetail()
	{
        // The detail menu has no Edit or Window menu; File carries Duplicate and Attachments
        // itself.
        CommandsERP commands = (CommandsERP) m_datasource.getERPCommands();
        final FormCommand commandsDetail[] =
        {
            createFormCommand("ERP_DETAIL_MENU[0]", new FormCommand[]
               {
                    new FormCommand(commands.CMD_FILE_NEW),
                        s_separatorCommand,
                    new FormCommand(commands.CMD_FILE_SAVE),
                    new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
                    new FormCommand(commands.CMD_FILE_REVERT),
                        s_separatorCommand,
                    new FormCommand(commands.CMD_EDIT_DUPLICATE),
                    (FormCommand)createFormCommand("PRINT", "ERP_DETAIL_MENU[0].menu[7]",new FormCommand[0]),
                    (FormCommand)createFormCommand("TEXT", "ERP_DETAIL_MENU[0].menu[8]",new FormCommand[0]),
                    new FormCommand(commands.CMD_EDIT_ATTACHMENTS),
                        s_separatorCommand,
                    new FormCommand(commands.CMD_FILE_CLOSE)
               }),
           createFormCommand("ERP_DETAIL_MENU[1]", new FormCommand[]
               {
                    new FormCommand(commands.CMD_VIEW_REFRESH),
                    new FormCommand(commands.CMD_VIEW_REFRESH_RATE),
                        s_separatorCommand,
                    getMenuFormatConditions("ERP_DETAIL_MENU[1].menu[2]"),
                        s_separatorCommand,
                    getCustomizeMenu(0),getCustomizeMenu(1),getCustomizeMenu(2),getCustomizeMenu(3),getCustomizeMenu(4)
               }),
           addWorkflowCommand(),              
           createFormCommand("ERP_DETAIL_MENU[2]", new FormCommand[]
               {
                    new FormCommand(commands.CMD_TOOLS_ROTATE_CURRENCY)
               }),
           (FormCommand) createFormCommand("SPECIFIC","ERP_DETAIL_MENU[3]",new FormCommand[0]),
           createFormCommand("ERP_DETAIL_MENU[4]", new FormCommand[]
                {
                     new FormCommand(commands.HELP_CURRENTSESSION),
                     new FormCommand(commands.HELP_ABOUTBAAN),
                })
        };

        // Each menu builder overwrites m_menu, so the last builder called decides the stored menu.
        m_menu = commandsDetail;
        return m_menu;    
	}
	
    
    /**
     * Adds a command for accessing workflow functionality.
     * <p>
     * This command is only added when the workflow is controlling the ERP session.
     * 
     * @return the command used to access workflow functionality, or null
     */
    private FormCommand addWorkflowCommand()
    {
		// Returns null when there is no startup session or it is not workflow controlled, so every
		// menu array that calls this can hold a null at that slot.
		if(m_startupSession != null && m_startupSession.getWorkflowControlled())
		{
           CommandsERP commands = (CommandsERP) m_datasource.getERPCommands();
                                
           FormCommand workflowCommand = createFormCommand("WORKFLOW","WORKFLOW",new FormCommand[]
           {
              new FormCommand(commands.WORKFLOW_CANCEL),
           });

           return workflowCommand;
        }

       return null;
    }     
    
    /**
     * Create a sub menu for the format condition commands.
     */
    private FormCommand getMenuFormatConditions(String menuLabel)
	{
    	FormCommand returnCommand;

		// The submenu appears only when the backend supports format conditions and the user is
		// authorized; otherwise null is returned and the View menu gets a null slot.
		if(((Backend) getBackend()).supportsFuf() && ((Backend) getBackend()).getCufiAuthByUser())
		{
	        CommandsERP commands = (CommandsERP) m_datasource.getERPCommands();
            List<FormCommand> childCommands = new ArrayList<FormCommand>();

            // A null list still yields a submenu holding just the separator and the edit command.
            List<Session.FormatCondition> formatConditionList = m_startupSession.getFormatConditions();
            if(formatConditionList != null)
            {
            	for (Session.FormatCondition formatCondition : formatConditionList)
                {
                	// The id is "fuf.statechange." plus the condition id, so a condition with id
                	// 12 gets "fuf.statechange.12"; conditions with the same id therefore produce
                	// the same command id.
                	String id = "fuf.statechange." + formatCondition.getId();
                	// The level is appended in brackets, so description "Overdue" at level 2 shows
                	// as "Overdue (2)".
                	String label = formatCondition.getDescription() + " (" + formatCondition.getLevel() + ")";
                	Command command = m_datasource.createCommand(id, new String[] { label} , "",true,"","");
                	
                    // set the user objects needed for identifying the condition
                	command.addUserObject("level", formatCondition.getLevel());
                	command.addUserObject("description", formatCondition.getDescription());
                	
                	if(formatCondition.isActive())
                	{
						// State 7 is the value passed to setState for an active condition;
						// inactive conditions keep whatever state createCommand gave them.
						final short state = 7;
						command.setState(state);
                	}
                	
                	// The second argument 2 matches the one used for the toggle entries in the
                	// filter submenu, so each format condition is built like the other toggle
                	// items.
                	FormCommand formCommand = new FormCommand(command, 2);
                	childCommands.add(formCommand);
                }
            }
            
            // The separator and edit entry are always appended, even when no conditions exist, so
            // the submenu never ends up empty.
            childCommands.add(s_separatorCommand);
            childCommands.add(new FormCommand(commands.CMD_FUF_EDIT));
            
            returnCommand = createFormCommand("FUF", menuLabel, childCommands.toArray(new FormCommand[childCommands.size()]));
		}
		else
		{
			returnCommand = null;
		}
		
		return returnCommand;
	}
    
    /**
     * Add 'Export to Excel' commands to the given list, for the menu.
     * @param commandList the commandList for adding them.
     */
    private void addExcelCommands(List<FormCommand> commandList)
    {
        // Menu callers go through this overload, so they always get the export submenu rather than
        // the single toolbar command.
        addExcelCommands(commandList, false);
    }
    
    /**
     * Add 'Export to Excel' commands to the given list.
     * @param commandList the commandList for adding them.
     * @param isForToolbar for the toolbar.
     */
    private void addExcelCommands(List<FormCommand> commandList, boolean isForToolbar)
    {
        // Nothing is added when the form has no grids, so forms without a grid never show export
        // entries.
        if (m_datasource.getGrids().size() > 0)
        {
            CommandsERP commands = (CommandsERP) m_datasource.getERPCommands();
            // The old copy command takes priority; the new export entries are offered only when
            // the old one is unsupported and the webtop is not in common UI.
            if (((Backend) getBackend()).supportsOldCopyToExcel())
            {
                commandList.add(new FormCommand(commands.CMD_EDIT_COPY_TO_EXCEL));
            }
            else if (((Backend) getBackend()).supportsNewCopyToExcel() && !getFramework().getWebtop().inCommonUI())
            // The toolbar gets just the default command.
            // The menu gets a submenu with the export items.
            {
                // The separator is added only in the new export branch, just before the export
                // entries, so no separator is added when nothing follows it.
                commandList.add(s_separatorCommand);
                if (isForToolbar)
                {
                    commandList.add(new FormCommand(commands.CMD_EXPORT_DEFAULT));
                }
                else
                {
                    commandList.add(createFormCommand("Export", "CMD_EXPORT_DEFAULT", new FormCommand[]
                    {
                        new FormCommand(commands.CMD_EXPORT_QUICK),
                        new FormCommand(commands.CMD_EXPORT_ADVANCED),
                        new FormCommand(commands.CMD_EXPORT_SELFIELDS),
                        new FormCommand(commands.CMD_EXPORT_SETTINGS),
                    }));
                }
            }
        }
    }

    /**
     * Generate the Filter submenu. 
     * @return FormCommand for the filter menu.
     */
    private FormCommand getMenuFilter()
    {
        CommandsERP commands = (CommandsERP) m_datasource.getERPCommands();
        FormCommand filter = createFormCommand("FILTER", "ERP_OVERVIEW_MENU[2].menu[2]", new FormCommand[]
        {
         new FormCommand(commands.CMD_VIEW_FILTER),
         new FormCommand(commands.CMD_FILTER_SAVE),
         s_separatorCommand,
         new FormCommand(commands.CMD_FILTER_CLEAR, 2),
         s_separatorCommand,
         new FormCommand(commands.CMD_VIEW_GRIDFILTER, 2),
         new FormCommand(getToggleDirectFilterCommand(),2),
         new FormCommand(getToggleMatchCaseCommand(),2),
        });
        return filter;
    }

    /**
     * Return an item for customizing menu.
     * @param index: 0=Customize, 1=Customize toolbar, 2=Customize menu, 3=Configurable Data Fields separator, 4=Configurable Data Fields
     * @return FormCommand.
     */
    private FormCommand getCustomizeMenu(int index)
    {
        CommandsERP commands = (CommandsERP) m_datasource.getERPCommands();

        // Toolbar and menu
        if (((Backend) getBackend()).supportsToolbarAndMenuCustomization())
        {
            // Without toolbar and menu customization, indexes 1 and 2 return null right away; with
            // it, indexes 1 and 2 return their commands; both branches return for 0, and indexes 3
            // and 4 fall through to the data field check.
            switch(index)
            {
                case 0: return new FormCommand(commands.CMD_VIEW_CUSTOMIZE);           // Customize
                case 1: return new FormCommand(commands.CMD_VIEW_CUSTOMIZE_TOOLBAR);   // Customize toolbar
                case 2: return new FormCommand(commands.CMD_VIEW_CUSTOMIZE_MENU);      // Customize menu
            }
        }
        else
        {
            switch(index)
            {
                case 0: return new FormCommand(commands.CMD_VIEW_CUSTOMIZE);           // Customize
                case 1: return null;
                case 2: return null;
            }
        }

        // Configurable Data Fields
        if (commands.CMD_VIEW_CDF.isVisible())
        {
            switch(index)
            {
                case 3: return s_separatorCommand;
                case 4: return new FormCommand(commands.CMD_VIEW_CDF);
            }
        }

        // Any index outside 0 to 4, or a data field index while the command is hidden, ends here
        // as null.
        return null;
    }

    /**
     * This method will generate the menu for screens that have no detail page - aka "Overview".
     */
    private FormCommand[] getMenuOverview()
    {
        CommandsERP commands = (CommandsERP) m_datasource.getERPCommands();

        // Build filter submenu.
        FormCommand filter;
        // Without easy filter the plain filter command takes the submenu's place in the View menu.
        if (((Backend) getBackend()).isEasyFilterLinked())
        {
            filter = getMenuFilter(); 
        }
        else
        {
            filter = new FormCommand(commands.CMD_VIEW_FILTER);
        }
        
        List<FormCommand> editCommands = new ArrayList<FormCommand>();
        editCommands.add(new FormCommand(commands.CMD_EDIT_FIND));
        editCommands.add(s_separatorCommand);
        editCommands.add(new FormCommand(commands.CMD_EDIT_DUPLICATE));
        editCommands.add(new FormCommand(commands.CMD_EDIT_COPY_TO_CLIPBOARD));
        editCommands.add(new FormCommand(commands.CMD_EDIT_DELETE));
        editCommands.add(getNCRSCommand(commands));
        editCommands.add(s_separatorCommand);
        editCommands.add((FormCommand)createFormCommand("TEXT", "ERP_OVERVIEW_MENU[1].menu[5]",new FormCommand[0]));
        editCommands.add(new FormCommand(commands.CMD_EDIT_ATTACHMENTS));
        // Export entries go last, after Attachments, so the Edit menu order stays fixed whether or
        // not they are added.
        addExcelCommands(editCommands);
        
        final FormCommand commandsOverview[] =
        {
            createFormCommand("ERP_OVERVIEW_MENU[0]", new FormCommand[]
            {
                 new FormCommand(commands.CMD_FILE_NEW),
                 new FormCommand(commands.CMD_FILE_OPEN),
                 new FormCommand(commands.CMD_FILE_OPEN_READONLY),
                     s_separatorCommand,
                 new FormCommand(commands.CMD_FILE_SAVE),
                 new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
                 new FormCommand(commands.CMD_FILE_REVERT),
                     s_separatorCommand,
                 (FormCommand)createFormCommand("PRINT", "ERP_OVERVIEW_MENU[0].menu[8]",new FormCommand[0]),
                     s_separatorCommand,
                 (FormCommand)createFormCommand("SENDTO", "ERP_OVERVIEW_MENU[0].menu[9]",getSendToCommands()),
                     s_separatorCommand,
                 new FormCommand(commands.CMD_FILE_CLOSE)
            }),
            (FormCommand)createFormCommand("ERP_OVERVIEW_MENU[1]",editCommands.toArray(new FormCommand[editCommands.size()])),
            
            addWorkflowCommand(),
            
            createFormCommand("VIEW", "ERP_OVERVIEW_MENU[2]", new FormCommand[]
            {
                 (FormCommand)createFormCommand("SORT", "ERP_OVERVIEW_MENU[2].menu[0]", new FormCommand[0]),
                 new FormCommand(commands.CMD_VIEW_FIRST),
                 new FormCommand(commands.CMD_VIEW_PREVIOUS),
                 new FormCommand(commands.CMD_VIEW_NEXT),
                 new FormCommand(commands.CMD_VIEW_LAST),
                 s_separatorCommand,
                 filter,   
                 getMenuFormatConditions("ERP_OVERVIEW_MENU[2].menu[3]"),
                 s_separatorCommand,
                 new FormCommand(commands.CMD_VIEW_REFRESH),
                 new FormCommand(commands.CMD_VIEW_REFRESH_RATE),
                     s_separatorCommand,
                 getCustomizeMenu(0),getCustomizeMenu(1),getCustomizeMenu(2),getCustomizeMenu(3),getCustomizeMenu(4)
            }),
           createFormCommand("ERP_OVERVIEW_MENU[4]", new FormCommand[]
            {
                 new FormCommand(commands.CMD_TOOLS_CALENDAR),
                 s_separatorCommand,
                 new FormCommand(commands.CMD_TOOLS_ROTATE_CURRENCY)
            }),            
            (FormCommand)createFormCommand("SPECIFIC", "ERP_OVERVIEW_MENU[5]",new FormCommand[0]),          
            createFormCommand("ERP_OVERVIEW_MENU[6]", new FormCommand[]
            {
                 new FormCommand(commands.CMD_WINDOW_SAVE_DEFAULTS),
                 new FormCommand(commands.CMD_WINDOW_GET_DEFAULTS),
                     s_separatorCommand,
                 new FormCommand(commands.CMD_WINDOW_SWITCH)
            }),
            createFormCommand("ERP_OVERVIEW_MENU[7]", new FormCommand[]
            {
                 new FormCommand(commands.HELP_CURRENTSESSION),
                 new FormCommand(commands.HELP_ABOUTBAAN),
            })
        };

        // Newer versions leave out the window menu.
        final FormCommand commandsOverviewCorelli[] = 
        {
                commandsOverview[0],
                commandsOverview[1],
                commandsOverview[2],
                commandsOverview[3],
                commandsOverview[4],
                commandsOverview[5],
                commandsOverview[7]
        };
        
        // Despite the name, the true branch keeps the full array with the Window menu
        // (ERP_OVERVIEW_MENU[6]); only versions newer than Corelli get the seven-entry array that
        // skips index 6.
        if (((Backend) getBackend()).isERPVersionCorelliOrOlder())
        {
            m_menu = commandsOverview;
        }
        else
        {
            m_menu = commandsOverviewCorelli;
        }
        return m_menu;    
    
    }

    /**
     * Builds the menu for screens that have both an overview and groups; it matches the overview
     * menu plus a Group menu before Tools.
     */
    private FormCommand[] getMenuCombined()
    {
        CommandsERP commands = (CommandsERP) m_datasource.getERPCommands();

        //build filter submenu.
        FormCommand filter;
        if(((Backend) getBackend()).isEasyFilterLinked())
        {
            filter = getMenuFilter();            
        }
        else
        {
            filter = new FormCommand(commands.CMD_VIEW_FILTER);
        }
        
        List<FormCommand> editCommands = new ArrayList<FormCommand>();
        editCommands.add(new FormCommand(commands.CMD_EDIT_FIND));
        editCommands.add(s_separatorCommand);
        editCommands.add(new FormCommand(commands.CMD_EDIT_DUPLICATE));
        editCommands.add(new FormCommand(commands.CMD_EDIT_COPY_TO_CLIPBOARD));
        editCommands.add(new FormCommand(commands.CMD_EDIT_DELETE));
        editCommands.add(getNCRSCommand(commands));
        editCommands.add(s_separatorCommand);
        editCommands.add((FormCommand)createFormCommand("TEXT", "ERP_OVERVIEW_MENU[1].menu[5]",new FormCommand[0]));
        editCommands.add(new FormCommand(commands.CMD_EDIT_ATTACHMENTS));
        addExcelCommands(editCommands);        

        final FormCommand commandsCombined[] =
        {
            createFormCommand("ERP_OVERVIEW_MENU[0]", new FormCommand[]
            {
                 new FormCommand(commands.CMD_FILE_NEW),
                 new FormCommand(commands.CMD_FILE_OPEN),
                 new FormCommand(commands.CMD_FILE_OPEN_READONLY),
                     s_separatorCommand,
                 new FormCommand(commands.CMD_FILE_SAVE),
                 new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
                 new FormCommand(commands.CMD_FILE_REVERT),
                     s_separatorCommand,
                 (FormCommand)createFormCommand("PRINT", "ERP_OVERVIEW_MENU[0].menu[8]",new FormCommand[0]),
                     s_separatorCommand,
                 (FormCommand)createFormCommand("SENDTO", "ERP_OVERVIEW_MENU[0].menu[9]",getSendToCommands()),
                     s_separatorCommand,
                 new FormCommand(commands.CMD_FILE_CLOSE)
            }),
            (FormCommand)createFormCommand("ERP_OVERVIEW_MENU[1]",editCommands.toArray(new FormCommand[editCommands.size()])),
            
            addWorkflowCommand(),
            
            createFormCommand("VIEW", "ERP_OVERVIEW_MENU[2]", new FormCommand[]
            {
                 (FormCommand)createFormCommand("SORT", "ERP_OVERVIEW_MENU[2].menu[0]", new FormCommand[0]),
                 new FormCommand(commands.CMD_VIEW_FIRST),
                 new FormCommand(commands.CMD_VIEW_PREVIOUS),
                 new FormCommand(commands.CMD_VIEW_NEXT),
                 new FormCommand(commands.CMD_VIEW_LAST),
                     s_separatorCommand,
                 filter,
                 getMenuFormatConditions("ERP_OVERVIEW_MENU[2].menu[3]"),
                 s_separatorCommand,
                 new FormCommand(commands.CMD_VIEW_REFRESH),
                 new FormCommand(commands.CMD_VIEW_REFRESH_RATE),
                     s_separatorCommand,
                 getCustomizeMenu(0),getCustomizeMenu(1),getCustomizeMenu(2),getCustomizeMenu(3),getCustomizeMenu(4)
            }),
            createFormCommand("ERP_OVERVIEW_MENU[3]", new FormCommand[]
            {
                 new FormCommand(commands.CMD_GROUP_NEW),
                 new FormCommand(commands.CMD_GROUP_DUPLICATE),
                     s_separatorCommand,
                 new FormCommand(commands.CMD_GROUP_FIRST),
                 new FormCommand(commands.CMD_GROUP_PREVIOUS),
                 new FormCommand(commands.CMD_GROUP_NEXT),
                 new FormCommand(commands.CMD_GROUP_LAST),
            }),
        
           createFormCommand("ERP_OVERVIEW_MENU[4]", new FormCommand[]
            {
                 new FormCommand(commands.CMD_TOOLS_CALENDAR),
                 s_separatorCommand,
                 new FormCommand(commands.CMD_TOOLS_ROTATE_CURRENCY)
            }),            
            (FormCommand)createFormCommand("SPECIFIC", "ERP_OVERVIEW_MENU[5]",new FormCommand[0]),
            createFormCommand("ERP_OVERVIEW_MENU[6]", new FormCommand[]
            {
                 new FormCommand(commands.CMD_WINDOW_SAVE_DEFAULTS),
                 new FormCommand(commands.CMD_WINDOW_GET_DEFAULTS),
                     s_separatorCommand,
                 new FormCommand(commands.CMD_WINDOW_SWITCH)
            }),
            createFormCommand("ERP_OVERVIEW_MENU[7]", new FormCommand[]
            {
                 new FormCommand(commands.HELP_CURRENTSESSION),
                 new FormCommand(commands.HELP_ABOUTBAAN),
            })
        };

        // Newer versions leave out the window menu.
        final FormCommand commandsCombinedCorelli[] = 
        {
                commandsCombined[0],
                commandsCombined[1],
                commandsCombined[2],
                commandsCombined[3],
                commandsCombined[4],
                commandsCombined[5],
                commandsCombined[6],
                commandsCombined[8]
        };

        // The true branch keeps all nine entries, Window menu included; newer versions get the
        // eight-entry copy that skips index 7 (ERP_OVERVIEW_MENU[6]), so the Help menu moves from
        // index 8 to index 7.
        if (((Backend) getBackend()).isERPVersionCorelliOrOlder())
        {
            m_menu = commandsCombined;
        }
        else
        {
            m_menu = commandsCombinedCorelli;
        }
        return m_menu;    
    }
    
    /**
     * Builds the fixed menu for the MMT controller; it has no Window menu for any ERP version and
     * uses its own reduced filter submenu.
     */
    private FormCommand[] getMenuMMTController()
    {
    	FormCommand commandsHardcoded[];
    	
    	// Hiding the data field command here makes getCustomizeMenu return null for indexes 3 and
    	// 4 in this menu; the command object is shared, so it stays hidden afterwards.
    	CommandsERP commands = (CommandsERP) m_datasource.getERPCommands();
    	// Hide the configurable data fields for MMT
    	commands.CMD_VIEW_CDF.hide();

        // build filter submenu.  This is different from general filter menu.
    	FormCommand filter = getMenuMMTControllerFilter(commands);
    	
    	commandsHardcoded = new FormCommand[] {
    			
    			//The File menu
    			(FormCommand)createFormCommand("MMTFILE", "ERP_OVERVIEW_MENU[0]",new FormCommand[]
    		         { new FormCommand(commands.CMD_FILE_NEW),
    		           new FormCommand(commands.CMD_FILE_OPEN),
    		           s_separatorCommand,
    		           new FormCommand(commands.CMD_FILE_SAVE),
    	               new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
    		           new FormCommand(commands.CMD_FILE_REVERT),
    		           s_separatorCommand,
    		           (FormCommand)createFormCommand("PRINT", "ERP_OVERVIEW_MENU[0].menu[8]",new FormCommand[0]), //Print submenu
    		           s_separatorCommand,
    		           (FormCommand)createFormCommand("SENDTO", "ERP_OVERVIEW_MENU[0].menu[9]", new FormCommand[0]), //Send To submenu
    			       s_separatorCommand,
    		           new FormCommand(commands.CMD_FILE_CLOSE)
    		        }),
    		        

                //The Edit menu
                (FormCommand)createFormCommand("MMTEDIT", "ERP_OVERVIEW_MENU[1]", new FormCommand[] 
                 {
                     new FormCommand(commands.CMD_EDIT_FIND),
                     s_separatorCommand,
                     new FormCommand(commands.CMD_EDIT_DUPLICATE),
                     new FormCommand(commands.CMD_EDIT_DELETE),
                     s_separatorCommand,
                     (FormCommand)createFormCommand("TEXT", "ERP_OVERVIEW_MENU[1].menu[6]",new FormCommand[0]), //Text submenu
                     new FormCommand(commands.CMD_EDIT_ATTACHMENTS),  // View Attachments
                 }),
                
    			addWorkflowCommand(),
                
               //The View menu
               createFormCommand("ERP_OVERVIEW_MENU[2]", new FormCommand[]
                {
                     (FormCommand)createFormCommand("SORT", "ERP_OVERVIEW_MENU[2].menu[0]",new FormCommand[0]),
                     new FormCommand(commands.CMD_VIEW_FIRST),
                     new FormCommand(commands.CMD_VIEW_PREVIOUS),
                     new FormCommand(commands.CMD_VIEW_NEXT),
                     new FormCommand(commands.CMD_VIEW_LAST),
                         s_separatorCommand,
                     filter,
                     getMenuFormatConditions("ERP_OVERVIEW_MENU[2].menu[3]"),
                         s_separatorCommand,
                     new FormCommand(commands.CMD_VIEW_REFRESH),
                      s_separatorCommand,
                      getCustomizeMenu(0),getCustomizeMenu(1),getCustomizeMenu(2),getCustomizeMenu(3),getCustomizeMenu(4)
                 }),
                 
                 createFormCommand("ERP_OVERVIEW_MENU[4]", new FormCommand[]
                 {
                      new FormCommand(commands.CMD_TOOLS_ROTATE_CURRENCY)
                 }),                            
                 (FormCommand)createFormCommand("SPECIFIC", "ERP_OVERVIEW_MENU[5]",new FormCommand[0]),          

                 createFormCommand("ERP_OVERVIEW_MENU[7]", new FormCommand[] //Help
                 {
                      new FormCommand(commands.HELP_CURRENTSESSION),
                      new FormCommand(commands.HELP_ABOUTBAAN),
                 })
              };
    	
        m_menu = commandsHardcoded;
        return m_menu;    

    }
    
    /**
     * Returns a reduced filter submenu for MMT, with only view and clear, when easy filter is
     * linked; otherwise it returns the plain filter command.
     */
    private FormCommand getMenuMMTControllerFilter(CommandsERP commands)
    {
    	FormCommand filter = null;
        if (((Backend) getBackend()).isEasyFilterLinked())
        {
            filter = createFormCommand("FILTER", "ERP_OVERVIEW_MENU[2].menu[2]", new FormCommand[]
            {
             new FormCommand(commands.CMD_VIEW_FILTER),
             s_separatorCommand,
             new FormCommand(commands.CMD_FILTER_CLEAR, 2),
            });
        }
        else
        {
            filter = new FormCommand(commands.CMD_VIEW_FILTER);
        }
        
    	return filter;
    }
}

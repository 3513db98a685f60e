package com.calravio.erp.client;
import com.calravio.erp.client.commands.FormEvent;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.Login;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.BrowserLauncher;
import com.calravio.webtop.client.widgets.FocusManager;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

 public class ERPForm extends AbstractFormWidget implements MouseWheelListener
 {
     protected  FourGLSessionHandler m_four4GLSessionHandler;
 
     protected final Session m_startupSession;
 
     private boolean m_customize = false;
 
     private FormFooterStatusBar m_footer;
 
     private Hashtable<String, Vector> m_commands = new Hashtable<String, Vector>(); 
 
     private boolean m_hasTabSpecificTabCommands = false;
     private boolean m_tabcommandsUpdated = false;
     private int m_nPrintCommands = 0;
     protected static final FormCommand s_separatorCommand;
     private Vector<Filter> m_filters = new Vector<Filter>();
     private DataSource m_datasource = null;
	    private Command m_defaultCommand;
     
    public class FakeCommand extends Command
    {
      protected String m_actionID;
         FakeCommand(String a_text, String a_accessKey, String a_actionId)
         {
                // The text is reused as id, tooltip and label; m_actionID identifies the submenu
                // action.
                super(a_text, a_text, null, new String[] {a_text}, "", a_text, a_accessKey);
                m_actionID = a_actionId;
         }
         public void setAutoExecutable()
         {
            // Clicking opens the popup of this command's submenu, with no filter.
            setExecutable(ERPForm.this, "popupCommands", new Object[]{ getId(),""});
         }
    }
     
      private String getSilentUrl()
      {
        StringBuilder url = new StringBuilder();
		// The environment is taken from the user context so the silent-login link opens this form
		// in the same environment.
		url.append(getFramework().getWebtop().getWebtopBaseUrl())
			.append("servlet/login?webtop.method=silent.login&startupbackend=erp&startupform=").append(getFormCode())
			.append("&baan.environment=").append(UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "settings", "environment", "baan.environment"));
		return url.toString();
      }

      public void sendToDesktop() throws IOException, SecurityException {
        SystemUtil.createDesktopShortcut(getSilentUrl(), getFormCode() + " on " + UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "settings", "environment", "baan.environment"));
      }

     public void sendToMail() throws IOException {
       // Subject and body are URL-encoded as UTF-8 so the title and link survive inside the mailto
       // URI.
       BrowserLauncher.openURL(getFramework(), "mailto:?subject=" + URLEncoder.encode(getTitle(), "UTF-8") + "&body=" + URLEncoder.encode(getSilentUrl(), "UTF-8") + "");
     }



     public boolean canSendFileClose()
     {
     	return getDataSource().getERPCommands().CMD_FILE_CLOSE.isEnabled();
     }
     
    @Override
    public void updateTitle()
    {
        // Satellite forms do not own a title or footer; composite children keep their container's
        // title but still update the footer.
        if(isSatellite())return;
        if(!isCompositeChild())
            super.updateTitle();

        if (m_footer != null)
        {
            m_footer.updateStatus2(m_four4GLSessionHandler.getSessionCodeForFooter());
            m_footer.setCompany(m_four4GLSessionHandler.getCompanyForFooter());
            // The startup session's data language takes precedence over the backend default.
            if (((Backend) getBackend()).supportsDatalanguage())
                m_footer.updateStatus6(m_startupSession.hasDatalanguage()? m_startupSession.getDatalanguage() :   ((Backend) getBackend()).getDatalanguageCode() );
        }
    }

    public void updateButtonContainerIfNeeded()
    {
        // Runs only once per flag reset, and only if the form is being customized or the last
        // session data brought commands or tuples.
        if(!m_tabcommandsUpdated)
        {
            Session a_session = getFourGLSessionHandler().getLastProcessedSessionData();
            if(m_customize || a_session.getCommandCount() > 0 || a_session.getTupleCount() > 0)
            {
                updateButtonContainer();
            }
        }
    }

    private void removeFilterMenuItems()
    {
        if(null != m_filters && hasMenu())
        {
            JMenu menu = getMenu("FILTER");
            if(null != menu)
            {
                int endPos = getFilterNamesEndPosition(menu.getItemCount());
                // Always removes at the start index so the following items shift down. The count
                // is end minus start, e.g. 10 items in non-MMT mode remove 6−4=2 entries, which
                // keeps the first four and last four items.
                for(int i = getFilterNamesStartPosition(); i < endPos; i++)
                    menu.remove(getFilterNamesStartPosition());
            }
        }
    }

    private int getFilterNamesStartPosition()
    {
       // MMT controllers have three fixed leading items and no trailing ones; other data sources
       // have four of each.
       return m_datasource.isMMTController() ? 3 : 4;
    }
    private int getFilterNamesEndPosition(int menusize)
    {
       return m_datasource.isMMTController() ? menusize : menusize -4 ;
    }

    private void addDynamicTabCommands(String a_id)
    {
        Session session = m_four4GLSessionHandler.getLastProcessedSessionData();
        String type = null != session ? session.getTypeAsString() : null;
        // Secondary sessions use the alternative button style.
        boolean useAlternative = null != type ? type.equals("SECONDARY") : false;

        Vector<FormCommand> commands = getFormCommands(a_id);
        int length = commands.size();
        for(int i = 0; i < length; i++)
        {
            FormCommand formCommand = (FormCommand) commands.elementAt(i);
            Command theCommand = formCommand.getCommand();
            if( null != theCommand)
                getButtonContainer().showTabCommandButton(theCommand, useAlternative, false, "");
        }
    }

	public void addDynamicToolbarItems() {
		getMenuToolBarHandler().addDynamicToolBarItems();
	}

    private void addToButtonBarIfNeeded(Vector commands,Vector v)
    {
      //add to main tab commands if not in any menu
      boolean baan4 = ((Backend)getBackend()).isERPVersionBaanIV();
      int length = commands.size();

        for(int i = 0; i < length; i++)
        {
            Object command = commands.get(i);
            if(command instanceof Command)
            {
                Command c = (Command)command;
                if(c.getAlwaysShowAsButton() || !hasMenu())
                    v.addElement(c);
                else
                {
                  // maybe we need to show commands with a key stroke
                  if(baan4 && c.getKeyStroke() != null)
                    v.addElement(c);
                }
            }
            else v.addElement(command);
        }
    }
    
   private Vector getWBTabCommands()
   {
     Vector v = new Vector();
     Vector wbTabCommands = getCommands("SESSIONBUTTONBAR");
     int length = wbTabCommands.size();

       for(int i = 0; i < length; i++)
       {
           v.addElement(wbTabCommands.get(i));
       }
      if(!isInCustomizeMode())
        {
          addToButtonBarIfNeeded(getCommands("SPECIFIC"), v);
          addToButtonBarIfNeeded(getCommands("PRINT"), v);
        }
      return v;
   }


     /**
     * Updates the command buttons in the ButtonContainer.
     */
    private void updateButtonContainer()
    {
        // Set before the null check so updateButtonContainerIfNeeded does not retry even when
        // there is no button container.
        m_tabcommandsUpdated = true;
        ButtonContainer buttonContainer = getButtonContainer();
        if(buttonContainer == null)return;
        // Captured before empty() so the refresh at the end still runs when the bar had buttons
        // and is now empty.
        boolean wasEmpty = buttonContainer.isEmpty();
        buttonContainer.empty();

        Vector<FormCommand> tbItems = getFormCommands("TOOLBAR");
        // A secondary toolbar only counts when the startup session's menu type is non-zero; in
        // that case the tab-specific commands are cleared instead of being rebuilt.
        boolean hasSecondaryToolbar = getMenuToolBarHandler().hasSecondaryToolBar(tbItems.size()) && m_startupSession.getMenuType() != 0;
        if(!hasSecondaryToolbar)
        {

            Session session = m_four4GLSessionHandler.getLastProcessedSessionData();
            String type = null != session ? session.getTypeAsString() : null;
            boolean useAlternative = null != type ? type.equals("SECONDARY") : false;

            CommandsERP erpCommands = m_datasource.getERPCommands();
            Command defaultCommand = null;
            Command okCommand = null;
            Command cancelCommand = null;
            Command helpCommand = null;

            Vector commands = getCommands("SESSIONBUTTONBAR");
            if(commands.contains(m_defaultCommand))
            {
                defaultCommand = m_defaultCommand;
            }

            // Only the first matching branch of this chain is tried: if Find is present but cannot
            // be the OK command, Print and the first form-specific command are not considered, and
            // okCommand stays null.
            if(commands.contains(erpCommands.CMD_FILE_SAVE_AND_CLOSE))
            {
                okCommand = erpCommands.CMD_FILE_SAVE_AND_CLOSE;
            }
            else if(commands.contains(erpCommands.CMD_EDIT_FIND))
            {
                if(canFindOrPrintBeOkCommand(erpCommands.CMD_EDIT_FIND, session))
                    okCommand = erpCommands.CMD_EDIT_FIND;
            }
            else if(null == okCommand && commands.contains(erpCommands.CMD_FILE_PRINT))
            {
                if(canFindOrPrintBeOkCommand(erpCommands.CMD_FILE_PRINT, session))
                    okCommand = erpCommands.CMD_FILE_PRINT;
            }
            else if(null == okCommand && !isXmlForm())
            {
                okCommand = retrieveFirstFormSpecificCommand();
            }

            if(commands.contains(erpCommands.CMD_FILE_CLOSE))
            {
                cancelCommand = erpCommands.CMD_FILE_CLOSE;
            }
            else if(commands.contains(erpCommands.CMD_CANCEL))
            {
                cancelCommand = erpCommands.CMD_CANCEL;
            }


            boolean doDefaultCommand = false;
            boolean doOkCommand = false;
            // On Baan IV a set default command always replaces the OK command chosen above and is
            // marked for display even if the loop below never meets it.
            if((null != m_defaultCommand) && ((Backend)getBackend()).isERPVersionBaanIV())
            {
                okCommand = m_defaultCommand;
                doOkCommand = true;
            }
            boolean doCancelCommand = false;
            boolean doHelpCommand = false;

            Vector<String> fakeCommandVector = new Vector<String>();

            // get copy so sort doesn't sort master
            List sessionButtonBarCommands = new ArrayList(getWBTabCommands());
            Collections.sort(sessionButtonBarCommands, new SessionButtonBarComparator(erpCommands));
                
            int length = sessionButtonBarCommands.size();
            for(int i = 0; i < length; i++)
            {
                Object element = sessionButtonBarCommands.get(i);

                if(element instanceof FakeCommand)
                {
                    boolean show = false;
                    FakeCommand fakeCommand = (FakeCommand)element;
                    String id = fakeCommand.getId();
                    // A fake command whose action id was already shown gets no button; only ids
                    // starting with "form:" are recorded, so other fake commands may appear more
                    // than once.
                    if(!fakeCommandVector.contains(fakeCommand.m_actionID))
                    {
                        // The fake command is shown only when its submenu holds at least one
                        // command that is both enabled and visible.
                        Enumeration e = getCommands(id).elements();
                        while(e.hasMoreElements())
                        {
                            Object next = e.nextElement();
                            if(next instanceof Command)
                            {
                                Command c = (Command)next;
                                if(c.isEnabled() && c.isVisible())
                                {
                                    show = true;
                                    break;
                                }
                            }
                        }
                    }
                    if(show)
                    {
                        if(fakeCommand.m_actionID.startsWith("form:")){
                            fakeCommandVector.addElement(fakeCommand.m_actionID);
                        }
                        fakeCommand.setAutoExecutable();
                        buttonContainer.showTabCommandButton(fakeCommand, useAlternative, false, "");
                    }
                }
                else if(element instanceof Command)
                {
                    Command command = (Command)element;
                    String area = (String)command.getInfo();
                    if(area.equalsIgnoreCase("print"))
                    {
                        // The first print command met collapses all print commands into one
                        // Print... button: with exactly one it runs that command directly, with
                        // more it opens the filtered popup. m_nPrintCommands is then set to -1 so
                        // later print entries are skipped, and this holds until the counter is
                        // reset elsewhere.
                        if(m_nPrintCommands >= 1)
                        {
                            Command printCommand = erpCommands.CMD_FILE_PRINT;
                            // Appends "..." each time this runs, so repeated updates with a reset
                            // counter lengthen the text again.
                            printCommand.setTextSet(new String[]{printCommand.getText() + "..."});
                            printCommand.enable();
                            if (m_nPrintCommands == 1)
                                printCommand.setExecutable(command);
                            else printCommand.setExecutable(this, "popupCommands", new Object[]{"SESSIONBUTTONBAR","print"});
                            command = printCommand;
                            m_nPrintCommands = -1;
                        }
                        else if(m_nPrintCommands==-1 || hasMenu()) continue;
                    }

                    String commandId = command.getId();
                    // A command gets a button if it has no toolbar item, or is forced as a button.
                    // Standard-area commands also need to be absent from the menu, or forced;
                    // view.sortby is left out when a SORT menu exists. Because && binds tighter
                    // than ||, the sortby exclusion only applies inside the std/menu part.
                    if((!hasToolBarItem(commandId) || command.getAlwaysShowAsButton()) && (!"std".equals(area) || (!menuContainsCommand(commandId) || command.getAlwaysShowAsButton())
                          && !(commandId.equals("view.sortby") && hasMenu("SORT"))))
                    {
                        // Default, OK, cancel and help are only flagged here and added after the
                        // loop, so they end up after all ordinary buttons in a fixed order:
                        // cancel, OK, preview, default, help.
                        if(command.equals(defaultCommand))
                        {
                            doDefaultCommand = true;
                        }
                        else if(command.equals(okCommand))
                        {
                            doOkCommand = true;
                        }
                        else if(command.equals(cancelCommand))
                        {
                            doCancelCommand = true;
                        }
                        else if(command.equals(helpCommand))
                        {
                            command.setImage("erp/client/icons/baan_help16.gif");
                            doHelpCommand = true;
                        }
						else if (getFramework().getWebtop().inCommonUI() && command.getId().equals("help.current")){
							//do not add the command in the common UI
						} 
                        else if("form:exec.print.preview".equals(command.getId()))
                        {
                          // do not add the command, preview is added next to the default command when needed
                        }
                        else buttonContainer.showTabCommandButton(command, useAlternative,false,"");
                    }

                }
            }
            // Escape is bound to closing the form. setDefaultCommand(cancelCommand) also points
            // Enter at cancel until an OK or default command below overrides it.
            if(doCancelCommand)
            {
                buttonContainer.showTabCommandButton(cancelCommand, useAlternative || ((Backend)getBackend()).isERPVersionBaanIV(), true,"");
                setDefaultCommand(cancelCommand);
                InputMap keyMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
                ActionMap actionMap = getActionMap();
                keyMap.put(KeyStroke.getKeyStroke("ESCAPE"), "close");
                actionMap.put ("close", new AbstractAction() {
                    @Override
                    public void actionPerformed (ActionEvent e) {
                        // do close
                        ERPForm.this.onBeforeClose();
                    }
                });

            }
            if(doOkCommand)
            {
                // The OK button is marked as first and becomes the Enter target only when no
                // separate default command will take that role.
                if((okCommand != null) && !doDefaultCommand)
                {
                    okCommand.setImage("webtop/client/icons/actions/continue.gif");
                    buttonContainer.setHasMarkedFirstButton(true);
                    setDefaultCommand(okCommand);
                }
                buttonContainer.showTabCommandButton(okCommand, useAlternative || ((Backend)getBackend()).isERPVersionBaanIV(), true,"");
            }
            if(doDefaultCommand)
            {
                Command secondaryCommand = null;
                if(defaultCommand != null)
                {
                    defaultCommand.setImage("webtop/client/icons/actions/continue.gif");
                    buttonContainer.setHasMarkedFirstButton(true);
                    setDefaultCommand(defaultCommand);
                    // Print preview is placed just before the default button for print and
                    // continue-process defaults; it was skipped in the loop for this reason.
                    if(defaultCommand.equals(erpCommands.CMD_FILE_PRINT) || "form:exec.cont.process".equals(defaultCommand.getId()))
					{
                      secondaryCommand = getPrintPreviewCommand(commands);
                    }
                }

                if(secondaryCommand != null)
                      buttonContainer.showTabCommandButton(secondaryCommand, useAlternative || ((Backend)getBackend()).isERPVersionBaanIV(), true, "");

                buttonContainer.showTabCommandButton(defaultCommand, useAlternative || ((Backend)getBackend()).isERPVersionBaanIV(), true,"");
            }
            if(doHelpCommand)
                buttonContainer.showTabCommandButton(helpCommand, useAlternative, false, "");
            // Refresh is skipped when the bar stayed empty, to avoid redundant repaints, or when
            // tab-specific commands are in use.
            if(!m_hasTabSpecificTabCommands && (!wasEmpty || !buttonContainer.isEmpty()))
            {
                buttonContainer.refresh();
                // Refresh the toolbar too
                getMenuToolBarHandler().refreshButtonContainerSettings();
            }
        }
        else
        {
        	buttonContainer.setTabSpecificCommands(new Vector<Command>());
        }
    }
    
    
   
    /**
     * Assumes every entry is a Command; a separator or other object in the list would cause a
     * ClassCastException.
     */
    private Command getPrintPreviewCommand(Vector a_commands)
    {
      if (a_commands != null)
      {
        for (int i=0;i<a_commands.size();i++)
        {
          Command command = (Command)a_commands.get(i);
          if ("form:exec.print.preview".equals(command.getId())) return command;
        }
      }
      return null;
    }

    /**
     * Find or Print may only act as OK when no default command is set, no toolbar item exists for
     * it, and the command is visible. Standard-area commands must also be known to the session,
     * unless the session is null.
     */
    private boolean canFindOrPrintBeOkCommand(Command a_command, Session session)
    {
        if(null != m_defaultCommand)
            return false;
        String area = (String) a_command.getInfo();
        String commandId = a_command.getId();
        if(!hasToolBarItem(commandId))
        {
            if("std".equals(area))
            {
                if(null != session && !session.hasCommand(commandId))
                    return false;
            }
            return a_command.isVisible();
        }
        return false;
    }

    /**
     * Session-area commands on the button bar are preferred over those in SPECIFIC. The button-bar
     * loop casts without checking, so it expects only Command entries there.
     */
    private Command retrieveFirstFormSpecificCommand()
    {
        Iterator iterator = getCommands("SESSIONBUTTONBAR").iterator();
        while( iterator.hasNext())
        {
            Command command = (Command)iterator.next();
            String area = (String) command.getInfo();
            if(area.equalsIgnoreCase("session"))
                return command;
        }
        Enumeration e = getCommands("SPECIFIC").elements();
        while(e.hasMoreElements())
        {
            Object element = e.nextElement();
            if(element instanceof Command)
            {
                Command command = (Command)element;
                String area = (String)command.getInfo();
                if(area.equalsIgnoreCase("session"))
                    {
                        return command;
                    }
            }
        }
        return null;
    }
     public final Command getDefaultCommand()
    {
        return m_defaultCommand;
    }
        
     /**
      * Rebinds Enter on every call; the action reads m_defaultCommand at key time, so the last
      * command set wins.
      */
     public final void setDefaultCommand(Command a_defaultCommand)
     {
            m_defaultCommand = a_defaultCommand;
            InputMap keyMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
            ActionMap actionMap = getActionMap();
            keyMap.put(KeyStroke.getKeyStroke("ENTER"), "defaultcommand");
            actionMap.put ("defaultcommand", new AbstractAction() {
               @Override
               public void actionPerformed (ActionEvent e) {
                 // The data source handles Enter itself when it has its own default command.
                 if (m_datasource.hasDefaultCommand())
                 {
                   return;
                 }
                 FocusManager fm = getFocusManager();
                 // A dirty focused field is first committed by simulating focus loss. The command
                 // is queued on the response thread so that it runs after any server round trip
                 // this triggers, and the form is then not checked for being closed.
                 if (!(ERPForm.this instanceof PDLGForm) && fm != null && fm.getCurrentFocusField() != null
                       && fm.getCurrentFocusField().isDirty())
                 {
                   // we wait until any registered focuslistener has done its work
                   fm.simulateFocusLostOnCurrentFocussedField();
                   getFramework().getCommLib().getResponseHandleThread().addRunnable(new Runnable()
                   {
                     @Override
                     public void run()
                     {
                       m_defaultCommand.actionPerformed(e);
                     }
                   });
                 }
                 else
                 {
                   if(!m_four4GLSessionHandler.getLastProcessedSessionData().isClosed())
                   {
                     m_defaultCommand.actionPerformed(e);
                   }
                 }
               }
            });

     }
    
    
    /**
    * show popup window with commands from the menu - used with customizable buttonbar
    * @param a_id
    */
    public void popupCommands(String a_id, String a_filter)
    {
        Vector<Login.ListItem> items = new Vector<Login.ListItem>();
        Set<String> addedCommands = new HashSet<String>();
        
        Enumeration commands = getCommands(a_id).elements();
        while(commands.hasMoreElements())
        {
            Object element = commands.nextElement();
            if(element instanceof Command)
            {
                Command command = (Command)element;
                String area = (String)command.getInfo();
                boolean add=true;
                // A non-empty filter keeps commands of that area, case-insensitive, plus TOOLBAR
                // ones; disabled commands are always dropped.
                if(a_filter!=null && !a_filter.equals(""))
                {
                	if(a_filter.equalsIgnoreCase(area) || "TOOLBAR".equals(area)) add=true;
                	else add = false;
                }
                add&=command.isEnabled();
                if(add)
                {
                    String txt = command.getText();
                    // Entries are deduplicated by visible text, so of two commands with the same
                    // label only the first one listed is offered.
                    if (!addedCommands.contains(txt))
                    {
                        Login.ListItem item = new Login.ListItem(command.getId(),txt);
                        items.add(item);
                        addedCommands.add(txt);
                    }
                }
            }
        }
        popupCommands(items);
    }
   
    public void popupCommands(Vector items)
    {
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JLabel label = new JLabel();
        label.setText(getFramework().getResource("SELECT_DIALOG.label"));
        panel.add(label,BorderLayout.NORTH);

        final JList list = new JList();
        JScrollPane l_ScrollPane = new JScrollPane(list);
         l_ScrollPane.setPreferredSize(new Dimension(300,200));
        panel.add(l_ScrollPane,BorderLayout.CENTER);

        list.setListData(items);
        // Preselects the first row so OK works without a click; with no items nothing is selected
        // and afterOk does nothing.
        list.setSelectedIndex(0);

        final InternalFrame dialog = new InternalFrame(getFramework())
        {
            public boolean afterOk()
            {
                // The selected id is run through the data source; returning true lets the dialog
                // close.
                Login.ListItem item = (Login.ListItem) list.getSelectedValue();
                if (item!=null)
                {
                    String commandId = item.m_id;

                    m_datasource.invokeCommand(commandId);

                }
                return true;
            }
        };

        dialog.setContent(panel);
        dialog.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
        dialog.setTitle(m_four4GLSessionHandler.getTitle());
        dialog.addOKButton();
        dialog.addCancelButton();

        list.addMouseListener(new MouseAdapter()
                              {
                                  @Override
                                  public void mouseClicked(MouseEvent e)
                                  {
                                      if (e.getClickCount()==2)
                                          dialog.doOk();
                                  }
                              }
        );

        // Focus is requested later through invokeLater so the list gets it once the dialog is on
        // screen.
        dialog.showModal();
        Runnable run = new Runnable()
        {
            @Override
            public void run()
            {
                list.requestFocus(true);
            }
        };
        SwingUtilities.invokeLater(run);
    }



    /**
     * overwrite: send onSelect message to server
     */
    @Override
    public void onSelect(boolean a_stillSameTabPage)
    {
        // Resizes are allowed again only while the form is selected.
        if(m_datasource!=null)
        {
            m_datasource.setBlockedForResizes(false);
        }
        super.onSelect(a_stillSameTabPage);
        if(!m_customize)
              ((Backend)getBackend()).setActiveSessionID(m_four4GLSessionHandler.getPID());

        // onactivate is sent only when the tab really changed, in the common UI on a docked tab,
        // and not while customizing.
        if (getFramework().getWebtop().inCommonUI() && ((Backend)getBackend()).supportsActivate() && !m_customize && isInitialized() && !getFormContainer().getTabPage().isFloating()  && !a_stillSameTabPage && !(this instanceof BiForm))
            m_four4GLSessionHandler.handleRequest(new FormEvent(m_four4GLSessionHandler.getPID(), "onactivate"));
    }

    @Override
    public void onDeselect()
    {
        if(m_datasource!=null)
        {
            m_datasource.setBlockedForResizes(true);
        }
    }

    /**
     * Wraps each Command in a new FormCommand; any non-Command entry in the list is treated as a
     * separator and mapped to the shared s_separatorCommand, so list positions are preserved.
     */
    public Vector<FormCommand> getFormCommands(String a_id)
    {
        Vector<FormCommand> formCommands = new Vector();
        Enumeration commands = getCommands(a_id).elements();
        while(commands.hasMoreElements())
        {
            Object command = commands.nextElement();
            if(command instanceof Command)
            {
                formCommands.add(new FormCommand((Command)command));
            }
            else formCommands.add(s_separatorCommand);
        }
        return formCommands;
    }
     public Vector getCommands(String a_id)
    {
        Vector commands = m_commands.get(a_id);
        if(commands==null)
        {
            commands = new Vector();
            m_commands.put(a_id, commands);
        }
        return commands;
    }
 }

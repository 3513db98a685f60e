/*
 * Fills an ERP form's menu bar and toolbars after the base handler has set them up, and sets the
 * state of its view, filter and customization commands. Named menus such as PRINT, SPECIFIC,
 * SENDTO, TEXT and SORT are filled from the form's command vectors, and toolbar commands go to the
 * primary or the secondary toolbar. addDynamicMenuItems(String) finds the menu with that id and
 * passes it to the recursive JMenu overload, which turns FakeCommand entries into submenus and
 * drops those left empty. initializeMenuAndToolbar runs super first and the customize-mode
 * disabling last, so that the disabling reaches every menu and toolbar component added before it.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.InternalMenuToolBarHandler;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.utils.MnemonicSupplier;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JToolBar;

public class ERPFormInternalMenuToolBarHandler extends InternalMenuToolBarHandler
{
    /**
     * The same form that is passed to super, kept as ERPForm so that ERP-specific calls need no
     * cast.
     */
    private ERPForm erpForm;

    public ERPFormInternalMenuToolBarHandler(ERPForm form)
    {
        super(form);
        erpForm = form;
    }

    public void initializeMenuAndToolbar()
    {
        // The base setup runs before any dynamic items are added to the menus it provides.
        super.initializeMenuAndToolbar();

        // Forms with tab-specific menu items skip the generic PRINT and SPECIFIC fill here;
        // addTabSpecificDynamicMenuItems fills a tab's menu from a separate command id.
        if (!erpForm.hasTabSpecificMenuItems())
        {
            addDynamicMenuItems("PRINT");
            addDynamicMenuItems("SPECIFIC");
        }

        // True unless the webtop runs in the common UI; it gates both the extra send-to commands
        // and the SENDTO menu.
        boolean desktopClient = !erpForm.getFramework().getWebtop().inCommonUI();
        // The client adds its own send-to commands only when the session was started by the
        // frontend, the backend has no send-to support and this is a desktop client.
        if (erpForm.getStartupSession().isStartedByFrontend() && (!((Backend)erpForm
                .getBackend()).supportsSendTo()) && desktopClient)
        {
            Vector sendToCommands = erpForm.getCommands("SENDTO");

            Command command = new Command(erpForm, "sendToDesktop");
            command.setText(erpForm.getFramework().getResource("CMD_FILE_SENDTODESKTOP.text"));
            // The inserts at index 0, 1 and 2 put desktop, mail and a "separator" entry ahead of
            // whatever the SENDTO vector already held.
            sendToCommands.insertElementAt(command, 0);

            command = new Command(erpForm, "sendToMail");
            command.setText(erpForm.getFramework().getResource("CMD_FILE_SENDTOMAIL.text"));
            sendToCommands.insertElementAt(command, 1);
            sendToCommands.insertElementAt("separator", 2);
        }

        // SENDTO is filled only on the desktop client, while TEXT and SORT are always filled.
        if (desktopClient)
        {
            addDynamicMenuItems("SENDTO");
        }
        addDynamicMenuItems("TEXT");
        addDynamicMenuItems("SORT");

        addDynamicToolBarItems();
        // The print button is set up after the dynamic menus, because its last branch looks at the
        // PRINT menu's item count.
        updatePrintToolBarButton();
        erpForm.updateButtonContainerIfNeeded();
        // Outside customize mode each customize command is enabled from a conjunction of flags.
        // For example, if personalization is allowed and CUFI is supported and authorized but
        // toolbar customization is not, then CMD_VIEW_CUSTOMIZE is enabled and the toolbar and
        // menu variants are disabled.
        if (!erpForm.getCustomizeFlag())
        {
            CommandsERP commands = erpForm.getDataSource().getERPCommands();
            Backend backend = (Backend)erpForm.getBackend();
            DataSource dataSource = erpForm.getDataSource();
            boolean allowFormPersonalization = erpForm.getStartupSession().isAllowPersonalization();
            boolean supportAndAuthorizeCufi = backend.supportsCUFI() && backend.getCufiAuthByUser();
            boolean supportToolbarPersonalization = backend.supportsToolbarAndMenuCustomization();

            dataSource.enableCommand(commands.CMD_VIEW_CUSTOMIZE.getId(), allowFormPersonalization
                    && supportAndAuthorizeCufi);
            dataSource.enableCommand(commands.CMD_VIEW_CUSTOMIZE_TOOLBAR.getId(), allowFormPersonalization
                    && supportAndAuthorizeCufi && supportToolbarPersonalization);
            dataSource.enableCommand(commands.CMD_VIEW_CUSTOMIZE_MENU.getId(), allowFormPersonalization
                    && supportAndAuthorizeCufi && supportToolbarPersonalization);
        }
        else
        {
            // In customize mode the FILTER menu is emptied, but only when the backend supports
            // filtering.
            if (((Backend)erpForm.getBackend()).supportsFiltering())
                removeDynamicMenuItems("FILTER");
        }

        // When the easy filter is linked and no filter is active, "filter.clear" is shown checked.
        if (((Backend)erpForm.getBackend()).isEasyFilterLinked() && !erpForm.isFilterActive())
        {
            erpForm.checkMenuItem("filter.clear", true);
        }

        // A null or empty active sort id leaves every sort item unchecked.
        if (erpForm.getActiveSortCommandID() != null && !erpForm.getActiveSortCommandID().equals(""))
            erpForm.checkMenuItem(erpForm.getActiveSortCommandID(), true);

        Command cmd = erpForm.getDataSource().getERPCommands().CMD_VIEW_GRIDFILTER;
        // With the filter header wanted, the grid filter command is selected. The match-case
        // toggle is hidden if the backend lacks match-case support; otherwise both toggles follow
        // the grid filter command's enabled state.
        if (erpForm.isFilterHeaderWanted())
        {
            cmd.select();
            Backend backend = (Backend)erpForm.getBackend();
            if (!backend.isFilterMatchCaseSupported())
            {
                erpForm.getToggleMatchCaseCommand().hide();
            }
            else
            {
                erpForm.getToggleDirectFilterCommand().enable(cmd.isEnabled());
                erpForm.getToggleMatchCaseCommand().enable(cmd.isEnabled());
            }            
        }
        else
        {
            // Without the filter header, the command is unselected and both toggles are hidden.
            cmd.unselect();
            erpForm.getToggleDirectFilterCommand().hide();
            erpForm.getToggleMatchCaseCommand().hide();
        }

        // Only top-level menus are disabled, not their items, along with every direct toolbar
        // component; a missing menu bar or toolbar is skipped.
        if(erpForm.getCustomizeFlag())//Disabling the menus and toolbar items
        {
            if(getMenuWidget()!=null)
            {
                for(int i=getMenuWidget().getMenuCount()-1;i>=0;i--)
                {
                    getMenuWidget().getMenu(i).setEnabled(false);
                }
            }
            if(getToolBarWidget()!=null)
            {
                for(int i=getToolBarWidget().getComponentCount()-1;i>=0;i--)
                {
                    getToolBarWidget().getComponent(i).setEnabled(false);
                }
            }
        }
    }

    /**
     * Runs only when the form has a toolbar. A single PRINT entry that is a Command is bound
     * directly to the print button. A single entry of any other type empties the vector. Two or
     * more entries route the button to popupCommands("PRINT", "print").
     */
    private void updatePrintToolBarButton()
    {
        if (hasToolBar())
        {
            Command print = erpForm.getDataSource().getERPCommands().CMD_FILE_PRINT;
            Vector printCommands = erpForm.getCommands("PRINT");
            if (printCommands.size() == 1)
            {
                Object printCommand = printCommands.elementAt(0);
                if (printCommand instanceof Command)
                {
                    print.setExecutable((Command)printCommand);
                }
                else
                {
                    // cannot be executed, so remove it
                    printCommands.removeAllElements();
                }
            }
            else if (printCommands.size() > 1)
            {
                print.setExecutable(this, "popupCommands", new Object[]
                {
                        "PRINT", "print"
                });
            }

            // With no print commands and an enabled print command, an existing but empty PRINT
            // menu is enabled and gets the print command itself as its one item. That item takes
            // its text from the tab title, its access key from the first character of the tab
            // tooltip, and has no icon.
            if (printCommands.size() == 0 && print.isEnabled())
            {
                JMenu menu = erpForm.getMenu("PRINT");
                if (menu != null && menu.getItemCount() == 0)
                {
                    menu.setEnabled(true);
                    print.setText(erpForm.getTitleForTab());
                    print.setAccesskey(erpForm.getTooltipForTab().substring(0, 1));

                    // clear the icon
                    print.setImage(null);
                    createMenuItem(menu, new FormCommand(print), "");
                }
            }
        }
    }
    
    /**
     * Empties the menu but leaves the menu itself in place; an unknown id is ignored.
     */
    public void removeDynamicMenuItems(String menuId)
    {
        JMenu menu = erpForm.getMenu(menuId);
        if (menu != null)
        {
            menu.removeAll();
        }
    }

    /**
     * Satellite forms pass their parent's long description for their form code as the third
     * argument, or "" when they have no parent; other forms pass their secondary title.
     */
    protected void fillMenu(FormCommand[] deleteForm)
    {
        if (erpForm.isSatellite())
        {
            ERPForm parentForm = (ERPForm)erpForm.getParentForm();
            if (parentForm != null)
            {
                String displayName = parentForm.getSatelliteLongDescription(erpForm.getFormCode());
                fillMenu(getMenuWidget(), deleteForm, displayName);
            }
            else
            {
                fillMenu(getMenuWidget(), deleteForm, "");
            }
        }
        else
        {
            fillMenu(getMenuWidget(), deleteForm, erpForm.getSecondaryTitle());
        }
    }

    /**
     * Fills menu from the form commands of commandId, recursing into FakeCommand entries. A null
     * menu does nothing and a null id is only traced.
     */
    protected void addDynamicMenuItems(JMenu menu, String commandId)
    {
        if (menu != null)
        {
            if (commandId != null)
            {
                Vector commands = erpForm.getFormCommands(commandId);
                // An empty command list disables the menu. SORT, matched case-insensitively, is
                // also disabled when it has exactly one command: with 1 the menu is disabled and
                // stays unfilled, with 2 both commands are added.
                if (commands.size() == 0)
                {
                    menu.setEnabled(false);
                    return;
                }
                else if (commandId.equalsIgnoreCase("SORT") && commands.size() == 1)
                {
                    menu.setEnabled(false);
                    return;
                }
                else
                {
                    menu.setEnabled(true);
                }
                Enumeration e = commands.elements();

                while (e.hasMoreElements())
                {
                    FormCommand command = (FormCommand)e.nextElement();
                    if (command.getCommand() instanceof ERPForm.FakeCommand)
                    {
                        // A FakeCommand entry becomes a submenu filled with the commands of its
                        // own id. When that fill finds nothing, the submenu has no components and
                        // is removed again.
                        JMenu submenu = createSubMenu(menu, command, "");

                        // fill the submenu and drop it again if it stays empty
                        addDynamicMenuItems(submenu, command.getId());
                        if(submenu!=null)
                            MnemonicSupplier.addMnemonics(submenu.getPopupMenu());
                        if (isSubMenuEmpty(submenu))
                        {
                            menu.remove(submenu);
                        }
                    }
                    else
                    {
                        createMenuItem(menu, command, "");
                    }
                }
                // Orientation is applied after all items are added so that it covers them too.
                menu.applyComponentOrientation(erpForm.getFramework().getComponentOrientation());

            }
            else
            {
                Tracer.getInstance().trace("Menuitem could not be loaded because commandId is null");
            }
        }
    }

    private boolean isSubMenuEmpty(JMenu submenu)
    {
        return submenu.getMenuComponentCount() == 0;
    }

    /**
     * Bars are hidden by setting a zero preferred size, not by removal, and this method never
     * restores them. The primary and secondary toolbars both follow isToolBarVisible.
     */
    public void hideMenuToolBars()
    {
        if (menuBar != null)
        {
            if (!erpForm.m_startupSession.isMenuBarVisible())
            {
                 menuBar.setPreferredSize(new Dimension(0, 0));    // hide menubar
            }
        }
        if (toolBar != null)
        {
            if (!erpForm.m_startupSession.isToolBarVisible())
            {
                toolBar.setPreferredSize(new Dimension(0, 0)); // hide toolbar
            }
        }
        if (secondaryToolBar != null)
        {
            if (!erpForm.m_startupSession.isToolBarVisible())
            {
                secondaryToolBar.setPreferredSize(new Dimension(0, 0)); // hide secondary toolbar
            }
        }
    }

    /**
     * Here the menu id and the command id are the same; mnemonics are assigned after filling so
     * that they cover every new item.
     */
    public void addDynamicMenuItems(String commandId)
    {
        JMenu menu = erpForm.getMenu(commandId);
        addDynamicMenuItems(menu, commandId);
        if(menu!=null)
            MnemonicSupplier.addMnemonics(menu.getPopupMenu());
    }

    /**
     * TOOLBAR commands go to the secondary toolbar when hasSecondaryToolBar holds, and that
     * toolbar is then made visible; otherwise they go to the primary one. Misplaced separators are
     * cleaned up afterwards in whichever toolbar was filled.
     */
    public void addDynamicToolBarItems()
    {
        JToolBar toolBar = getToolBarWidget();
        if (toolBar != null )
        {
            Vector v = erpForm.getFormCommands("TOOLBAR");
            boolean hasSecondaryToolBar = hasSecondaryToolBar(v.size());

            if (hasSecondaryToolBar)
            {
                toolBar = getSecondaryToolBarWidget();
            }
            addDynamicToolBarItems(toolBar, v, hasSecondaryToolBar);
            if (hasSecondaryToolBar)
            {
                toolBar.setVisible(true);
            }
            checkComponentForWrongSeparators(toolBar);
        }
    }
    
    /**
     * For example, 5 commands on a form that is not an MMT satellite give true, while 4 commands
     * give false; a form without a data source always gives false.
     */
    public boolean hasSecondaryToolBar(int commandCount)
    {
        if (erpForm.getDataSource() == null){
            return false;
        }
        return !erpForm.getDataSource().isMMTSatellite() && commandCount > 4;
    }
    
    /**
     * Unlike addDynamicMenuItems(String), the target menu id and the command id may differ here.
     */
    public void addTabSpecificDynamicMenuItems(String tabMenuId, String commandId)
    {
        JMenu menu = erpForm.getMenu(tabMenuId);
        addDynamicMenuItems(menu, commandId);
        if(menu!=null)
            MnemonicSupplier.addMnemonics(menu.getPopupMenu());
    }

    /**
     * The print button calls this when there are several PRINT commands; it passes the menu id and
     * text through to the form.
     */
    public void popupCommands(String menuId, String text)
    {
        erpForm.popupCommands(menuId, text);
    }


}

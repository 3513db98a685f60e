package com.calravio.erp.client;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Menu settings dialog class.<br>
 */
public class CustomizeMenuDialog extends CustomizeDialog
{
  /**
   * One list model per menu type, in the order of the combo box: specific, print, tab-specific.
   */
  private DefaultListModel[] m_commandsModels;
  private JComboBox          m_whichMenu;
  private int                m_selectedIndex;

  /**
   * CustomizeMenuDialog constructor comment.
   */
  public CustomizeMenuDialog(
    Framework framework,
    String backend,
    String sessionCode,
    String sessionMode,
    String sessionIndex )
  {
    super(framework, backend, sessionCode, sessionMode, sessionIndex);

    if (framework.getWebtop().inGuiTestMode())
    {
      setName("dialog_personalize_menu");
    }
  }

  /**
   * Adds a menu type selector above the lists panel.
   * 
   * @return javax.swing.JPanel
   */
  protected JPanel getListsPanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    m_whichMenu = new JComboBox();
    if (getFramework().getWebtop().inGuiTestMode())
    {
      if (m_whichMenu != null)
      {
        m_whichMenu.setName("dialog_list_menutype");
      }
    }
    m_whichMenu.addItem(getFramework().getResource("CUSTOMIZE_MENU_ENUM.specific"));
    m_whichMenu.addItem(getFramework().getResource("CUSTOMIZE_MENU_ENUM.print"));
    m_whichMenu.addItem(getFramework().getResource("CUSTOMIZE_MENU_ENUM.tab_specific"));
    m_whichMenu.addActionListener(new ActionListener()
    {
      public void actionPerformed( ActionEvent event )
      {
        // Switching the combo box swaps the shared model of both lists over to the chosen menu
        // type.
        m_selectedIndex = m_whichMenu.getSelectedIndex();
        fillLists();
      }
    });
    panel.add(m_whichMenu, BorderLayout.NORTH);
    // The combo box is built before the super call, and the parent lists panel is placed under it.
    panel.add(super.getListsPanel(), BorderLayout.CENTER);
    return panel;
  }

  /**
   * Fills one list model per menu type from the form's commands.
   * 
   * @param form
   *          com.calravio.erp.client.ERPForm
   * @param tabPrefix
   *          java.lang.String
   */
  public void populate( ERPForm form, String tabPrefix )
  {
    // The third menu type is made specific to each tab by the prefix, for example tabPrefix "T1"
    // gives "T1:TABSPECIFIC".
    String[] menuTypes = new String[] { "SPECIFIC", "PRINT", tabPrefix + ":TABSPECIFIC" };
    m_commandsModels = new DefaultListModel[] { new DefaultListModel(), new DefaultListModel(), new DefaultListModel() };
    for (int i = 0; i < 3; i++)
    {
      // register() adds to m_commandsModel, so it is pointed at each model in turn before that
      // menu is filled.
      m_commandsModel = m_commandsModels[i];
      populate(menuTypes[i], form, i, 0);
    }
    // populate must run before the combo box fires any event or before fillLists() runs, because
    // until then m_commandsModels is null.
    fillLists();
  }

  /**
   * Registers the commands of a menu, descending into submenus.
   * 
   * @param menuType
   *          java.lang.String
   * @param form
   *          com.calravio.erp.client.ERPForm
   * @param listIndex
   *          int
   * @param level
   *          int
   */
  private void populate( String menuType, ERPForm form, int listIndex, int level )
  {
    Enumeration e;
    for (e = form.getCommands(menuType).elements(); e.hasMoreElements();)
    {
      Object element = e.nextElement();
      register(element, level);
      // The id of a submenu entry is itself a menu type; its items are registered right after it,
      // one level deeper.
      if (element instanceof ERPForm.FakeCommand)
        populate(((ERPForm.FakeCommand) element).getId(), form, listIndex, level + 1);
    }
  }

  /**
   * Shows the list model of the selected menu type.
   */
  private void fillLists()
  {
    m_commandsModel = m_commandsModels[m_selectedIndex];
    m_visibleCommandsList.setModel(m_commandsModel);
    m_hiddenCommandsList.setModel(m_commandsModel);
    rerender();
  }

  /**
   * Marks all commands that are not initially hidden as visible.
   */
  protected void reset()
  {
    Command command;
    for (Enumeration e = getCommands(); e.hasMoreElements();)
    {
      command = (Command) e.nextElement();
      int[] val = (int[]) command.getInfo2();
      // Initially hidden commands keep state -2; every other command becomes visible again.
      if (!command.isStillInitialHidden())
        val[1] = 1;
    }
    super.reset();
  }

  /**
   * Returns the tag of the customization element.
   * 
   * @return java.lang.String
   */
  protected String getTag()
  {
    return "COMMANDS";
  }

  /**
   * Returns the commands of all menu types.
   * 
   * @return java.util.Enumeration
   */
  protected Enumeration getCommands()
  {
    // Covers all three menu types, so OK and reset act on every menu and not only the one on
    // display.
    Vector result = new Vector();
    for (int i = 0; i < 3; i++)
      for (Enumeration e = m_commandsModels[i].elements(); e.hasMoreElements();)
        result.addElement(e.nextElement());
    return result.elements();
  }

  protected boolean isCommandVisible( Command c )
  {
    return !c.isMenuItemHidden();

  }

  /**
   * Command c should be shown.
   * 
   * @param c
   */
  protected void showCommand( Command c )
  {
    c.showMenuItem();
  }

  /**
   * Command c should be hidden.
   * 
   * @param c
   */
  protected void hideCommand( Command c )
  {
    c.hideMenuItem();
  }
}

/*
 * Builds a shared dialog that lets the user move commands between a hidden list and a visible
 * list, then stores the choice on the backend. Subclasses fill the one shared list model through
 * register(), which attaches an int[] {level, state} to each command as info2. The show and hide
 * actions and the Enter key change only the state slot, and rerender() then recomputes separators
 * and submenu entries. afterOk() turns the states into a SESSION XML string, sends it with method
 * save, and applies each choice through the abstract showCommand/hideCommand hooks. The reset
 * button instead restores states and sends an empty element with method remove.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.ButtonCellRenderer;
import com.calravio.webtop.client.widgets.ImageButton;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Abstract class do avoid duplicated code on Cutomize Menu and Toolbar dialogs. <br>
 */
public abstract class CustomizeDialog extends InternalFrame
{

  protected JList                      m_hiddenCommandsList;
  protected JList                      m_visibleCommandsList;
  protected String                     m_backend;
  protected String                     m_sessionCode;
  protected String                     m_sessionMode;
  protected String                     m_sessionIndex;
  /**
   * The single model behind both JLists, so an index selected in either list addresses the same
   * command; subclasses may swap in another model before registering or displaying.
   */
  protected DefaultListModel           m_commandsModel = new DefaultListModel();

  /**
   * CustomizeDialog constructor.
   * 
   * @param framework
   * @param backend
   * @param sessionCode
   * @param sessionMode
   * @param sessionIndex
   */
  public CustomizeDialog(
    Framework framework,
    String backend,
    String sessionCode,
    String sessionMode,
    String sessionIndex )
  {
    super(framework);

    m_backend = backend;
    m_sessionCode = sessionCode;
    m_sessionMode = sessionMode;
    m_sessionIndex = sessionIndex;

    // A null or empty index falls back to "1" before any request is built.
    if (m_sessionIndex == null || m_sessionIndex.equals(""))
      m_sessionIndex = "1";

    if (getFramework().getWebtop().inGuiTestMode())
    {
      setName("dialog_personalize");
    }

    // Runs the overridable getListsPanel() from this constructor, so an override executes before
    // its subclass constructor body has run.
    setContent(getListsPanel());

    addOKButton();
    addCancelButton();
  }

  /**
   * Adds the reset button, which removes the stored customization.
   * 
   * @param aButtonPanel
   *          javax.swing.JPanel
   */
  protected void addOtherButtons( JPanel aButtonPanel )
  {

    JButton resetButton = new JButton(getFramework().getResource("CUSTOMIZE_DLG.reset"));
    resetButton.addActionListener(new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        // Restores states first; the empty element then goes out with ok=false, which send() maps
        // to method remove.
        reset();

        StringBuffer commands = new StringBuffer();
        // With the default tag this yields "<SESSION><COMMANDS></COMMANDS></SESSION>".
        commands.append("<SESSION><" + getTag() + ">");
        commands.append("</" + getTag() + "></SESSION>");
        send(commands.toString(), false);
        // in reset case, we are not waiting for the response from the servlet
      }
    });
    if (getFramework().getWebtop().inGuiTestMode())
    {
      if (resetButton != null)
      {
        resetButton.setName("button.reset");
      }
    }
    aButtonPanel.add(resetButton);
  }

  /**
   * This method returns the list panel between the hidden list and the visible list. This is created overridable, to provide additional hooks
   * for components subclassing
   * 
   * @return javax.swing.JPanel
   */
  protected JPanel getListsPanel()
  {
    JPanel splitPanel = new JPanel();
    splitPanel.setLayout(new FixedBoxLayout(splitPanel, 2));

    boolean isBidi = getFramework().isInBidiMode();

    ImageIcon leftArrowIcon = ResourceFactory.makeIcon("webtop/client/icons/leftbutton.gif");
    ImageIcon leftArrowRollover = ResourceFactory.makeIcon("webtop/client/icons/leftbutton_mo.gif");
    ImageIcon rightArrowIcon = ResourceFactory.makeIcon("webtop/client/icons/rightbutton.gif");
    ImageIcon rightArrowRollover = ResourceFactory.makeIcon("webtop/client/icons/rightbutton_mo.gif");

    // In bidi mode the icons are swapped, but the actions are not: leftButton always hides and
    // rightButton always shows.
    ImageButton leftButton = new ImageButton(getFramework(), isBidi ? rightArrowIcon : leftArrowIcon);
    ImageButton rightButton = new ImageButton(getFramework(), isBidi ? leftArrowIcon : rightArrowIcon);

    JPanel hiddenPanel = new JPanel();
    hiddenPanel.setLayout(new FixedBoxLayout(hiddenPanel, 3));
    // The resource keys derive from getTag(), e.g. "CUSTOMIZE_DLG_COMMANDS.hidden" for the default
    // tag.
    JLabel flourishLabel = new JLabel(getFramework().getResource("CUSTOMIZE_DLG_" + getTag() + ".hidden"));
    flourishLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);

    m_hiddenCommandsList = new JList(m_commandsModel);
    m_hiddenCommandsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane hiddenListSP = new JScrollPane(m_hiddenCommandsList);
    hiddenListSP.setPreferredSize(new Dimension(250, 300));
    hiddenListSP.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
    m_hiddenCommandsList.setVisibleRowCount(10);
    m_hiddenCommandsList.addKeyListener(new KeyAdapter()
    {
      public void keyPressed( KeyEvent inputEvent )
      {
        // Only a plain Enter acts; consuming the event stops the list or dialog from also handling
        // it.
        if (!inputEvent.isAltDown() && !inputEvent.isControlDown() && !inputEvent.isShiftDown() && (inputEvent.getKeyCode() == KeyEvent.VK_ENTER))
        {
          showCommand();
          inputEvent.consume();
        }
      }
    });

    hiddenPanel.add(flourishLabel);
    hiddenPanel.add(hiddenListSP);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FixedBoxLayout(buttonPanel, 3));
    leftButton.setRolloverIcon(isBidi ? rightArrowRollover : leftArrowRollover);
    leftButton.addActionListener(new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        hideCommand();
      }
    });
    rightButton.setRolloverIcon(isBidi ? leftArrowRollover : rightArrowRollover);
    rightButton.addActionListener(new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        showCommand();
      }
    });

    buttonPanel.add(leftButton);
    buttonPanel.add(rightButton);

    JPanel visiblePanel = new JPanel();
    visiblePanel.setLayout(new FixedBoxLayout(visiblePanel, 3));
    flourishLabel = new JLabel(getFramework().getResource("CUSTOMIZE_DLG_" + getTag() + ".visible"));
    flourishLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);

    m_visibleCommandsList = new JList(m_commandsModel);
    m_visibleCommandsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane visibleListSP = new JScrollPane(m_visibleCommandsList);
    visibleListSP.setPreferredSize(new Dimension(250, 300));
    visibleListSP.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
    m_visibleCommandsList.setVisibleRowCount(10);
    m_visibleCommandsList.addKeyListener(new KeyAdapter()
    {
      public void keyPressed( KeyEvent inputEvent )
      {
        if (!inputEvent.isAltDown() && !inputEvent.isControlDown() && !inputEvent.isShiftDown() && (inputEvent.getKeyCode() == KeyEvent.VK_ENTER))
        {
          hideCommand();
          inputEvent.consume();
        }
      }
    });

    // Keeps the hide button in step with the visible list, because separators and fake commands
    // must not be hidden and nothing selected means nothing to hide.
    m_visibleCommandsList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged( ListSelectionEvent e )
      {
        int index = m_visibleCommandsList.getSelectedIndex();
        if (index >= 0)
        {
          Command command = (Command) m_commandsModel.elementAt(index);
          if ("SEPARATOR".equals(command.getId()) || "FAKECOMMAND".equals(command.getInfo()))
            leftButton.setEnabled(false);
          else
            leftButton.setEnabled(true);
        }
        else
        {
          leftButton.setEnabled(false);
        }
      }
    });

    visiblePanel.add(flourishLabel);
    visiblePanel.add(visibleListSP);

    splitPanel.add(hiddenPanel);
    splitPanel.add(Box.createRigidArea(new Dimension(10, 10)));
    splitPanel.add(buttonPanel);
    splitPanel.add(Box.createRigidArea(new Dimension(10, 10)));
    splitPanel.add(visiblePanel);

    setTitle(getFramework().getResource("CUSTOMIZE_DLG_" + getTag()));

    if (getFramework().getWebtop().inGuiTestMode())
    {
      if (m_hiddenCommandsList != null)
      {
        m_hiddenCommandsList.setName("dialog_list_hidden");
      }
      if (m_visibleCommandsList != null)
      {
        m_visibleCommandsList.setName("dialog_list_visible");
      }
      if (leftButton != null)
      {
        leftButton.setName("button.hide");
      }
      if (rightButton != null)
      {
        rightButton.setName("button.show");
      }
    }

    return splitPanel;
  }

  /**
   * Adds a command to the list model; anything that is not a command becomes a separator.
   * 
   * @param entry
   * @param level
   */
  protected void register( Object entry, int level )
  {

    // Null or any non-Command entry becomes a separator placeholder, so every model element can be
    // cast to Command later.
    if (entry == null || !(entry instanceof Command))
      entry = new Command("SEPARATOR", null);
    Command c = (Command) entry;

    if (entry instanceof ERPForm.FakeCommand)
    {
      c.setInfo("FAKECOMMAND");
    }

    // State codes in info2[1] are -2 still initially hidden, 1 visible and -1 hidden; info2[0]
    // keeps the nesting level passed in.
    if (c.isStillInitialHidden())
    {
      c.setInfo2(new int[] { level, -2 });
    }
    else if (isCommandVisible(c))
    {
      c.setInfo2(new int[] { level, 1 });
    }
    else
    {
      c.setInfo2(new int[] { level, -1 });
    }

    m_commandsModel.addElement(entry);
  }

  /**
   * Whether the command is marked visible in this dialog.
   */
  protected boolean isVisible( Command c )
  {
    // Assumes info2 was set by register(); a command that skipped it would fail here.
    int[] val = (int[]) c.getInfo2();
    return val[1] == 1;
  }

  /**
   * Marks the command selected in the visible list as hidden.
   */
  private void hideCommand()
  {
    int selectedIndex = m_visibleCommandsList.getSelectedIndex();
    if (selectedIndex >= 0)
    {
      Command command = (Command) m_commandsModel.elementAt(selectedIndex);

      // Separators and fake commands keep their state, matching the disabled hide button.
      if (!"SEPARATOR".equals(command.getId()) && !"FAKECOMMAND".equals(command.getInfo()))
      {
        ((int[]) command.getInfo2())[1] = -1;
      }
    }
    // Runs even with no selection, so the lists are refreshed anyway.
    rerender();
  }

  /**
   * Recomputes the state of separators and submenu entries and refreshes both lists.
   */
  protected void rerender()
  {
    // True once a command since the last separator or fake command is visible.
    boolean hasVisible = false;
    for (int i = 0; i < m_commandsModel.size(); i++)
    {
      Command command = (Command) m_commandsModel.getElementAt(i);
      // Example: [A visible, SEP, B hidden, SEP] gives the first separator 1 and the second -2,
      // since B's group had nothing visible.
      if ("SEPARATOR".equals(command.getId()))
      {
        ((int[]) command.getInfo2())[1] = hasVisible ? 1 : -2;
        hasVisible = false;
      }
      else
      {
        if (!hasVisible)
          hasVisible = isVisible(command);

        // A fake command is always kept visible and starts a new group, so its own state does not
        // count for the commands after it.
        if ("FAKECOMMAND".equals(command.getInfo()))
        {
          ((int[]) command.getInfo2())[1] = 1;
          hasVisible = false;
        }

        // A hidden level-1 command that was not initially hidden marks its enclosing fake command.
        if (!isVisible(command) && ((int[]) command.getInfo2())[0] == 1 && ((int[]) command.getInfo2())[1] != -2)
        {
          // Walks back to the nearest fake command and sets it to 2; the scan stops before index
          // 0. Example: [C, Fake F, X level 1 hidden] sets F to 2 when X is reached at index 2.
          for (int j = i - 1; j > 0; j--)
          {
            Command potentialFakeCommand = (Command) m_commandsModel.getElementAt(j);
            if ("FAKECOMMAND".equals(potentialFakeCommand.getInfo()))
            {
              ((int[]) potentialFakeCommand.getInfo2())[1] = 2;
              break;
            }
          }
        }
      }
    }

    // Installing fresh renderers makes both lists repaint with the recomputed states.
    m_visibleCommandsList.setCellRenderer(new ButtonCellRenderer(false));
    m_hiddenCommandsList.setCellRenderer(new ButtonCellRenderer(true));
  }

  /**
   * Marks the command selected in the hidden list as visible.
   */
  private void showCommand()
  {
    int selectedIndex = m_hiddenCommandsList.getSelectedIndex();
    if (selectedIndex >= 0)
    {
      // An initially hidden command (-2) can also be shown; separators are recomputed by
      // rerender() anyway.
      Command command = (Command) m_commandsModel.elementAt(selectedIndex);

      ((int[]) command.getInfo2())[1] = 1;
    }
    rerender();
  }

  /**
   * Appends the COMMAND element for the given command.
   */
  private void customizeCommand( StringBuffer sb, Command c, boolean hide )
  {
    // Example: id SAVE with hide false appends "<COMMAND ID='SAVE' VISIBLE='TRUE'/>".
    sb.append("<COMMAND ID='");
    sb.append(c.getId());
    sb.append("' ");
    sb.append("VISIBLE='");
    sb.append(Boolean.toString(!hide).toUpperCase());
    sb.append("'/>");
  }

  /**
   * Returns the tag of the customization element.
   */
  protected String getTag()
  {
    return "COMMANDS";
  }

  /**
   * Sends the customization to the CustomizeServlet; ok selects save, otherwise remove.
   */
  private void send( String commands, boolean ok )
  {
    // The request goes to CustomizeServlet on the backend given to the constructor.
    Request aRequest = getFramework().getCommLib().createRequest("CustomizeServlet", m_backend);

    aRequest.setArg("method", ok ? "save" : "remove");
    aRequest.setArg("sessionCode", m_sessionCode);
    aRequest.setArg("sessionMode", m_sessionMode);
    // In satellite mode the index is always "1", whatever the constructor received.
    aRequest.setArg("sessionIndex", "satellite".equals(m_sessionMode) ? "1" : m_sessionIndex);
    aRequest.setArg("sessionCustomization", commands);
    // The request is sent with a null argument to send().
    aRequest.send(null);
  }

  protected void reset()
  {
    // The base version only refreshes the lists; subclass overrides change the states and then
    // call this.
    m_visibleCommandsList.setCellRenderer(new ButtonCellRenderer(false));
    m_hiddenCommandsList.setCellRenderer(new ButtonCellRenderer(true));
  }

  /**
   * Returns the commands of the list model.
   */
  protected Enumeration getCommands()
  {
    // Overridable so a subclass can return commands from several models.
    return m_commandsModel.elements();
  }

  /**
   * Stores the customization and applies it to the commands.
   * 
   * @return boolean
   */
  public boolean afterOk()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<SESSION><" + getTag() + ">");

    // Uses getCommands(), so an override that spans several models saves all of them at once.
    for (Enumeration e = getCommands(); e.hasMoreElements();)
    {
      Command c = (Command) e.nextElement();

      if ("FAKECOMMAND".equals(c.getInfo()))
        continue;
      if ("SEPARATOR".equals(c.getId()))
        continue;

      // Example: A visible and B hidden give "<SESSION><COMMANDS><COMMAND ID='A'
      // VISIBLE='TRUE'/><COMMAND ID='B' VISIBLE='FALSE'/></COMMANDS></SESSION>".
      if (isVisible(c))
      {
        customizeCommand(sb, c, false);
        showCommand(c);
      }
      else if (!c.isStillInitialHidden())
      {
        // A command that is hidden and still initially hidden is neither written nor applied.
        customizeCommand(sb, c, true);
        hideCommand(c);
      }
    }

    sb.append("</" + getTag() + "></SESSION>");

    // The result is sent with method save, and the method returns true in every case.
    send(sb.toString(), true);
    return true;
  }

  /**
   * is the command visible.
   * 
   * @return
   * @param c
   */
  protected abstract boolean isCommandVisible( Command c );

  /**
   * show command
   * 
   * @param c
   */
  protected abstract void showCommand( Command c );

  /**
   * hide command
   * 
   * @param c
   */
  protected abstract void hideCommand( Command c );

}

package com.calravio.webtop.client.dialogs;

import com.calravio.laf.CommonUILookAndFeel;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.PanelFactory;
import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.init.Webtop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * extends InternalFrame frame for webtop specific usages.
 * 
 */

public class InternalFrame extends Workbook.InternalFrame implements ActionListener, KeyListener
{
  private boolean m_okButton = false;
  private boolean m_cancelButton = false;
  private boolean m_okButtonInitiallyEnabled = true;

  private boolean m_yesNo = false;
  private boolean m_closeButton = false;
  private boolean m_applyButton = false;
  private Command[] m_commands = null;
  // the number of buttons that close the dialog starting from the left
  // same as beginning of the array m_commands
  private int m_numberOfClosingButtons = 0;

  protected boolean m_ok = false;

  private JPanel m_borderPanel;
  private JButton m_jcloseButton;
  private Component m_defaultComponent;

  private static String CMD_OK = "OK";
  private static String CMD_CANCEL = "CANCEL";
  private static String CMD_APPLY = "APPLY";
  protected JPanel buttons;
  private final PanelFactory panelFactory;
  private final boolean inCommonUI;

  public InternalFrame(Framework a_fw)
  {
    super(a_fw, null, null);

    this.setComponentOrientation(a_fw.getComponentOrientation());
    getContentPane().setLayout(new BorderLayout(5, 5));
    setClosable(true);
    inCommonUI = a_fw.getWebtop().inCommonUI();
    panelFactory = new PanelFactory(inCommonUI);
    // Under the CommonUI look the frame is transparent so that look can paint its own background.
    if (inCommonUI && UIManager.getLookAndFeel() instanceof CommonUILookAndFeel)
    {
      setOpaque(false);
    }
  }

  private String m_image;

  public void setImage(String a_image)
  {
    m_image = a_image;
  }

  public String getImage()
  {
    return m_image;
  }

  public void setContent(JComponent content)
  {
    // An image panel passes its image to the frame; the image label is shown only when the frame
    // is not shown in a tab.
    if (content instanceof ModalDialog.ImagePanel)
    {
      m_image = ((ModalDialog.ImagePanel) content).getImage();
      if (!showFrameInTab() && (m_image != null))
        ((ModalDialog.ImagePanel) content).getImageLabel().setVisible(true);
    }
    m_borderPanel = new JPanel();
    m_borderPanel.setLayout(new BorderLayout());
    getContentPane().add(m_borderPanel, BorderLayout.CENTER);
    
    
    // Content taller than 500 pixels is put in a scroll pane 500 high; the extra 50 pixels of
    // width leave room for the scroll bar.
    if (content.getPreferredSize().getHeight() > 500)
    {
      // add a few pixels to the scroll pane width
      JScrollPane pane = new JScrollPane(content);
      pane.setPreferredSize(new Dimension(content.getPreferredSize().width + 50, 500));
      m_borderPanel.add(pane, BorderLayout.CENTER);
    }
    else
    {
      m_borderPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
      m_borderPanel.add(content, BorderLayout.CENTER);
    }
  }

  public void setClosable(boolean b)
  {
    super.setClosable(b);

    // The close button exists only after showFrame has run, so before that only the frame flag
    // changes.
    if (m_jcloseButton != null)
      m_jcloseButton.setEnabled(b);
  }

  public void addOKButton()
  {
    addOKButton(true);
  }

  /**
   * The button is only created in showFrame, so these calls must come before showModal or
   * showFrame.
   */
  public void addOKButton(boolean a_initiallyEnabled)
  {
    m_okButton = true;
    m_okButtonInitiallyEnabled = a_initiallyEnabled;
  }

  public void addCancelButton()
  {
    m_cancelButton = true;
  }

  public void addCloseButton()
  {
    m_closeButton = true;
  }

  public void addApplyButton()
  {
    m_applyButton = true;
  }

  public void addYesNoButtons()
  {
    addOKButton();
    addCancelButton();
    m_yesNo = true;
  }

  public void setCommands(Command[] commands, int a_numberOfClosingButtons)
  {
    m_commands = commands;
    m_numberOfClosingButtons = a_numberOfClosingButtons;
  }

  public final void showModal()
  {
    showFrame(true, false);
  }

  public void showFrame(final boolean a_showModal, final boolean associateWithTaskBar)
  {
    Runnable r = new Runnable() {
      public void run()
      {
        // An empty strip as wide as the title plus 32 pixels for the frame buttons forces the
        // frame wide enough to show the whole title.
        if (m_borderPanel != null)
        {
          // very ugly hack to make sure the title fits or else the title in internal frame
          // won't show
          JLabel makeSureTheTitleFits = new JLabel(InternalFrame.this.getTitle());
          makeSureTheTitleFits.setFont(UIManager.getFont("InternalFrame.titleFont"));
          int width = makeSureTheTitleFits.getPreferredSize().width + 32; // 32 is the buttons on the internal frame
          JPanel p = new JPanel();
          p.setPreferredSize(new Dimension(width, 1));
          m_borderPanel.add(p, BorderLayout.NORTH);
        }
        // if ESC will close dialog
        JButton defaultButton = null;
        InputMap keyMap = InternalFrame.this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = InternalFrame.this.getActionMap();

        keyMap.put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
        actionMap.put("cancel", new AbstractAction() {
          public void actionPerformed(ActionEvent e)
          {
            // A frame that cannot be closed can still be left with ESC when it has exactly two
            // commands and both close; ESC then runs the second one.
            if (isClosable())
              doCancel();
            else
            if (m_commands != null
                    && m_commands.length == 2
                    && m_numberOfClosingButtons == 2)
              executeCommandAndClose(new Integer(1));
          }
        });

        keyMap.put(KeyStroke.getKeyStroke("ENTER"), "ok");
        actionMap.put("ok", new AbstractAction() {
          public void actionPerformed(ActionEvent e)
          {
            if (isClosable() && isOkButtonEnabled() && (m_okButton || m_commands == null))
              doOk();
            else {
							// A frame that cannot be closed, whose OK button is disabled, or that has
							// commands but no OK button answers ENTER by clicking its default button
							// instead of running OK.
							if (getRootPane() != null && getRootPane().getDefaultButton() != null)
								getRootPane().getDefaultButton().doClick();
            }
          }
        });

        buttons = panelFactory.createButtonsPanel(applyCommonUIDialogLayout);
        // FixedBoxLayout is used unless CommonUI is active and its dialog layout is applied.
        if(!inCommonUI || !applyCommonUIDialogLayout)
          buttons.setLayout(new FixedBoxLayout(buttons, BoxLayout.LINE_AXIS));
        buttons.add(Box.createRigidArea(new Dimension(5, 25)));

        if (m_okButton)
        {
          JButton ok = new JButton(m_yesNo ? getFramework().getResource("YES") : getFramework().getResource("OK"));
          ok.addActionListener(InternalFrame.this);
          ok.addKeyListener(InternalFrame.this);
          ok.setActionCommand(CMD_OK);
          ok.setEnabled(m_okButtonInitiallyEnabled);
          ok.setName("button.ok");

          // OK becomes the default button, but a closing command marked as default below replaces
          // it.
          defaultButton = ok;

          buttons.add(ok);
          addRigidArea(buttons);
        }

        if (m_cancelButton)
        {
          JButton cancel = new JButton(m_yesNo ? getFramework().getResource("NO") : getFramework()
              .getResource("CANCEL"));
          cancel.addActionListener(InternalFrame.this);
          cancel.addKeyListener(InternalFrame.this);
          cancel.setActionCommand(CMD_CANCEL);
          cancel.setName("button.cancel");
          buttons.add(cancel);
          addRigidArea(buttons);
        }

        if (m_applyButton)
        {
          JButton apply = new JButton(getFramework().getResource("APPLY"));
          apply.addActionListener(InternalFrame.this);
          apply.addKeyListener(InternalFrame.this);
          apply.setActionCommand(CMD_APPLY);
          buttons.add(apply);
          addRigidArea(buttons);
        }

        if (m_closeButton)
        {
          m_jcloseButton = new JButton(getFramework().getResource("CLOSE"));
          m_jcloseButton.addActionListener(InternalFrame.this);
          m_jcloseButton.addKeyListener(InternalFrame.this);
          // Close uses the cancel command, so it behaves exactly like Cancel.
          m_jcloseButton.setActionCommand(CMD_CANCEL);
          buttons.add(m_jcloseButton);
          addRigidArea(buttons);
          if (!isClosable())
            m_jcloseButton.setEnabled(false);
        }

        addOtherButtons(buttons);


        if (m_commands != null)
        {
          // Closing buttons go through executeCommandAndClose with their index, so the command
          // runs and then the frame closes; null entries get no button.
          for (int i = 0; i < m_numberOfClosingButtons; i++)
          {
            if (m_commands[i] != null)
            {
              Command close = new Command(InternalFrame.this, "executeCommandAndClose",
                  new Object[] {new Integer(i)});
              close.setText(m_commands[i].getText());
              JButton button = new JButton();
              button.setText(m_commands[i].getText());
              button.setToolTipText(m_commands[i].getTooltip());
              button.addActionListener(close);
              button.addKeyListener(InternalFrame.this);
              if (Webtop.inGuiTestMode())
                button.setName("button." + m_commands[i].getText().toLowerCase());

              buttons.add(button);
              addRigidArea(buttons);
              if (m_commands[i].isDefaultCommand())
                defaultButton = button;
            }
          }
          // all commands that does not close should be added as listener for click on button
          for (int i = m_numberOfClosingButtons; i < m_commands.length; i++)
          {
            if (m_commands[i] != null)
            {
              JButton button = new JButton();
              button.setText(m_commands[i].getText());
              button.setToolTipText(m_commands[i].getTooltip());
              button.addActionListener(m_commands[i]);
              button.addKeyListener(InternalFrame.this);
              if (Webtop.inGuiTestMode())
                button.setName("button." + m_commands[i].getText().toLowerCase());

              buttons.add(button);
              addRigidArea(buttons);
            }
          }
        }

        // With no default chosen, the first enabled button in the panel order is used; rigid areas
        // are skipped because they are not buttons.
        if (defaultButton == null)
        {
          // find first enabled button if no default
          // comes from never setting anything as default and using
          // setEnabled on the first button
          for (int i = 0; i < buttons.getComponentCount(); i++)
          {
            Component comp = buttons.getComponent(i);
            if (comp instanceof JButton && comp.isEnabled())
            {
              defaultButton = (JButton) comp;
              break;
            }
          }
        }

        Container content = InternalFrame.this.getContentPane();

        addButtonPanel(content, buttons);


        // The frame is added before focus is requested, because focus can only go to a component
        // that is shown.
        getFramework().addFrame(InternalFrame.this, a_showModal, associateWithTaskBar);
        

        if (defaultButton != null)
        {
          // focus on button
          if (m_defaultComponent == null)
            m_defaultComponent = defaultButton;
          defaultButton.setDefaultCapable(true);
          InternalFrame.this.getRootPane().setDefaultButton(defaultButton);
          m_defaultComponent.requestFocusInWindow();
        }
        else
        {
          // focus on frame itself
          if (m_defaultComponent == null)
          {
            // With no buttons and no default component, the frame itself takes focus so the ESC
            // and ENTER keys still work.
            InternalFrame.this.setFocusable(true);
            m_defaultComponent = InternalFrame.this;
            m_defaultComponent.requestFocusInWindow();
          }
          else
          {
            m_defaultComponent.requestFocusInWindow();
          }
        }
      }
    };
    // All building runs later on the event thread, so the frame is not yet built when showFrame
    // returns.
    SwingUtilities.invokeLater(r);

  }

  protected void addRigidArea(JPanel buttonsPanel)
  {
    buttonsPanel.add(Box.createRigidArea(new Dimension(5, 0)));
  }

  private boolean isOkButtonEnabled()
  {
    for (int i = 0; i < buttons.getComponentCount(); i++)
    {
      Component c = buttons.getComponent(i);
      if (c instanceof JButton && CMD_OK.equals(((JButton) c).getActionCommand()))
        return c.isEnabled();
    }
    return true;
  }

  protected void addButtonPanel(Container parent, JPanel buttons)
  {
    parent.add(buttons, BorderLayout.SOUTH);
    parent.applyComponentOrientation(getFramework().getComponentOrientation());
  }

  /**
   * Add other buttons. This method can be overriden to add your own buttons to the "other buttons" area. This method is called
   * after the default buttons have been added and before the buttons of the commands are added.
   */
  protected void addOtherButtons(JPanel buttonPanel)
  {
    // do nothing by default, see in the overriden method
  }

  /**
   * this method is called when ok, cancel and apply buttons on the dialog are clicked
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals(CMD_OK))
      doOk();
    else if (e.getActionCommand().equals(CMD_CANCEL))
      doCancel();
    else if (e.getActionCommand().equals(CMD_APPLY))
      doApply();
  }

  public void keyReleased(KeyEvent ev)
  {
  // do nothing
  }

  public void keyPressed(KeyEvent ev)
  {

    try
    {
      // Left arrow and Shift+Tab move focus back; Right arrow and Tab move it forward among the
      // buttons.
      if ((ev.getKeyCode() == KeyEvent.VK_LEFT)
          || (ev.isShiftDown() && ev.getKeyChar() == KeyEvent.VK_TAB))
      {
        Component comp = getFocusTraversalPolicy().getComponentBefore(InternalFrame.this, (Component) ev.getSource());
        if (comp != null)
          comp.requestFocusInWindow();
        ev.consume();
      }
      else if ((ev.getKeyCode() == KeyEvent.VK_RIGHT) || (!ev.isShiftDown() && ev.getKeyChar() == KeyEvent.VK_TAB))
      {
        Component comp = getFocusTraversalPolicy().getComponentAfter(InternalFrame.this, (Component) ev.getSource());
        if (comp != null)
          comp.requestFocusInWindow();
        ev.consume();
      }
    }
    catch (Exception ex)
    {
      // protect not to crash
    }
  }

  public void keyTyped(KeyEvent ev)
  {
    // do nothing
  }

  private void onOK()
  {
    // When beforeOK returns false the frame stays open and m_ok stays false.
    if (beforeOK())
    {
      m_ok = true;
      close();

      Runnable r = new Runnable() {
        public void run()
        {
          afterOk();
        }
      };

      // afterOk runs in a later event, after the frame has closed.
      SwingUtilities.invokeLater(r);
    }
    else
      m_ok = false;
  }

  /**
   * Override this method in subclasses to do something before the dialog is actually closed. This step is performed after the OK
   * button is pressed and before afterOk is called.
   * 
   * @return true if ok
   */
  public boolean beforeOK()
  {
    return true;
  }

  /**
   * Override this method in subclasses to do something after the dialog is actually closed. This step is performed after the OK
   * button is pressed and after beforeOK is called.
   * 
   * @return true if ok
   */
  public boolean afterOk()
  {
    return true;
  }

  public void doOk()
  {
    onOK();
  }

  public void doApply()
  {
  // do nothing;
  }

  public void doCancel()
  {
    close();
  }

  public void close()
  {
    super.close();
  }

  /**
   * Called when the user clicks on the x button on the dialog. Uses cancel if present, otherwise executes the last command
   * with null as commandArgs.
   */
  public void closeByUserByPressingX()
  {
    // A frame that cannot be closed ignores the X button.
    if (isClosable())
    {
      if (m_cancelButton)
      {
        doCancel();
      }
      else
      {
        if (m_commands != null && m_commands.length > 0)
        {
          // Without Cancel the last command runs with null arguments, and then the frame closes.
          m_commands[m_commands.length - 1].execute(null);
          close();
        }
        else
        {
          close();
        }
      }
    }
  }

  public final void executeCommandAndClose(Integer a_commandindex)
  {
    int index = a_commandindex.intValue();

    // An index past the end of the array runs no command, but the frame still closes.
    if (m_commands.length > index)
      if (m_commands[index] != null)
        m_commands[index].execute(null);

    close();
  }

  public Component getDefaultComponent()
  {
    return m_defaultComponent;
  }

  public void setDefaultComponent(Component a_component)
  {
    m_defaultComponent = a_component;
  }

  public boolean getApplyCommonUILayoutStyle()
  {
    return applyCommonUIDialogLayout;
  }

  protected boolean applyCommonUIDialogLayout=true;
}

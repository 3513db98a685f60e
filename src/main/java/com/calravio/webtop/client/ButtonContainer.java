package com.calravio.webtop.client;

import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.widgets.CommandButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * This class encapsulates all the layout of command buttons. It provides control of the
 * wrapping behavior and keeps track of all of the buttons available to the framework
 */

@SuppressWarnings("serial")
public class ButtonContainer extends JToolBar implements FrameworkReferent {
  // Hold on to all of the (non-tab specific) buttons in this container...
  private Vector<JButton> m_buttons = new Vector<JButton>();
  /**
   * Buttons for the current tab only. They are replaced in full by setTabSpecificCommands and
   * placed around the regular buttons in refresh.
   */
  private Vector<JButton> m_tabSpecificButtons = new Vector<JButton>();
  /**
   * One button per command, reused across calls so that a command's key binding and state stay
   * with a single button.
   */
  private Hashtable<Command, JButton> m_buttonsByCommandId = new Hashtable<Command, JButton>();
  private boolean m_hasMarkedFirstButton = false;
  private final Framework m_framework;
  private JPanel buttonPanel = new JPanel();
  List<JButton> allDisplayedButtons = new ArrayList<JButton>();

  public ButtonContainer() {
    this(Framework.getInstance());
  }

  public ButtonContainer(Framework a_fw) {
    setOpaque(false);
    m_framework = a_fw;
    setFloatable(false);
    setRollover(true);

    setComponentOrientation(m_framework.getComponentOrientation());
    setBorderPainted(true);
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
    buttonPanel.applyComponentOrientation(m_framework.getComponentOrientation());
    if (m_framework.getWebtop().inCommonUI()) {
      Class<?>[] connectingClasses = new Class<?>[0];
      buttonPanel.setLayout(new ConnectingHorizontalLayoutManager(buttonPanel, BoxLayout.LINE_AXIS, connectingClasses));
    }
    buttonPanel.setOpaque(false);
    buttonPanel.applyComponentOrientation(m_framework.getComponentOrientation());

    if(!m_framework.getWebtop().inCommonUI()){
      this.setLayout(new BorderLayout());
      buttonPanel.setLayout(new WrappingFlowLayout(m_framework, FlowLayout.LEADING, 0));
    } else {
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      setBorder(BorderFactory.createEmptyBorder());
    }
    repaint();
  }

  private void addButton(JButton button) {
    allDisplayedButtons.add(button);
    // Brings every displayed button up to the tallest preferred height seen so far, so the row
    // stays even. The test reads preferred heights, so buttons that have not been laid out yet
    // also raise the height.
    double largestHeight = button.getPreferredSize().getHeight();
    for(JButton currentButton : allDisplayedButtons)
    {
      if(currentButton.getPreferredSize().getHeight() > largestHeight){
        largestHeight = (int) currentButton.getPreferredSize().getHeight();
      }
    }
    for(JButton currentButton : allDisplayedButtons)
    {
      Dimension preferredSize = new Dimension((int) currentButton.getPreferredSize().getWidth(), (int) largestHeight);
      currentButton.setPreferredSize(preferredSize);
    }

    buttonPanel.add(button);
    buttonPanel.repaint();
    // The panel is added again on every call. Adding a component that is already present moves it
    // rather than adding it twice.
    this.add(buttonPanel);
    repaint();
  }

  /**
   * @param a_command the command to show.
   * @param a_useAlternative - Set to true if a_command.getAlternateText() should be used for the button text
   * @param a_insertAtPositionZero - Set to true if you wish this button to be inserted at index 0 of the
   * list of command buttons. This does not affect tab-specific buttons.
   * @param a_replaceText - String to use as replace text on the specified command, or null for no replacement
   * @return the CommandButton used
   */
  public JButton showTabCommandButton(final Command a_command, boolean a_useAlternative, boolean a_insertAtPositionZero,
      String a_replaceText) {
    String text = a_useAlternative ? a_command.getAlternativeText() : a_command.getText();
    text = Framework.replaceText(text, a_replaceText);
    String tooltip = a_command.getTooltip();
    tooltip = Framework.replaceText(tooltip, a_replaceText);

    // The key binding works whenever the window has focus, but it only runs the command while the
    // command is visible and enabled.
    if(a_command.getKeyStroke() != null) {
      InputMap keyMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      ActionMap actionMap = getActionMap();
      keyMap.put(a_command.getKeyStroke(), a_command.getId());
      actionMap.put(a_command.getId(), new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          if(a_command.isVisible() && a_command.isEnabled())
          {
            a_command.execute(null);
          }
        }
      });
    }

    // The text and state are only set when the button is first created, so a later call with
    // different replace text does not change an existing button.
    ButtonContainerButton cmdButton = (ButtonContainerButton) m_buttonsByCommandId.get(a_command);
    if (cmdButton == null) {
      if (a_command.getImage() != null && !m_framework.getWebtop().inCommonUI()) {
    	  cmdButton = new ButtonContainerButton(a_command, CommandButton.ICON_AND_TEXT);
      } else {
    	  cmdButton = new ButtonContainerButton(a_command, CommandButton.TEXT_ONLY);
      }
      cmdButton.setText(text);
      cmdButton.setVisible(a_command.isVisible());
      cmdButton.setEnabled(a_command.isEnabled());
      m_buttonsByCommandId.put(a_command, cmdButton);
    }

    // Stops the same command from being listed twice. With a_insertAtPositionZero, the button goes
    // before the regular buttons already present.
    if (!m_buttons.contains(cmdButton)) {
      if (a_insertAtPositionZero) {
        m_buttons.insertElementAt(cmdButton, 0);
      } else {
        m_buttons.addElement(cmdButton);
      }

      if (Webtop.inGuiTestMode()) addTestIdToButton(a_command, cmdButton);
    }
    return cmdButton;
  }

  private void addTestIdToButton(Command a_command, ButtonContainerButton a_button) {
    String id = "bc";
    Component comp = this;

    // Walks up to the nearest enclosing form widget for its test id. If none is found, the prefix
    // "bc" is used.
    while (comp.getParent() != null && !(comp instanceof AbstractFormWidget)) {
      comp = comp.getParent();
    }

    if (comp instanceof AbstractFormWidget) {
      id = ((AbstractFormWidget) comp).getTestId();
    }

    id += "_tb_" + a_command.getId();
    a_button.setName(id);
  }

  /**
   * Clears only the regular buttons. Tab-specific buttons and the command-to-button map are kept.
   */
  public void empty() {
    m_buttons.removeAllElements();
  }

  public boolean isEmpty() {
    return m_buttons.isEmpty();
  }

  /**
   * @return true if this container has at least 1 button that is currently enabled
   */
  public boolean hasEnabledButton() {
    for (int i = m_buttons.size() - 1; i >= 0; i--) {
      if (m_buttons.elementAt(i).isEnabled()) {
        return true;
      }
    }

    for (int i = m_tabSpecificButtons.size() - 1; i >= 0; i--) {
      if (m_tabSpecificButtons.elementAt(i).isEnabled()) {
        return true;
      }
    }

    return false;
  }

  /**
   * @return true if this container has at least 1 button that is currently visible
   */
  public boolean hasVisibleButton() {
    for (int i = m_buttons.size() - 1; i >= 0; i--) {
      if (m_buttons.elementAt(i).isVisible()) {
        return true;
      }
    }

    for (int i = m_tabSpecificButtons.size() - 1; i >= 0; i--) {
      if (m_tabSpecificButtons.elementAt(i).isVisible()) {
        return true;
      }
    }

    return false;
  }

  /**
   * @return true if this container has at least 1 tab specific button that is currently visible
   */
  public boolean hasVisibleTabSpecificButton() {
    for (int i = m_tabSpecificButtons.size() - 1; i >= 0; i--) {
      if (m_tabSpecificButtons.elementAt(i).isVisible()) {
        return true;
      }
    }

    return false;
  }

  public void refresh() {
    buttonPanel.removeAll();
    removeAll();
    allDisplayedButtons.clear();
    // The container is hidden when no regular or tab-specific button is visible, but its contents
    // are still rebuilt.
    if (!hasVisibleButton()) {
      setVisible(false);
    } else {
      setVisible(true);
    }

    Enumeration<JButton> tabEnumeration = m_tabSpecificButtons.elements();
    // Unless a first button is marked, the first tab specific button goes first...
    if (!m_hasMarkedFirstButton && tabEnumeration.hasMoreElements()) {
      JButton button = tabEnumeration.nextElement();
      addButton(button);
    }

    Enumeration<JButton> e = m_buttons.elements();
    while (e.hasMoreElements()) {
      JButton button = e.nextElement();
      addButton(button);
    }

    // Add the remaining tab specific buttons to the end...
    while (tabEnumeration.hasMoreElements()) {
      JButton button = tabEnumeration.nextElement();
      addButton(button);
    }

    updateUI();
  }

  /**
   * Sets the tab specific commandbuttons and refreshes the container
   * @param a_commands the tab specific commands
   */
  public void setTabSpecificCommands(List<Command> a_commands) {
    m_tabSpecificButtons.removeAllElements();
    int size = a_commands.size();

    for (int i = 0; i < size; i++) {
      Command a_command = a_commands.get(i);
      // Tab buttons are always text only, whatever the command's image.
      a_command.setAutoExecutable();

      ButtonContainerButton cmdButton = (ButtonContainerButton) m_buttonsByCommandId.get(a_command);
      if (cmdButton == null) {
        cmdButton = new ButtonContainerButton(a_command, CommandButton.TEXT_ONLY);
        m_buttonsByCommandId.put(a_command, cmdButton);

        if (Webtop.inGuiTestMode()) addTestIdToButton(a_command, cmdButton);
      }
      m_tabSpecificButtons.addElement(cmdButton);
    }

    refresh();
  }

  /**
   * @param a_hasMarkedFirstButton the m_hasMarkedFirstButton to set
   */
  public void setHasMarkedFirstButton(boolean a_hasMarkedFirstButton) {
    m_hasMarkedFirstButton = a_hasMarkedFirstButton;
  }

  /**
   * Counts the buttons placed by the last refresh, not the registered ones.
   */
  public int getButtonCount() {
    return allDisplayedButtons.size();
  }

  public Framework getFramework() {
    return m_framework;
  }
}

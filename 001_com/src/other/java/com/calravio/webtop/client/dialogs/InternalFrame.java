package com.calravio.webtop.client.dialogs;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.PanelFactory;
import com.calravio.webtop.client.Workbook;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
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
 * This implementation of a JInternalFrame is used whenever we need
 * a "dialog" to show in the Workbook. 
 */

public class InternalFrame extends Workbook.InternalFrame implements ActionListener, KeyListener {

	private boolean m_okButton = false;
	private boolean m_cancelButton = false;
	private boolean m_okButtonInitiallyEnabled = true;
	private boolean m_yesNo = false;
	private boolean m_closeButton = false;
	private boolean m_applyButton = false;
	private Command[] m_commands = null;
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

    /**
     * flags whether this is both a common UI web contents frame and a dialog,
     * in which case it should use the common UI OK/Cancel button order layout styles
     */
    private final boolean inCommonUI;

    /**
     * Whether to apply the common UI dialogs layout when 'inCommonUI'
     */
    protected boolean applyCommonUIDialogLayout = true;

    /**
	 * This constructor should be called by all subclasses
	 */

	public InternalFrame(Framework framework) {
		super(framework, null, null);
		setComponentOrientation(framework.getComponentOrientation());
		getContentPane().setLayout(new BorderLayout(5, 5));
		setClosable(true);

        inCommonUI = framework.getWebtop().inCommonUI();
        panelFactory = new PanelFactory(inCommonUI);

        if (inCommonUI) {
            setOpaque(false);
        }
	}

	/**
	 * This method can be called by dervived classes to initialize
	 * the client portion of the dialog. Basically this component 
	 * is added to a panel that is inserted into the Center of the
	 * content pane. Very tall content is wrapped in a scroll pane.
	 */

	public void setContent(JComponent content) {
		m_borderPanel = new JPanel();
		m_borderPanel.setLayout(new BorderLayout());
		m_borderPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(m_borderPanel, "Center");
		// Content taller than 1000 pixels is wrapped in a scroll pane with a fixed viewport height
		// of 500 and 50 extra pixels of width, so a vertical scroll bar can appear without
		// squeezing the content horizontally.
		if (content.getPreferredSize().getHeight() > 1000) {
			JScrollPane scrollPane = new JScrollPane(content);
			scrollPane.setPreferredSize(new Dimension(content.getPreferredSize().width + 50, 500));
			m_borderPanel.add(scrollPane, "Center");

		} else
			m_borderPanel.add(content, "Center");
	}

    @Override
    public void setClosable(boolean isClosable) {
        super.setClosable(isClosable);
        if (m_jcloseButton != null) {
            m_jcloseButton.setEnabled(isClosable);
        }
    }

    /**
	 * this flag will make the ok Button visible when the dialog is shown.
	 * The button is enabled initially.
	 */
	public void addOKButton() {
		addOKButton(true);
	}

	/**
	 * this flag will make the ok Button visible when the dialog is shown.
	 * @param enabled determines whether the button is enabled initially
	 */

	public void addOKButton(boolean enabled) {
		m_okButton = true;
		m_okButtonInitiallyEnabled = enabled;
	}

	/**
	 * this flag will make the cancel Button visible when the dialog is shown.
	 */

	public void addCancelButton() {
		m_cancelButton = true;
	}

	/**
	 * this flag will make the close Button visible when the dialog is shown.
	 */

	public void addCloseButton() {
		m_closeButton = true;
	}

	/**
	 * this flag will make the apply Button visible when the dialog is shown.
	 */

	public void addApplyButton() {
		m_applyButton = true;
	}

	/**
	  * Adds the ok and cancel buttons, labelled yes and no.
	  */

	public void addYesNoButtons() {
		addOKButton();
		addCancelButton();
		m_yesNo = true;
	}

	/**
	 * set the commands that get a button in the dialog
	 * @param cmd Command 
	 * @param closingbuttons number of leading commands whose buttons also close the dialog
	 */

	public void setCommands(Command[] cmd, int closingbuttons) {
		m_commands = cmd;
		m_numberOfClosingButtons = closingbuttons;
	}

	/**
	 * Displays this panel modally.
	 */
	public final void showModal() {
		showFrame(true, false);
	}

	/**
	 * Builds the buttons and displays this panel on the event thread.
	 */

	public void showFrame(final boolean modal, final boolean associateWithTaskBar) {
		//put this in event queue
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// reserve enough width for the title
				if (m_borderPanel != null) {
					JLabel label = new JLabel(getTitle());
					label.setFont(UIManager.getFont("InternalFrame.titleFont"));
					// The title label's preferred width plus 32 pixels sets the minimum width of
					// the content, so the title is not cut off; a 200-pixel title gives a
					// 232-pixel strut.
					int width = label.getPreferredSize().width + 32;
					JPanel aPanel = new JPanel();
					aPanel.setPreferredSize(new Dimension(width, 1));
					m_borderPanel.add(aPanel, "North");
				}
				JButton defaultButton = null;

				InputMap m = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
				ActionMap am = getActionMap();
				m.put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
				am.put("cancel", new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						// Escape cancels only while the frame is closable; otherwise it runs
						// command index 1, and only when there are exactly two commands and both
						// close the dialog.
						if (isClosable())
							doCancel();
						else if (
							(m_commands != null)
								&& m_commands.length == 2
								&& m_numberOfClosingButtons == 2)
							executeCommandAndClose(new Integer(1));
					}
				});
				m.put(KeyStroke.getKeyStroke("ENTER"), "ok");
				am.put("ok", new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						// Enter acts as OK only while the frame is closable and its OK button, if
						// any, is enabled, and a frame with commands has an OK button; otherwise
						// it clicks the root pane's default button, if one has been set.
						if (isClosable() && isOkButtonEnabled() && (m_okButton || m_commands == null))
							doOk();
						else if ((getRootPane() != null) && (getRootPane().getDefaultButton() != null)) {
                            getRootPane().getDefaultButton().doClick();
                        }
					}
				});

                buttons = panelFactory.createButtonsPanel(
                        applyCommonUIDialogLayout);

                // FixedBoxLayout is used only when the common UI dialog layout does not apply, so
                // the panel factory's own layout is kept in the common UI.
                if (!inCommonUI || !applyCommonUIDialogLayout) {
                    buttons.setLayout(new FixedBoxLayout(buttons, 2));
                }

				buttons.add(Box.createRigidArea(new Dimension(5, 25)));

				//see if we need to add a default ok button
				if (m_okButton) {
					JButton okButton =
						new JButton(
							m_yesNo ? getFramework().getResource("YES") : getFramework().getResource("OK"));
					okButton.addActionListener(InternalFrame.this);
					okButton.addKeyListener(InternalFrame.this);
					okButton.setActionCommand(CMD_OK);
					// The OK button is the default button even when it starts disabled; the
					// first-enabled-button search below runs only when no default button was
					// chosen at all.
					okButton.setEnabled(m_okButtonInitiallyEnabled);
					okButton.setName("button.ok");
					defaultButton = okButton;
					buttons.add(okButton);

					addRigidArea(buttons);
				}
				if (m_cancelButton) {
					JButton cancelButton =
						new JButton(
							m_yesNo
								? getFramework().getResource("NO")
								: getFramework().getResource("CANCEL"));
					cancelButton.addActionListener(InternalFrame.this);
					cancelButton.addKeyListener(InternalFrame.this);
					cancelButton.setActionCommand(CMD_CANCEL);
					cancelButton.setName("button.cancel");
					buttons.add(cancelButton);
					addRigidArea(buttons);
				}

				if (m_applyButton) {
					JButton applyButton = new JButton(getFramework().getResource("APPLY"));
					applyButton.addActionListener(InternalFrame.this);
					applyButton.addKeyListener(InternalFrame.this);
					applyButton.setActionCommand(CMD_APPLY);
					buttons.add(applyButton);
					addRigidArea(buttons);
				}
				if (m_closeButton) {
					m_jcloseButton = new JButton(getFramework().getResource("CLOSE"));
					m_jcloseButton.addActionListener(InternalFrame.this);
					m_jcloseButton.addKeyListener(InternalFrame.this);
					// The close button reuses the CANCEL command, so clicking it calls doCancel
					// just as the cancel button does.
					m_jcloseButton.setActionCommand(CMD_CANCEL);
					buttons.add(m_jcloseButton);
					addRigidArea(buttons);
					if (!isClosable())
						m_jcloseButton.setEnabled(false);
				}

				addOtherButtons(buttons);

				if (m_commands != null) {
					// The first m_numberOfClosingButtons commands are routed through
					// executeCommandAndClose with their index, so the dialog closes after the
					// command runs; the rest are bound to the command directly and leave the
					// dialog open. m_numberOfClosingButtons must not exceed m_commands.length, or
					// indexing fails here.
					for (int i = 0; i < m_numberOfClosingButtons; i++) {

						if (m_commands[i] == null)
							continue;

						Command cmd =
							new Command(
								InternalFrame.this,
								"executeCommandAndClose",
								new Object[] { new Integer(i)});
						cmd.setText(m_commands[i].getText());
						JButton commandButton = new JButton();
						commandButton.setText(m_commands[i].getText());
						commandButton.setToolTipText(m_commands[i].getTooltip());
						commandButton.addActionListener(cmd);
						commandButton.addKeyListener(InternalFrame.this);
						buttons.add(commandButton);
						addRigidArea(buttons);
						// A closing command flagged as default replaces the OK button as default,
						// and the last flagged command wins.
						if (m_commands[i].isDefaultCommand())
							defaultButton = commandButton;
					}
					for (int i = m_numberOfClosingButtons; i < m_commands.length; i++) {

						if (m_commands[i] == null)
							continue;

						JButton commandButton = new JButton();
						commandButton.setText(m_commands[i].getText());
						commandButton.setToolTipText(m_commands[i].getTooltip());
						commandButton.addActionListener(m_commands[i]);
						commandButton.addKeyListener(InternalFrame.this);
						buttons.add(commandButton);
						addRigidArea(buttons);
					}
				}

				// since one of the above buttons may be disabled
				// search for and set default button to first enabled button
				if (defaultButton == null)
					for (int i = 0; i < buttons.getComponentCount(); i++) {
						Component c = buttons.getComponent(i);
						if (c instanceof JButton && c.isEnabled()) {
							defaultButton = (JButton) c;
							break;
						}

					}

				//now add the buttons at the botton of the pane
				Container contentPane = getContentPane();
				addButtonPanel(contentPane, buttons);

				// The frame is added to the framework before the default button and focus are set,
				// because getRootPane and requestFocus need the frame to be in place.
				getFramework().addFrame(InternalFrame.this, modal, associateWithTaskBar);
				if (defaultButton != null) {
					// A component set earlier through setDefaultComponent takes focus instead of
					// the default button, but this happens only when some default button exists.
					if (m_defaultComponent == null)
						m_defaultComponent = defaultButton;
					defaultButton.setDefaultCapable(true);
                    getRootPane().setDefaultButton(defaultButton);
					
					m_defaultComponent.requestFocus();
				}
			}
		});
	}

	private boolean isOkButtonEnabled() {
		if (buttons == null)
			return true;
		for (int i = 0; i < buttons.getComponentCount(); i++) {
			Component c = buttons.getComponent(i);
			if (c instanceof JButton && CMD_OK.equals(((JButton) c).getActionCommand()))
				return c.isEnabled();
		}
		return true;
	}

	/**
	 * Explicitlty add rigid area between buttons. Could be overriden.
	 */
	protected void addRigidArea(JPanel buttons) {
		buttons.add(Box.createRigidArea(new Dimension(5, 0)));
	}

	/**
	 * Adds the button panel at the bottom of the content pane.
	 */
	protected void addButtonPanel(Container contentPane, JPanel buttons) {
		contentPane.add(buttons, "South");
		// Orientation is applied again here so the newly added buttons follow the framework's
		// orientation.
		contentPane.applyComponentOrientation(getFramework().getComponentOrientation());
	}

	/**
	 * hook method to add custom buttons
	 */
	protected void addOtherButtons(JPanel buttons) {}

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(CMD_OK)) {
			doOk();
		} else if (e.getActionCommand().equals(CMD_CANCEL)) {
			doCancel();
		} else if (e.getActionCommand().equals(CMD_APPLY)) {
			doApply();
		}
	}

	/**
	 * Invoked when a key has been released.
	 */
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Invoked when a key has been pressed.
	 */
	public void keyPressed(KeyEvent e) {
		try {
			//if left cursor key or shift and tab are used to move focus up manually
			if ((e.getKeyCode() == KeyEvent.VK_LEFT)
				|| ((e.isShiftDown() && (e.getKeyChar() == '\t')))) {
				// Arrow keys and Tab move focus only onto buttons; the event is consumed in either
				// case, so focus never leaves the button row through these keys. Any exception
				// from the traversal policy is ignored.
				FocusTraversalPolicy traverser = getFocusTraversalPolicy();
				Component comp = traverser.getComponentBefore(this, (Component) e.getSource());
				if (comp != null) {
					if (comp instanceof JButton)
						comp.requestFocus();
				}
				e.consume();
				// if right cursor key or tab are used to move focus down manually
			} else if (
				(e.getKeyCode() == KeyEvent.VK_RIGHT) || (!e.isShiftDown() && (e.getKeyChar() == '\t'))) {
				FocusTraversalPolicy traverser = getFocusTraversalPolicy();
				Component comp = traverser.getComponentAfter(this, (Component) e.getSource());
				if (comp != null)
					if (comp instanceof JButton)
						comp.requestFocus();
				e.consume();
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Invoked when a key has been typed.
	 */
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Calls beforeOK; if it succeeds the dialog is closed and afterOk is invoked later.
	 * Otherwise the m_ok parameter is set to false.
	 */
	private void onOK() {
		// When beforeOK returns false the dialog stays open and m_ok is false; afterOk is queued
		// after close so it runs once the close has been processed.
		if (beforeOK()) {
			m_ok = true;
			close();

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					afterOk();
				}
			});
		} else {
			m_ok = false;
		}
	}

	/**
	 * beforeOK is called when the ok button is pressed. One can do any cleanup
	 * or check work in this method. The dialog is closable at the end of this method 
	 * if the return value is true.
	 */
	public boolean beforeOK() {
		return true;
	}

	/**
	 * afterOK is called after the ok dialog check and success callback in invoked.
	 */
	public boolean afterOk() {
		return true;
	}

	/**
	 * This method is called when the user presses the OK button.
	 */
	public void doOk() {
		onOK();
	}

	/**
	 * this method is called when the user presses the apply button.
	 */
	public void doApply() {
	}

	/**
	 * do nothing but close.
	 */
	public void doCancel() {
		close();
	}

	/**
	 * does this dialog need additional close work doing
	 */
	public void close() {
		super.close();
	}

	/**
	 * If the dialog can be issued a close request by the user through the "X" icon
	 * then the dialog behaves like it only had a cancel button.
	 */
	public void closeByUserByPressingX() {
		// Nothing happens when the frame is not closable. Without a cancel button, the last
		// command counts as the cancel action and runs with a null argument before the dialog
		// closes.
		if (isClosable()) {
			if (m_cancelButton) {
				doCancel();
			} else if (m_commands != null && m_commands.length > 0) {
				m_commands[m_commands.length - 1].execute(null);
				close();
			} else {
				close();
			}
		}
	}

	/**
	 * executes the command at the given index, then closes the dialog
	 */
	public final void executeCommandAndClose(Integer buttonindex) {
		int n = buttonindex.intValue();
		// An index beyond the command array, or a null entry, is skipped, but the dialog is still
		// closed.
		if (m_commands.length > n)
			if (m_commands[n] != null) {
				m_commands[n].execute(null);
			}
		close();
	}

	/**
	 * return the associated default component for this component
	 */

	public Component getDefaultComponent() {
		return m_defaultComponent;
	}


	/**
	 * sets the component that should be initially focused on in this Dialog.
	 * It can be set at any time but should always be set before the showModal/
	 * showFrame methods are called. Otherwise the focus will fall back to the ok
	 * button.
	 */

	public void setDefaultComponent(Component defaultComponent) {
		m_defaultComponent = defaultComponent;
	}

    /**
     * @return whether the common UI dialogs layout is applied
     */
    public boolean getApplyCommonUILayoutStyle() {
        return applyCommonUIDialogLayout;
    }
}

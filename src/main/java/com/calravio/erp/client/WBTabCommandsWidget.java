package com.calravio.erp.client;

import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;

import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Holds tab command buttons in display order and keeps them keyed by their command so a command
 * only ever gets one button.
 */
public class WBTabCommandsWidget extends JPanel {
	private Vector m_buttons;
	private Hashtable m_buttonsByCommandId;

	public WBTabCommandsWidget(AbstractFormWidget form) {
		m_buttons = new Vector();
		m_buttonsByCommandId = new Hashtable();
		
		if(form.getFramework().isInBidiMode())
		{
			applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		

		setLayout(new FlowLayout(FlowLayout.LEADING));
	}

	/**
	 * Returns the button already made for this command if there is one; a repeat call still
	 * rewrites the tooltip but leaves the button's text and position as they were.
	 */
	public JButton showTabCommandButton(AbstractFormWidget form, Command command, boolean useAlternativeText,
			boolean asDefaultTabCommand, String replacementValue) {

		String commandText = useAlternativeText ? command.getAlternativeText() : command.getText();
		commandText = Framework.replaceText(commandText, replacementValue);
		command.setTooltip(Framework.replaceText(command.getTooltip(), replacementValue));

		// The table is keyed by the command object itself, so lookups depend on that object's
		// equals and hashCode.
		JButton button = (JButton) m_buttonsByCommandId.get(command);
		if (button == null) {
			button = new JButton();

			button.addActionListener(command);
			command.attachWidget(button);
			button.setText(commandText);
			button.setFocusable(true);
			m_buttonsByCommandId.put(command, button);
		}

		// A default tab command goes to the front so it is laid out first; later default
		// commands push earlier ones back. A button already listed keeps its place.
		if (!m_buttons.contains(button)) {
			if (!asDefaultTabCommand)
				m_buttons.addElement(button);
			else
				m_buttons.insertElementAt(button, 0);
		}

		return button;
	}

	/**
	 * Clears the ordering list and takes the buttons off the panel; the command-to-button table
	 * stays, so a later show of the same command lists its button again.
	 */
	public void empty() {
		m_buttons.removeAllElements();
		removeAll();
	}

	public boolean isEmpty() {
		return m_buttons.isEmpty();
	}

	public boolean hasEnabledButton() {
		for (int i = m_buttons.size() - 1; i >= 0; i--) {
			if (((JButton) m_buttons.elementAt(i)).isEnabled())
				return true;
		}
		return false;
	}

	/**
	 * Adds every listed button to the panel in list order; call it after all buttons are shown,
	 * because calling it again adds the same buttons again.
	 */
	public void buttonsAdded() {
		Enumeration _enum = m_buttons.elements();
		while (_enum.hasMoreElements()) {
			add((JButton) _enum.nextElement());
		}
	}

	public void setTabSpecificCommands(Vector commands) {
	}
}

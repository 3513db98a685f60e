package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * This is a button extension which enables repeating actions on a button
 * press and hold. Button press and hold repeat action can be enabled and
 * disabled by the 'setRepeatEnabled' method.
 */
public class ImageButton extends JButton implements ActionListener, MouseListener, FrameworkReferent {

	protected static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder();

	/*
	 * This class also fires PROPERTY_CHANGE events for the custom property
	 * "buttontype".
	 */

	public static enum Type {
		BROWSE, AUTOCOMPLETE, CALENDAR, UNDEFINED
	}

	/* status attribs */

	private Type m_type;

	private boolean m_pressed = false;

	private boolean m_repeatEnabled = false;

	/* timer */

	private Timer m_timer = null;

	/**
	 * Timer values are milliseconds. Holding the button for 2000 ms fires repeats at 1000, 1300,
	 * 1600 and 1900 ms, which is four extra actions.
	 */
	private int m_delay = 300;

	private int m_initialDelay = 1000;

	private int m_modifiers = 0;

	/* - */

	private final Framework m_framework;

	/* ########## CONSTRUCTORS ########## */

	/**
	 * Consturcts a button with default attributes.
	 * 
	 * @param framework
	 */
	public ImageButton(Framework framework) {
		this(framework, null);
	}

	public ImageButton(Framework framework, Icon icon) {
		this(framework, ImageButton.Type.UNDEFINED, icon);
	}

	public ImageButton(Framework framework, Type a_type, Icon icon) {

		super(icon);

		m_framework = framework;
		setContentAreaFilled(false);
		setBorder(EMPTY_BORDER);

		// m_type starts as null, so any non-null type fires a "buttontype" change with an old
		// value of null. Passing null fires nothing.
		setType(a_type);
		init();
	}

	/* ########## IMPLEMENTATION ########## */

	/**
	 * This method makes the button transparent.
	 */
	public boolean isOpaque() {
		return false;
	}

	/* - */

	private void init() {
		addMouseListener(this);
		m_timer = new Timer(m_delay, this);
		m_timer.setRepeats(true);
	}

	/**
	 * Timer action listener; fires an action event on each timer tick.
	 */
	public void actionPerformed(ActionEvent a_event) {
		// Only timer ticks produce repeat events. Action events from any other source are ignored
		// here.
		if (a_event.getSource() == m_timer) {
			// Repeats reuse the button's action command and the modifiers captured when the press
			// or re-entry started. ACTION_FIRST has the same value as ACTION_PERFORMED.
			ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_FIRST, super.getActionCommand(), m_modifiers);
			super.fireActionPerformed(event);
		}
	}

	/**
	 * MouseListener MouseClicked method implementation.
	 */
	public void mouseClicked(MouseEvent a_me) {
		if (a_me.getSource() == this) {
			m_pressed = false;
			if (m_timer.isRunning())
				m_timer.stop();
		}
	}

	/**
	 * MouseListener MousePressed method implementation.
	 */
	public void mousePressed(MouseEvent a_me) {
		if (a_me.getSource() == this && isEnabled() && isRepeatEnabled()) {
			m_pressed = true;
			if (!m_timer.isRunning()) {
				m_modifiers = a_me.getModifiers();
				// The initial delay is reset on every press because mouseEntered lowers it to
				// m_delay.
				m_timer.setInitialDelay(m_initialDelay);
				m_timer.start();
			}
		}
	}

	/**
	 * MouseListener MouseReleased method implementation.
	 */
	public void mouseReleased(MouseEvent a_me) {
		if (a_me.getSource() == this) {
			m_pressed = false;
			if (m_timer.isRunning())
				m_timer.stop();
		}
	}

	/**
	 * MouseListener MouseEntered method implementation.
	 */
	public void mouseEntered(MouseEvent a_me) {
		if (a_me.getSource() == this && isEnabled() && isRepeatEnabled() && m_pressed && !m_timer.isRunning()) {
			m_modifiers = a_me.getModifiers();
			// Re-entering while still held resumes after the normal interval, not the long first
			// delay.
			m_timer.setInitialDelay(m_delay);
			m_timer.start();
		}
	}

	/**
	 * MouseListener MouseExited method implementation.
	 */
	public void mouseExited(MouseEvent a_me) {
		// m_pressed is kept, so moving back over the button while still held restarts the repeat.
		if (a_me.getSource() == this && m_timer.isRunning())
			m_timer.stop();
	}

	/* ########## GETTER STATUS ATTRIB ########## */

	/**
	 * Checks if the auto repleat on button press and hold is enabled.
	 * 
	 * @return true if enabled.
	 */
	public boolean isRepeatEnabled() {
		return m_repeatEnabled;
	}

	/* ########## SETTER STATUS ATTRIB ########## */

	/**
	 * Enables/disables auto repeat on button press and hold option.
	 * 
	 * @param a_en
	 */
	public void setRepeatEnabled(boolean a_en) {
		// Clearing m_pressed as well keeps a later mouseEntered from restarting the timer.
		if (!a_en) {
			m_pressed = false;
			if (m_timer.isRunning())
				m_timer.stop();
		}
		m_repeatEnabled = a_en;
	}

	/**
	 * This method is overridden to group button's enable/disable event with it's
	 * repeat action.
	 */
	public void setEnabled(boolean a_en) {
		// Any change of the enabled state ends an ongoing repeat. Setting the same state again
		// leaves it running.
		if (a_en != super.isEnabled()) {
			m_pressed = false;
			if (m_timer.isRunning())
				m_timer.stop();
		}
		super.setEnabled(a_en);
	}

	/* - */

	public final ImageButton.Type getType() {
		return m_type;
	}

	final void setType(ImageButton.Type a_type) {
		// No event fires when the type is unchanged. Within the package this is the only way to
		// change the type.
		if (a_type != m_type) {
			final ImageButton.Type old = m_type;
			m_type = a_type;
			firePropertyChange("buttontype", old, m_type);
		}
	}

	/* ########## IMPLEMENTATION OF FrameworkReferent ########## */

	public Framework getFramework() {
		return m_framework;
	}

}

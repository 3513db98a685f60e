/*
 * Holds a command's action ID, label set and button mode, plus an always-show-as-button flag. The
 * IDHTMLCommandHandler passed in is used only by isStandardCommand, which reads the action ID back
 * through it. ButtonMode is an enumerated type with three constants: no button, button and default
 * button.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.util.EnumeratedType;

public class DHTMLCommandHandler
{
	private final IDHTMLCommandHandler m_handler;

	public static class ButtonMode extends EnumeratedType
	{
		public static final ButtonMode NO_BUTTON = new ButtonMode("no_button");
		public static final ButtonMode BUTTON = new ButtonMode("button");
		public static final ButtonMode DEFAULT_BUTTON = new ButtonMode("default_button");    	
		public static final EnumeratedType.Info info = new EnumeratedType.Info(ButtonMode.class);

		private ButtonMode(String a_constantName)
		{
			super(a_constantName);
		}
	}

	private String m_actionID = null;
	/**
	 * Starts as an empty array, but setLabels stores whatever it is given, including null.
	 */
	private String[] m_labelSet = new String[0];

	private ButtonMode m_buttonMode = ButtonMode.NO_BUTTON;
	private boolean m_isAlwaysShowAsButton = false;
	
	public DHTMLCommandHandler(IDHTMLCommandHandler a_handler)
	{
		m_handler = a_handler;
	}

	public void setActionID(String a_actionID)
	{        
		m_actionID = a_actionID;
	}

	public String getActionID()
	{
		return m_actionID;
	}

	public void setLabels(String[] a_actionLabelSet)
	{
		m_labelSet = a_actionLabelSet;
	}

	public String[] getLabels()
	{
		return m_labelSet;
	}

	public boolean hasLabels()
	{
		// False both for null and for an empty array.
		return (m_labelSet != null) && (m_labelSet.length > 0);
	}

	public boolean isStandardCommand()
	{
		// Any action ID without the "form:" prefix counts as standard. The owner's action ID must
		// not be null.
		return !m_handler.getActionID().startsWith("form:");
	}

	public void setButtonMode(ButtonMode a_buttonMode)
	{
		// No null check here, unlike DHTMLCommandGroup.setButtonMode.
		m_buttonMode = a_buttonMode;
	}

	public ButtonMode getButtonMode()
	{
		return m_buttonMode;
	}

	public boolean isAlwaysShowAsButton()
	{
		return m_isAlwaysShowAsButton;
	}

	public void setAlwaysShowAsButton(boolean alwaysShowAsButton)
	{
		m_isAlwaysShowAsButton = alwaysShowAsButton;
	}


}

/*
 * A leaf command in the command tree. It keeps its bind object, shortcut key, alternative number
 * and always-show-as-button flag in its own fields. It passes action ID, labels and button mode to
 * a DHTMLCommandHandler that it creates with itself as the callback. Visitors reach it through
 * accept, which calls visitCommand.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

public class DHTMLCommand extends DHTMLCommandTree implements IDHTMLCommandHandler
{
	private final DHTMLCommandHandler m_handler;

	private String m_bindObject;

	private String m_shortcutKey;
	
	private int m_alternativeNumber = 0;
	private boolean m_AlwaysShowAsButton = false;
	
	public DHTMLCommand()
	{
		// The handler gets this command as its IDHTMLCommandHandler, so the handler's
		// isStandardCommand calls back into getActionID here, which reads the action ID stored in
		// that same handler.
		m_handler = new DHTMLCommandHandler(this);
	}
	
	
	public DHTMLCommand(String[] a_labelSet, String a_actionID)
	{
		// Must run first so that m_handler exists before setLabels and setActionID pass their
		// values to it.
		this();

		setLabels(a_labelSet);
		this.setActionID(a_actionID);		
	}

	public void accept(IDHTMLCommandTreeVisitor a_visitor)
	{
		a_visitor.visitCommand(this);
	}		

	public String getActionID()
	{
		return m_handler.getActionID();
	}


	/**
	 * True unless the action ID starts with "form:". For example, "form:save" gives false and
	 * "save" gives true. An action ID must have been set, because a null ID throws
	 * NullPointerException in the handler.
	 */
	public boolean isStandardCommand()
	{
		return m_handler.isStandardCommand();
	}	

	public void setLabels(String[] a_labelSet)
	{
		m_handler.setLabels(a_labelSet);
	}
	
	public String[] getLabels()
	{
		return m_handler.getLabels();
	}	
	
	public boolean hasLabels()
	{
		return m_handler.hasLabels();
	}

	public void setActionID(String a_actionID)
	{
		m_handler.setActionID(a_actionID);
	}


	final void setButtonMode(DHTMLCommandHandler.ButtonMode a_showAsButton)
	{
		m_handler.setButtonMode(a_showAsButton);
	}


	final DHTMLCommandHandler.ButtonMode getButtonMode()
	{
		return m_handler.getButtonMode();
	}

	/**
	 * True for BUTTON and DEFAULT_BUTTON. The handler's mode starts as NO_BUTTON, and the handler
	 * stores a null mode without checking, which would make this call throw.
	 */
	public boolean showButtonInDialogOrBrowse()
	{
		return !m_handler.getButtonMode().equals(DHTMLCommandHandler.ButtonMode.NO_BUTTON);
	}

	public String getBindObject()
	{
		return m_bindObject;
	}

	final void setBindObject(String bindObject)
	{
		m_bindObject = bindObject;
	}

	public boolean hasBindObject()
	{
		return m_bindObject != null;
	}

	public String getShortcutKey()
	{
		return m_shortcutKey;
	}

	final void setShortcutKey(String a_shortcutKey)
	{
		m_shortcutKey = a_shortcutKey;
	}

	final boolean hasShortcutKey()
	{
		return m_shortcutKey != null;
	}
	
	/**
	 * This flag lives on the command itself and is separate from the handler's
	 * isAlwaysShowAsButton.
	 */
	public boolean isAlwaysShowAsButton()
	{
		return m_AlwaysShowAsButton;
	}
	
	public void setAlwaysShowAsButton(boolean showAsButton)
	{
		this.m_AlwaysShowAsButton = showAsButton;
	}
	
	public void setAlternativeNumber(int number)
	{
		m_alternativeNumber = number;
	}
	
	public int getAlternativeNumber()
	{
		return m_alternativeNumber;
	}
}

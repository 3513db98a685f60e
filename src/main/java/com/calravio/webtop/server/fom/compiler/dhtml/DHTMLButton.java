/*
 * Button widget that keeps its labels and action ID in a DHTMLCommandHandler built around this
 * button. The bind object, alternative number and details flag are held in its own fields.
 * Visitors reach it through accept, which calls visitButton.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

/**
 * A DHTMLButton is a Widget.
 */
public class DHTMLButton extends DHTMLBaseWidget implements IDHTMLCommandHandler
{
	/**
	 * Every label and action ID getter and setter delegates here, so this handler is the only
	 * place that state lives.
	 */
	private final DHTMLCommandHandler m_handler = new DHTMLCommandHandler(this);
	
	private String m_bindObject;
	private int m_alternativeNumber = 0;
	private boolean m_showOnSynchronizedmenuBar;

	public DHTMLButton()
	{
	}

	public DHTMLButton(String[] a_labelSet, String a_actionID)
	{
		setLabels(a_labelSet);
		setActionID(a_actionID);
	}

	public String getActionID()
	{
		return m_handler.getActionID();
	}
	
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

	public void setActionID(String a_actionID)
	{
		m_handler.setActionID(a_actionID);
	}

	/**
	 * Buttons carry no shortcut key, so this is always null.
	 */
	public String getShortcutKey()
	{
		return null;
	}

	public String getBindObject()
	{
		return m_bindObject;
	}

	final void setBindObject(String bindObject)
	{
		m_bindObject = bindObject;
	}

	/**
	 * True once setBindObject has been given a non-null id.
	 */
	public boolean hasBindObject()
	{
		return m_bindObject != null;
	}

	public void setAlternativeNumber(int number)
	{
		m_alternativeNumber = number;
	}

	public int getAlternativeNumber()
	{
		return m_alternativeNumber;
	}

	/**
	 * Returns the flag set by setShowOnSyncronizedlMenuBar; both names refer to the same field.
	 */
	public boolean showButtonInDetails()
	{
		return m_showOnSynchronizedmenuBar;
	}
	
	public void setShowOnSyncronizedlMenuBar(boolean a_showOnSynchronizedmenuBar)
	{
		m_showOnSynchronizedmenuBar = a_showOnSynchronizedmenuBar;
	}

	public void accept(IDHTMLWidgetVisitor a_visitor) {
		a_visitor.visitButton(this);
	}
}

package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.compiler.widget.type.WidgetType;

/** A <code>SimpleDataWidget</code> subclass that represents a date field. */
public class DateWidget extends SimpleDataWidget
{
	/** Flag that defaults the field as a calendar component. */
	private boolean m_showCalendar = false;
	
	/** default flag for a button field. */
	private boolean m_showBrowseButton = false;
	
	
	/**
	 * @see com.calravio.webtop.server.fom.compiler.widget.SimpleDataWidget#acceptEditCompiler(com.calravio.webtop.server.fom.compiler.widget.IDataWidgetVisitor)
	 */
	public void acceptEditCompiler(IDataWidgetVisitor a_visitor)
	{
		a_visitor.visitDateField(this);
	}

	
	/**
	 * Set the flag that defaults the field as a calendar component.
	 * 
	 * @param a_showCalendar boolean flagging whether the field is represented by a calendar component
	 */
	public void setShowCalendar(boolean a_showCalendar)
	{
		m_showCalendar = a_showCalendar;
	}
	
	
	/** @return the boolean flagging whether the field is represented by a calendar component */
	public boolean getShowCalendar()
	{
		return m_showCalendar;
	}
	
	
	/**
	 * Set the flag that defaults as a button next to the date.
	 * 
	 * @param a_showBrowseButton boolean flagging the button
	 */
	public void setShowBrowseButton(boolean a_showBrowseButton)
	{
		m_showBrowseButton = a_showBrowseButton;
	}
	
	
	/** @return the flag that defaults as a button next to the date */
	public boolean getShowBrowseButton()
	{
		return m_showBrowseButton;
	}


	/** @see com.calravio.webtop.server.fom.compiler.widget.Widget#getType() */
	public final WidgetType getType()
	{
		// Read-only takes precedence over the browse button, so a read-only field with a button is
		// still SHOW_DATE.
		if (getReadOnly())
			return WidgetType.SHOW_DATE;
		if (getShowBrowseButton())
			return WidgetType.BROWSE_DATE;
		return WidgetType.DATE;
	}
}

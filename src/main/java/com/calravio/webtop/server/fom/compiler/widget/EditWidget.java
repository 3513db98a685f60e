package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.compiler.widget.type.WidgetType;
import com.calravio.webtop.server.util.Size;

/** A <code>SimpleDataWidget</code> subclass that represents an edit box on the screen. */
public class EditWidget extends SimpleDataWidget
{
	/** Default flag for a button field. */
	private boolean m_showBrowseButton = false;
	
	/** Default flag for a password field. */
	private boolean m_showAsPassword = false;
	
	/** Default flag for a label field. */
	private boolean m_showAsLabel;
	
	/** Flag that defaults the field as a numeric input field. */
	private boolean m_isNumeric = false;
	
	
	/** Plain constructor. */
	public EditWidget()
	{}
	
	
	/**
	 * Constructor that takes in all members as arguments.
	 * 
	 * @param a_label label for the widget
	 * @param a_readOnly is the widget read only
	 * @param a_maxLength max size length of the widget
	 * @param a_size size of the widget
	 * @param a_showBrowseButton is this widget accompanied by a button
	 * @param a_showAsPassword is the widget a password field
	 */
	public EditWidget(String a_label,
					  boolean a_readOnly,
					  int a_maxLength,
					  Size a_size,
					  boolean a_showBrowseButton,
					  boolean a_showAsPassword)
	{
		// Each setter is called in turn, so subclass overrides of these setters apply during
		// construction.
		this.setLabel(a_label);
		this.setReadOnly(a_readOnly);
		this.setMaxLength(a_maxLength);
		this.setSize(a_size);
		this.setShowBrowseButton(a_showBrowseButton);
		this.setShowAsPassword(a_showAsPassword);
	}

	
	/** @see com.calravio.webtop.server.fom.compiler.widget.SimpleDataWidget#acceptEditCompiler(com.calravio.webtop.server.fom.compiler.widget.IDataWidgetVisitor) */
	public void acceptEditCompiler(IDataWidgetVisitor a_visitor)
	{
		a_visitor.visitEditField(this);
	}
	

	
	/**
	 * Set the flag that defaults as a browse button for this edit field.
	 * 
	 * @param a_showBrowseButton the boolean flagging the button
	 */
	public void setShowBrowseButton(boolean a_showBrowseButton)
	{
		m_showBrowseButton = a_showBrowseButton;
	}
	
	
	/** @return the flag that defaults as a browse button for this edit field */
	public boolean getShowBrowseButton()
	{
		return m_showBrowseButton;
	}
	
	
	/**
	 * Set the flag that defaults the representation as a password field.
	 * 
	 * @param a_showAsPassword the boolean flagging the password
	 */
	public void setShowAsPassword(boolean a_showAsPassword)
	{
		m_showAsPassword = a_showAsPassword;
	}
	
	
	/** @return the flag that defaults the representation as a password field */
	public boolean getShowAsPassword()
	{
		return m_showAsPassword;
	}
	
	
	/** @see com.calravio.webtop.server.fom.compiler.widget.Widget#getType() */
	public final WidgetType getType()
	{
		// The checks run in priority order: read-only, then browse, then password, then numeric; a
		// read-only numeric field is SHOW.
		if (getReadOnly())
			return WidgetType.SHOW;
		if (getShowBrowseButton())
			return WidgetType.BROWSE;
		if (getShowAsPassword())
			return WidgetType.PASSWORD;
		if (isNumeric())
			return WidgetType.NUMERIC_EDIT;
		return WidgetType.EDIT;
	}
	
	
	/** @return <code>true</code> if the field must only be represented on the screen as a label */
	public final boolean showAsLabel()
	{
		return m_showAsLabel; 
	}

	
	/**
	 * Set the flag that defaults the field as a label.
	 * 
	 * @param a_showAsLabel the flag boolean value to set
	 */
	public final void setShowAsLabel(boolean a_showAsLabel)
	{
		m_showAsLabel = a_showAsLabel;
	}

	
	/**
	 * @return flag reporting whether this field is numeric and editable
	 */
	public final boolean isNumeric()
	{
		return m_isNumeric;
	}
	
	
	/**
	 * Set the numeric flag (<code>false</code> by default).
	 *  
	 * @param a_numeric flag boolean value to set
	 */
	public final void setNumeric(boolean a_numeric)
	{
		m_isNumeric = a_numeric;
	}
}

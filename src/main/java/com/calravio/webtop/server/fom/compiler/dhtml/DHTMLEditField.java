/*
 * Holds the settings of a single-line edit control. getType derives the control type string from
 * those settings. The edit compiler fills the settings through its setters, and acceptEditCompiler
 * dispatches to the visitor's visitEditField.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.util.Size;

public class DHTMLEditField extends DHTMLSimpleDataWidget {	
	private boolean m_showBrowseButton = false;
	private boolean m_showAsPassword = false;
	/**
	 * Defaults to false like the other flags; the six-argument constructor sets neither this flag
	 * nor the numeric one.
	 */
	private boolean m_showAsLabel;
    private boolean m_isNumeric = false;
    
	public DHTMLEditField() {
	}
	
	
	public DHTMLEditField(String a_label, boolean a_readOnly,
			int a_maxLength, Size a_size, boolean a_showBrowseButton, 
			boolean a_showAsPassword) {
		setLabel(a_label);
		setReadOnly(a_readOnly);
		setMaxLength(a_maxLength);
		setSize(a_size);
		setShowBrowseButton(a_showBrowseButton);
		setShowAsPassword(a_showAsPassword);
	}

	
	public void acceptEditCompiler(IDHTMLDataWidgetVisitor a_visitor) {
		a_visitor.visitEditField(this);
	}
	
	
	public void setShowBrowseButton(boolean a_showBrowseButton) {
		m_showBrowseButton = a_showBrowseButton;
	}


	public boolean getShowBrowseButton() {
		return m_showBrowseButton;
	}


	public void setShowAsPassword(boolean a_showAsPassword) {
		m_showAsPassword = a_showAsPassword;
	}


	public boolean getShowAsPassword() {
		return m_showAsPassword;
	}
	
	
	/**
	 * Checks the flags in a fixed order and returns on the first that holds. For example, a field
	 * that is both read-only and a password yields XEdit.SHOW. Only a field with none of the four
	 * flags gets XEdit.EDIT.
	 */
	final String getType() {
		if (getReadOnly()) {
			return "XEdit.SHOW";
		} else if (getShowBrowseButton()) {
			return "XEdit.BROWSE";
		} else if (getShowAsPassword()) {
			return "XEdit.PASSWORD";
		} else if (this.isNumeric()){
            return "XEdit.NUMERIC_EDIT";
        } else{
			return "XEdit.EDIT";
		}
	}


	public final boolean showAsLabel() {
		return m_showAsLabel;
	}


	public final void setShowAsLabel(boolean a_showAsLabel) {
		m_showAsLabel = a_showAsLabel;
	}
    
    public final boolean isNumeric(){
        return m_isNumeric;
    }
    
    public final void setNumeric(boolean a_numeric){
        m_isNumeric = a_numeric;
    }
    
}

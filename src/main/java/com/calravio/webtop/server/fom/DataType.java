/*
 * Base for field data types: subclasses supply visitor dispatch and whether the type counts as a
 * set, while this class keeps the owning typable, an optional maximum length and a mandatory flag
 * and writes them as XML that subclasses extend by calling super.toXML.
 */
package com.calravio.webtop.server.fom;

import org.jdom.Element;

public abstract class DataType {
	private ITypable m_typable;
	/**
	 * -1 marks that no maximum length was set.
	 */
	private int m_maxLength = -1;
	private boolean m_mandatory = false;
	
	public abstract void accept(IDataTypeVisitor a_visitor);

	public abstract boolean isSet();

	public void setTypable(ITypable a_typable) {
		m_typable = a_typable;
	}

	public ITypable getTypable() {
		return m_typable;
	}
	
	public void setMaxLength(int a_maxLength) {
		m_maxLength = a_maxLength;
	}
	
	public int getMaxLength() {
		return m_maxLength;
	}

	public boolean hasMaxLength() {
		return m_maxLength != -1;
	}
	
	public boolean isMandatory() {
		return m_mandatory;
	}

	public void setMandatory(boolean a_mandatory) {
		m_mandatory = a_mandatory;
	}
	
	Element toXML() {
		Element element = new Element(Util.getShortClassname(getClass()));
		if (getMaxLength() >= 0) {
			element.setAttribute("maxlength", new Integer(getMaxLength()).toString());
		}
		element.setAttribute("mandatory", Boolean.valueOf(isMandatory()).toString());
		return element;
	}
}

/*
 * Date or time data type: accept routes visitors to visitDateType, it never counts as a set, and
 * its XML adds a child named time or date whose type attribute is utc or no_utc.
 */
package com.calravio.webtop.server.fom;

import org.jdom.Element;

public class DateType extends DataType {
	private boolean m_isUTC = false;
	private boolean m_isTime = false;
	
	public boolean isSet() {
		return false;
	}

	public void accept(IDataTypeVisitor a_visitor) {
		a_visitor.visitDateType(this);
	}

	public void setIsUTC(boolean a_isUTC) {
		m_isUTC = a_isUTC;
	}
	
	public boolean getIsUTC() {
		return m_isUTC;
	}
	
	public void setIsTime(boolean a_isTime) {
		m_isTime = a_isTime;
	}
	
	public boolean getIsTime() {
		return m_isTime;
	}
	
	Element toXML() {
		Element element = super.toXML();
		String dateOrTime = getIsTime() ? "time" : "date"; 
		String type = getIsUTC()? "utc" : "no_utc";
		element.addContent(new Element(dateOrTime).setAttribute("type", type));
		return element;		
	}
}

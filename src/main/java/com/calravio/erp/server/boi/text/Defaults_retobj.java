/*
 * Holds an int result code plus text group and text window strings, each written by a setter and
 * returned unchanged by a getter; with no checks, unset strings stay null and the code 0.
 */
package com.calravio.erp.server.boi.text;

/**
 * Defaults_retobj.java
 * Wrapper class for return struct of DLL call 'boi_text_defaults'.
 */
public class Defaults_retobj {
	
	private int m_boi_text_defaults;
	private String m_textGroup;
	private String m_textWindow;
	
	public int getBoi_text_defaults() {
	    return m_boi_text_defaults;
	}
	
	public String getTextGroup() {
	    return m_textGroup;
	}
	
	public String getTextWindow() {
	    return m_textWindow;
	}
	
	public void setBoi_text_defaults(int a_returnValue) {
	    m_boi_text_defaults = a_returnValue;
	}
	
	public void setTextGroup(String a_textGroup) {
	    m_textGroup = a_textGroup;
	}
	
	public void setTextWindow(String a_textWindow) {
	    m_textWindow = a_textWindow;
	}
}

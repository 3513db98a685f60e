/*
 * Holds an int result code and a TextBufferAsc buffer, each written by its setter and read back
 * unchanged by its getter; until set they are 0 and null.
 */
package com.calravio.erp.server.boi.text;

/**
 * AsciiToXML_retobj.java
 * Wrapper class for return struct of DLL call 'boi_ascii_to_xml'.
 */
public class AsciiToXML_retobj {
	
	private int m_boi_ascii_to_xml;
	private TextBufferAsc m_textBufferAsc; 
	
	public int getBoi_ascii_to_xml() {
	    return m_boi_ascii_to_xml;
	}
	
	public TextBufferAsc getTextBufferAsc() {
	    return m_textBufferAsc;
	}
	
	public void setBoi_ascii_to_xml(int a_returnValue) {
	    m_boi_ascii_to_xml = a_returnValue;
	}
	
	public void setTextBufferAsc(TextBufferAsc a_textBufferAsc) {
	    m_textBufferAsc = a_textBufferAsc;
	}

}

/*
 * Holds an int result code and a TextBufferRtf, each stored by its setter and returned by its
 * getter as the same reference; the buffer reads null and the code 0 until set.
 */
package com.calravio.erp.server.boi.text;

/**
 * RtfToXML_retobj.java
 * Wrapper class for return struct of DLL call 'boi_rtf_to_xml'.
 */
public class RtfToXML_retobj {
	
	private int m_boi_rtf_to_xml;
	private TextBufferRtf m_textBufferRtf; 
	
	public int getBoi_rtf_to_xml() {
        return m_boi_rtf_to_xml;
    }
    
    public TextBufferRtf getTextBufferRtf() {
        return m_textBufferRtf;
    }
   
    public void setBoi_rtf_to_xml(int a_returnValue) {
        m_boi_rtf_to_xml = a_returnValue;
    }
    
    public void setTextBufferRtf(TextBufferRtf a_textBufferRtf) {
        m_textBufferRtf = a_textBufferRtf;
    }
}

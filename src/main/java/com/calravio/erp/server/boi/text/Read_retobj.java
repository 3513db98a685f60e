/*
 * Holds an int result code together with a TextBufferAsc, a TextBufferRtf and a TextProperties
 * object. Each field is set and read independently through its own setter and getter, with no
 * check that any is filled, so a caller must test the buffers and properties for null before use;
 * the references are stored as passed, not copied.
 */
package com.calravio.erp.server.boi.text;

/**
 * Read_retobj.java
 * Wrapper class for return struct of DLL call 'boi_text_read'.
 */
public class Read_retobj {
	
	private int m_boi_text_read;
	private TextBufferAsc m_textBufferAsc; 
	private TextBufferRtf m_textBufferRtf; 
	private TextProperties m_textProperties;
	
	public int getBoi_text_read() {
        return m_boi_text_read;
    }
    
    public TextBufferAsc getTextBufferAsc() {
        return m_textBufferAsc;
    }
    
    public TextBufferRtf getTextBufferRtf() {
        return m_textBufferRtf;
    }
    
    public TextProperties getTextProperties() {
        return m_textProperties;
    }

    public void setBoi_text_read(int a_returnValue) {
        m_boi_text_read = a_returnValue;
    }
    
    public void setTextBufferAsc(TextBufferAsc a_textBufferAsc) {
        m_textBufferAsc= a_textBufferAsc;
    }
    
    public void setTextBufferRtf(TextBufferRtf a_textBufferRtf) {
        m_textBufferRtf = a_textBufferRtf;
    }
    
    public void setTextProperties(TextProperties a_textProperties) {
        m_textProperties = a_textProperties;
    }  
}

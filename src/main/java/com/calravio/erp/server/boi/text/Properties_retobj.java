/*
 * Holds an int result code and a TextProperties object, each stored by its setter and returned by
 * its getter; the object reference is kept, not copied, so changes to it show through the getter.
 */
package com.calravio.erp.server.boi.text;

/**
 * Properties_retobj.java
 * Wrapper class for return struct of DLL call 'boi_text_properties'.
 */
public class Properties_retobj {
	
	private int m_boi_text_properties;
	private TextProperties m_textProperties;
	
	public int getBoi_text_properties() {
        return m_boi_text_properties;
    }
    
    public TextProperties getTextProperties() {
        return m_textProperties;
    }
    
    public void setBoi_text_properties(int a_returnValue) {
        m_boi_text_properties = a_returnValue;
    }
    
    public void setTextProperties(TextProperties a_textProperties) {
        m_textProperties = a_textProperties;
    }

}

/*
 * Holds an int result code and a string of present languages; each setter stores its argument as
 * given and the matching getter returns it, so unset values read as 0 and null.
 */
package com.calravio.erp.server.boi.text;

/**
 * Languages_retobj.java
 * Wrapper class for return struct of DLL call 'boi_text_languages'.
 */
public class Languages_retobj {
	
	private int m_boi_text_languages;
	private String m_presentLanguages;
	
	public int getBoi_text_languages() {
        return m_boi_text_languages;
    }
    
    public String getPresentLanguages() {
        return m_presentLanguages;
    }
    
    public void setBoi_text_languages(int a_returnValue) {
        m_boi_text_languages = a_returnValue;
    }
    
    public void setPresentLanguages(String a_presentLanguages) {
        m_presentLanguages = a_presentLanguages;
    }

}

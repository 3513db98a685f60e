package com.calravio.erp.server.boi.text;

/**
 * CopyLanguage_retobj.java
 * Wrapper class for return struct of DLL call 'boi_text_copy_language'.
 */
public class CopyLanguage_retobj {
	
	private int m_boi_text_copy_language;
	
	/**
	 * This is the return value of the copy-language DLL call. It is 0 until set.
	 */
	public int getBoi_text_copy_language() {
	    return m_boi_text_copy_language;
	}
	
	public void setBoi_text_copy_language(int a_returnValue) {
	    m_boi_text_copy_language = a_returnValue;
	}


}

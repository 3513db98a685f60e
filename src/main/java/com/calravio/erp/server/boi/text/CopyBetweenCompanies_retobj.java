package com.calravio.erp.server.boi.text;

/**
 * CopyBetweenCompanies_retobj.java
 * Wrapper class for return struct of DLL call 'boi_text_copy_between_companies'.
 */
public class CopyBetweenCompanies_retobj {
	
	private int m_boi_text_copy_between_companies;
	
	/**
	 * This is the return value of the copy-between-companies DLL call.
	 */
	public int getBoi_text_copy_between_companies() {
	    return m_boi_text_copy_between_companies;
	}

	/**
	 * It is stored exactly as given, with no check.
	 */
	public void setBoi_text_copy_between_companies(int a_returnValue) {
	    m_boi_text_copy_between_companies = a_returnValue;
	}


}

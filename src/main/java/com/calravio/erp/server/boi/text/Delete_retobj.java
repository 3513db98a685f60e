package com.calravio.erp.server.boi.text;

/**
 * Delete_retobj.java
 * Wrapper class for return struct of DLL call 'boi_text_delete'.
 */

public class Delete_retobj {
	
	private int m_boi_text_delete;
	
	/**
	 * This is the return value of the delete DLL call. It is 0 until set.
	 */
	public int getBoi_text_delete() {
	    return m_boi_text_delete;
	}
	
	public void setBoi_text_delete(int a_returnValue) {
	    m_boi_text_delete = a_returnValue;
	}
	
	
}

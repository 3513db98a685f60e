package com.calravio.erp.server.boi.text;

/**
 * Rewrite_retobj.java
 * Wrapper class for return struct of DLL call 'boi_text_rewrite'.
 */
public class Rewrite_retobj {
	
	private int m_boi_text_rewrite;
	
	/**
	 * This is the return value of the rewrite DLL call. It is 0 until set.
	 */
	public int getBoi_text_rewrite() {
        return m_boi_text_rewrite;
    }

    public void setBoi_text_rewrite(int a_returnValue) {
        m_boi_text_rewrite = a_returnValue;
    }

}

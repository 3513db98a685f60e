/*
 * Holds two ints, a result code and a text group permission, stored by setters and returned by
 * getters without any check; both read 0 until set, so 0 cannot be told apart from never set.
 */
package com.calravio.erp.server.boi.text;

/**
 * Permission_retobj.java
 * Wrapper class for return struct of DLL call 'boi_text_permission'.
 */
public class Permission_retobj {
	
	private int m_boi_text_permission;
	private int m_textGroupPermission;
	
	public int getBoi_text_permission() {
        return m_boi_text_permission;
    }
    
    public int getTextGroupPermission() {
        return m_textGroupPermission;
    }
    
    public void setBoi_text_permission(int a_returnValue) {
        m_boi_text_permission = a_returnValue;
    }
    
    public void setTextGroupPermission(int a_textGroupPermission) {
        m_textGroupPermission = a_textGroupPermission;
    }

}

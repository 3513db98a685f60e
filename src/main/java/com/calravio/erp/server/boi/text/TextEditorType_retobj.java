/*
 * Holds two ints, a result code and an editor type, each stored by its setter and returned
 * unchanged by its getter; both read 0 until set, with no check on their range.
 */
package com.calravio.erp.server.boi.text;

/**
 * TextEditorType_retobj.java
 * Wrapper class for return struct of DLL call 'boi_text_editor_type'.
 */
public class TextEditorType_retobj {
	
	private int m_boi_text_editor_type;
	private int m_editorType;
	
	
	public int getBoi_text_editor_type() {
        return m_boi_text_editor_type;
    }
    
    public int getEditorType() {
        return m_editorType;
    }
    
    public void setBoi_text_editor_type(int a_returnValue) {
        m_boi_text_editor_type = a_returnValue;
    }
    
    public void setEditorType(int a_editorType) {
        m_editorType = a_editorType;
    }
    
}

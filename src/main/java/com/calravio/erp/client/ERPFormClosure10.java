/*
 * Dialog frame whose confirm step runs the command named by the selected list item through the
 * form's data source.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.Login;
import com.calravio.webtop.client.dialogs.InternalFrame;

import javax.swing.JList;

/**
 * Listener for the select event on the InternalFrame within the 
 * Form.
 */
class ERPFormClosure10 extends InternalFrame
{
    private final JList     list;
    private final ERPForm   form;
    ERPFormClosure10(ERPForm form, JList list)
    {
        super(form.getFramework());
        this.form = form;
        this.list = list;
    }
    public boolean afterOk()
    {
        // The cast expects every list entry to be a Login.ListItem; any other type throws
        // ClassCastException here.
        Login.ListItem linfo = (Login.ListItem) list.getSelectedValue();
        // With nothing selected, no command runs, but the dialog still reports success.
        if( linfo != null)
        {
            String  commandId = linfo.m_id;
            form.getDataSource().invokeCommand(commandId);
        }
        return true;
    }   
}

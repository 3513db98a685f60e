/*
 * Swing action that, when fired, makes the form pop up its "TEXT" commands, passing null as the
 * second argument.
 */
package com.calravio.erp.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ERPFormClosure6 extends AbstractAction
{
    private final ERPForm form;
    ERPFormClosure6(ERPForm form)
    {
        this.form = form;
    }
    public void actionPerformed(ActionEvent e)
    {
    	form.popupCommands("TEXT",null);
    }
}

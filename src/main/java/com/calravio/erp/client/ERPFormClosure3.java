/*
 * Swing action that, when fired, asks the form's 4GL session handler to move focus with the "PREV"
 * direction.
 */
package com.calravio.erp.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ERPFormClosure3 extends AbstractAction
{
    private final ERPForm form;
    ERPFormClosure3(ERPForm form)
    {
        this.form = form;
    }
    public void actionPerformed(ActionEvent e)
    {
        form.m_four4GLSessionHandler.moveFocus("PREV");
    }
}

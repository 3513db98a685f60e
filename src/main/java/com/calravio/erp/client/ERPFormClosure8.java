/*
 * Swing action that, when fired, runs the form's before-close handling; the event itself is not
 * passed on.
 */
package com.calravio.erp.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ERPFormClosure8 extends AbstractAction
{
    private final ERPForm form;
    ERPFormClosure8(ERPForm form)
    {
        this.form = form;
    }
    public void actionPerformed(ActionEvent e)
    {
        form.onBeforeClose();
    }
}

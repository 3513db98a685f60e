/*
 * Swing action that runs the form's own default command only when the data source reports no
 * default command.
 */
package com.calravio.erp.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ERPFormClosure9 extends AbstractAction
{
    private final ERPForm form;
    ERPFormClosure9(ERPForm form)
    {
        this.form = form;
    }
    public void actionPerformed(ActionEvent e)
    {
        if( form.m_datasource.hasDefaultCommand() )
        {
            // do nothing ( 4GL has handled this )
        }
        else
        {
            // The incoming event is forwarded unchanged to the form's default command.
            form.m_defaultCommand.actionPerformed(e);
        }
    }
}

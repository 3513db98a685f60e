/*
 * Swing action that, when fired, sends the "end.selection" command to its session handler with -1
 * and a null third argument.
 */
package com.calravio.erp.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FourGLSessionHandlerClosure6 extends AbstractAction
{
    private final FourGLSessionHandler handler;
    FourGLSessionHandlerClosure6(FourGLSessionHandler handler)
    {
        this.handler = handler;
    }
    public void actionPerformed(ActionEvent e)
    {
        handler.onCommand( "end.selection", new Integer(-1), null ); 
    }
}

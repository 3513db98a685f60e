/*
 * Swing action that, when fired, sends the "group.new.end" command to its session handler with -1
 * and a null third argument.
 */
package com.calravio.erp.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FourGLSessionHandlerClosure2 extends AbstractAction
{
    private final FourGLSessionHandler handler;
    FourGLSessionHandlerClosure2(FourGLSessionHandler handler)
    {
        this.handler = handler;
    }
    public void actionPerformed(ActionEvent e)
    {
        handler.onCommand( "group.new.end", new Integer(-1), null ); 
	}
}

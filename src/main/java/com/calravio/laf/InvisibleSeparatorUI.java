/*
 * Separator UI that paints nothing until the mouse enters it, then paints as BasicSeparatorUI does
 * until the mouse leaves. A mouse listener flips the hover flag and repaints. The separator is
 * installed as non-opaque so whatever is behind it shows through while it is hidden.
 */
package com.calravio.laf;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.LookAndFeel;
import javax.swing.plaf.basic.BasicSeparatorUI;

public class InvisibleSeparatorUI extends BasicSeparatorUI
{    
    private boolean isMouseIsOverSplitter = false;
    private MouseAdapter mouseAdapter;
    private JSeparator separator;

    public void installUI(JComponent c) {
    	
        super.installUI(c);
        separator = (JSeparator)c;
    }
    
    public void uninstallUI(JComponent c){
        super.uninstallUI(c);
        // Cleared only after super.uninstallUI, because uninstallListeners runs inside it and
        // removes the listener only while this field is still set.
        separator = null;
    }

    protected void installListeners(JSeparator s){
        mouseAdapter = new MouseAdapter(){
            public void mouseEntered(MouseEvent e){
                isMouseIsOverSplitter = true;
                // Uses the separator field, which installUI assigns right after super.installUI
                // returns, before any mouse event can arrive.
                separator.repaint();
            }

            public void mouseExited(MouseEvent e){
                isMouseIsOverSplitter = false;
                separator.repaint();
            }
        };
        s.addMouseListener(mouseAdapter);
    }

    protected void uninstallListeners( JSeparator s ){
        
        if (separator != null ) {
            separator.removeMouseListener(mouseAdapter);
        }
    }
    /**
     * Only paint separator, if mouse is over it
     */
    public void paint(Graphics g, JComponent c)
    {
        if(!isMouseIsOverSplitter) {
            return;
        }

      	super.paint(g, c);
    }

    protected void installDefaults(JSeparator s){
        LookAndFeel.installProperty(s, "opaque", Boolean.FALSE);
    }
}

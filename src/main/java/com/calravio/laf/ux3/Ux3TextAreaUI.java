/*
 * Paints a text area with text antialiasing on, takes its caret from the shared SSATextUI factory,
 * and redraws the area whenever it gains or loses focus.
 */
package com.calravio.laf.ux3;

import com.calravio.laf.SSATextUI;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.Caret;

public class Ux3TextAreaUI extends BasicTextAreaUI
{   	
    public static ComponentUI createUI (JComponent c)
   {
    	Ux3TextAreaUI ui = new Ux3TextAreaUI();
    	
    	return ui;
   }    
    
	public void installUI(JComponent c) {
	   	  super.installUI(c);
	   	  // A new listener is added for each installed component, and it requests a full repaint
	   	  // on both focus gain and focus loss.
	   	  c.addFocusListener(new FocusListener() {
	   	  	  public void focusLost(FocusEvent e) {
	   	  	  	 c.repaint();
	   	  	  }
	   	  	  public void focusGained(FocusEvent e) {
		   	  	 c.repaint();
		   	  }
	   	  });
	}
       
    protected Caret createCaret(){
    	// The caret comes from the same static factory SSATextUI provides, rather than the basic
    	// text UI default.
    	return SSATextUI.createCaret();
    }
    
    protected void paintSafely(Graphics a_g) {
        ((Graphics2D) a_g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        super.paintSafely(a_g);         
   }    
}

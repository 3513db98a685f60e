/*
 * Creates a caret that repaints its whole component on focus changes and widens its own repaint
 * area beyond the bounds it is given.
 */
package com.calravio.laf;

import java.awt.Rectangle;
import java.awt.event.FocusEvent;

import javax.swing.plaf.UIResource;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;

public class SSATextUI {
	public static Caret createCaret()
	{
		return new SSACaret();
	}
	
	public static class SSACaret extends DefaultCaret implements UIResource 
	{
		static final int IBeamOverhang = 2;
	
		@Override
		public void focusGained(FocusEvent e) 
		{
	        super.focusGained(e);
	        getComponent().repaint();
	    }
	
		@Override
	    public void focusLost(FocusEvent e) 
		{
	        super.focusLost(e);
	        getComponent().repaint();
	    }
		
		@Override
	    protected void damage(Rectangle r) 
		{
	        if (r != null) 
	        {
	            // The area is widened by the overhang on both sides plus extra pixels: a caret at
	            // x 10, width 1 gives x 7 and width 8, covering 7 to 14.
	            x = r.x - IBeamOverhang - 1;
	            y = r.y;
	            width = r.width + (2 * IBeamOverhang) + 3;
	            height = r.height;
	            repaint();
	        }
	    }		
	}
}

/*
 * Supplies a split pane look-and-feel delegate that keeps the inherited hidable split pane
 * behaviour and only switches on text antialiasing before painting.
 */
package com.calravio.laf.ux3;

import com.calravio.laf.HidableSplitPaneUI;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class Ux3SplitPaneUI extends HidableSplitPaneUI {
	
	/**
	 * Returns a fresh delegate on each call, so split panes share no delegate state.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new Ux3SplitPaneUI();
	}
	
	
	public void installUI(JComponent c)
	{
		super.installUI(c);
	}
	
	public void installDefaults() {
		super.installDefaults();
	}
	
	
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
	}
    
	public void paint(Graphics g, JComponent c)
	{
        Graphics2D  g2d    = (Graphics2D)g;
        // Set before super.paint so any text the inherited painting draws is antialiased; the hint
        // stays on g afterwards.
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);		
		super.paint(g, c);
	}
 
}

/*
 * Turns on text antialiasing for the graphics context before handing menu bar painting to the SSA
 * parent UI, so menu titles draw smoothed.
 */
package com.calravio.laf.ux3;

import com.calravio.laf.SSAMenuBarUI;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class Ux3MenuBarUI extends SSAMenuBarUI {

	public static Ux3MenuBarUI createUI(final JComponent b) {
		return new Ux3MenuBarUI();
	}

	public void paint(Graphics g, JComponent c) {
	    
	    ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
	    super.paint(g, c);
	}
	
}

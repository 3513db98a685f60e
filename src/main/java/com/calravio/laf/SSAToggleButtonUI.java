/*
 * Swing delegate for toggle buttons that shows a hand cursor while it is installed and puts back
 * the default cursor on uninstall. When the button paints pressed with its content area filled, it
 * fills a rectangle sized from the insets and margin, and restores the graphics color afterwards.
 */
package com.calravio.laf;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicToggleButtonUI;

public class SSAToggleButtonUI extends BasicToggleButtonUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new SSAToggleButtonUI();
	}

	public void installDefaults(AbstractButton b)
	{
		super.installDefaults(b);
		b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	
	protected void uninstallDefaults(AbstractButton b)
	{
		super.uninstallDefaults(b);
		b.setCursor(Cursor.getDefaultCursor());
	}
	
	protected void paintButtonPressed(Graphics g, AbstractButton b) 
	{
		if (b.isContentAreaFilled()) 
		{
			Color oldColor = g.getColor();
			Dimension size = b.getSize();
			Insets insets = b.getInsets();
			Insets margin = b.getMargin();
			// Only a background supplied by the look and feel is replaced by the
			// "ToggleButton.select" color; otherwise the fill uses whatever color g already holds.
			if (b.getBackground() instanceof UIResource)
			g.setColor(UIManager.getColor(getPropertyPrefix() + "select"));
			g.fillRect(
				insets.left-margin.left,
				insets.top-(margin.top*2),
				size.width-(insets.left-margin.left)-(insets.right-margin.right),
				size.height-(insets.top-(margin.top*2))-(insets.bottom-(margin.bottom*2)));
			
			g.setColor(oldColor);
		}
	}
}

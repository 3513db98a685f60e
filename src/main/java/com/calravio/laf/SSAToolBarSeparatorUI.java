/*
 * Sizes and paints toolbar separators as two parallel lines in the toolbar shadow and highlight
 * colors, centred across the separator's thickness. Preferred size comes from the separator's own
 * size or a 6-pixel default, and maximum size stretches that along the separator's length.
 */
package com.calravio.laf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarSeparatorUI;

public class SSAToolBarSeparatorUI extends BasicToolBarSeparatorUI
{
	static public ComponentUI createUI(JComponent c)
	{
		return new SSAToolBarSeparatorUI();
	}

	public Dimension getPreferredSize(JComponent c) 
	{
		Dimension s = ((JToolBar.Separator)c).getSeparatorSize();
		Dimension size = null;
		
		if (s != null) 
		{
			// A copy, so callers that change the returned size leave the separator's stored size
			// alone.
			size = s.getSize();
		} 
		else 
		{
			// With no size set, a vertical separator becomes 6 wide and 0 high, and a horizontal
			// one becomes 6 high and 0 wide.
			size = new Dimension(6, 6);
			if (((JSeparator)c).getOrientation() == JSeparator.VERTICAL)
			{
				size.height = 0;
			} 
			else
			{
				size.width = 0;
			}
		}
		return size;
    }

	public Dimension getMaximumSize(JComponent c) 
	{
		Dimension size = getPreferredSize(c);
		
		if (((JSeparator)c).getOrientation() == JSeparator.VERTICAL)  
			size = new Dimension(size.width, Short.MAX_VALUE);
		else
			size = new Dimension(Short.MAX_VALUE, size.height);
		
		return size;
	}
	
	
	public void paint(Graphics g, JComponent c) 
	{
		boolean v = (((JSeparator)c).getOrientation() == JSeparator.VERTICAL);
		Dimension s = c.getSize();
		Color oldColor = g.getColor();
		UIDefaults defaults = UIManager.getLookAndFeelDefaults();
		Color shadow = defaults.getColor("ToolBar.shadow");
		Color highlight = defaults.getColor("ToolBar.highlight");
		
		if (v) 
		{
			// For a width of 6 the offset is 2, so the shadow line is drawn at x 2 and the
			// highlight at x 3.
			int offset = (s.width / 2) - 1;
		  
			g.setColor(shadow);
			g.drawLine(offset, 0, offset, s.height);
		  
			g.setColor(highlight);
			g.drawLine(offset+1, 0, offset+1, s.height);
		}
		else 
		{
			int offset = (s.height / 2) - 1;
		  
			g.setColor(shadow);
			g.drawLine(2, offset, s.width-2, offset);
		  
			g.setColor(highlight);
			g.drawLine(2, offset+1, s.width-2, offset+1);
	    }
		g.setColor(oldColor);
	}
}

/*
 * Paints a filled triangle 4 pixels wide and 8 high. Its tip sits at the middle of the left edge,
 * and its base runs down the right edge.
 */
package com.calravio.laf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

public class BidiMenuArrowIcon implements Icon, UIResource, Serializable{
	
	public void paintIcon(Component c, Graphics g, int x, int y) 
	{
		final Polygon p = new Polygon();
		p.addPoint(x, y + getIconHeight() / 2 );
		p.addPoint(x + getIconWidth(), y);
		p.addPoint(x + getIconWidth(), y + getIconHeight());
		g.fillPolygon(p);
	}

	public int getIconWidth()
	{
		return 4;
	}

	public int getIconHeight()
	{
		return 8;
	}

}

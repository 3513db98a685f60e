/*
 * Paints a LineBorder in the inner color and thickness, then an opaque one-pixel outline in the
 * outer color around its outer edge.
 */
package com.calravio.laf;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.LineBorder;

public class ThickTopBottomBorder extends LineBorder
{
	protected Color outerColor;
	protected int innerThickness;

	public ThickTopBottomBorder(Color innerColor, int innerThickness, Color outerColor)
	{
		super(innerColor, innerThickness);
		this.outerColor = outerColor;
		this.innerThickness = innerThickness;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
	{
		super.paintBorder(c, g, x, y, w, h);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(makeComposite(1.0f));
		g2.setColor(outerColor);
		g2.drawRect(x, y, w-1, h-1);
	}

	protected AlphaComposite makeComposite(float alpha)
	{
		int type = AlphaComposite.SRC_OVER;
		return(AlphaComposite.getInstance(type,alpha));
	}

	/**
	 * Reports the thickness only at top and bottom and one pixel at the sides, so with thickness 3
	 * content is inset 3 vertically but only 1 horizontally.
	 */
	public Insets getBorderInsets(Component c)
	{
		return(new Insets(innerThickness, 1, innerThickness, 1));
	}

	public boolean isBorderOpaque() { return(true); }

}

/*
 * Paints a filled rounded rectangle as a component border, optionally ringed by a soft shadow made
 * of concentric translucent outlines. The constructor used decides whether the shadow is drawn.
 * paintBorder and getBorderInsets read the same shadow settings, so the insets grow by shadowSize
 * exactly when the shadow rings take up that space.
 */
package com.calravio.laf;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.Border;

public class CustomRoundBorder implements Border {
	protected Color borderColor;
	protected int borderThickness;
	protected int borderArc;
	private int shadowSize;
	private boolean drawShadow;
	protected java.awt.Color shadowColor;

	/**
	 * Without shadow arguments, drawShadow stays false and shadowSize stays 0, so only the fill is
	 * painted and the insets equal the thickness.
	 */
	public CustomRoundBorder(int a_innerThickness, Color a_outerColor,
				int a_arc) {
		borderColor = a_outerColor;
		borderThickness = a_innerThickness;
		borderArc = a_arc;
	}


	public CustomRoundBorder(int a_innerThickness, Color a_outerColor,
				int a_arc, boolean drawShadow, int shadowSize, Color shadowColor) {
		borderColor = a_outerColor;
		borderThickness = a_innerThickness;
		borderArc = a_arc;
		this.drawShadow = drawShadow;
		this.shadowSize = shadowSize;
		this.shadowColor = shadowColor;
	}


	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		int xPos = x;
		int yPos = y;
		int width = w;
		int height = h;
		Graphics2D g2 = (Graphics2D)g.create();
	   	g2.setRenderingHint(
	                RenderingHints.KEY_ANTIALIASING,
	                RenderingHints.VALUE_ANTIALIAS_ON);
		if ( drawShadow )
		{
			g2.setColor(shadowColor);
			float alpha = .01f;
			// Each pass draws one outline, then shrinks the rectangle by one pixel on every side,
			// so the ring is shadowSize pixels wide; with shadowSize 4 the outlines get alpha .01,
			// .02, .03 and .05.
			for ( int i = 0 ; i < shadowSize ; i++ )
			{
			    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha));
			    g2.drawRoundRect(xPos,yPos,width-1,height-1,borderArc*2,borderArc*2);
			    xPos++;
			    yPos++;
			    width-=2;
			    height-=2;

				// increase alpha levels more slowly in the first half of the shadow
			    if ( i < (shadowSize/2) )
			    	alpha+=.01;
			    else
			    	alpha+=.02;
			}
		}

	    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1));
		g2.setColor(borderColor);
	    // The fill covers the whole rectangle left inside the shadow, at full opacity; arcs are
	    // doubled because the rounded-rectangle calls take the arc diameter.
	    g2.fillRoundRect(xPos,yPos,width,height,borderArc*2,borderArc*2);
	}

    protected AlphaComposite makeComposite(float alpha) {
        int type = AlphaComposite.SRC_OVER;
        return(AlphaComposite.getInstance(type, alpha));
    }
	public Insets getBorderInsets(Component c) {
		if ( drawShadow )
		{
			int thick = borderThickness+shadowSize;
			return ( new Insets(thick,thick,thick,thick) );
		}
		else
			return ( new Insets(borderThickness,borderThickness,borderThickness,borderThickness) );
	}


	public boolean isBorderOpaque() {
		return false;
	}
}

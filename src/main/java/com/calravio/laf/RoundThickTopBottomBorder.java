/*
 * Draws only the outer color as a rounded rectangle that starts 5 pixels above y. Its top corners
 * therefore fall outside the border area, and only the bottom corners appear rounded.
 */
package com.calravio.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class RoundThickTopBottomBorder extends ThickTopBottomBorder
{

    private static int arc;
    private static int ROUND_CORNERS_COMP = 5;
    
	public RoundThickTopBottomBorder(Color innerColor, int innerThickness, Color outerColor, int a_arc) 
	{
		super(innerColor, innerThickness, outerColor);
		arc = a_arc;
	}

    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
    {   
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setComposite(makeComposite(1f));
  
		g2.setColor(this.outerColor);
		// Example: with y=0 and h=20, the rectangle runs from -5 to 19, so the rounded top corners
		// fall above the component.
		g2.drawRoundRect(x, y - ROUND_CORNERS_COMP, w - 1, h + ROUND_CORNERS_COMP - 1, arc, arc);

    }
}

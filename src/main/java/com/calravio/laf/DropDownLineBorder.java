/*
 * Line border for a drop-down panel whose top edge is left open where the invoking control sits,
 * so the two appear joined; an optional segment can still be drawn from the left edge across part
 * of that gap.
 */
package com.calravio.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

public class DropDownLineBorder extends LineBorder
{
    private int invokerWidth;
    private int lengthFirstTopLine;

    public DropDownLineBorder( Color color, int invokerWidth )
    {
        super( color );
        this.invokerWidth = invokerWidth;
        // -1 marks that no first top segment is drawn.
        this.lengthFirstTopLine = -1;
    }

    public DropDownLineBorder( Color color, int invokerWidth, int lengthFirstTopLine)
    {
        super( color );
        this.invokerWidth = invokerWidth;
        this.lengthFirstTopLine = lengthFirstTopLine;
    }

    public DropDownLineBorder( Color color, int thickness, boolean roundedCorners, int invokerWidth, int lengthFirstTopLine )
    {
        super( color, thickness, roundedCorners );
        this.invokerWidth = invokerWidth;
        this.lengthFirstTopLine = lengthFirstTopLine;
    }

    public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
    {
		Color oldColor = g.getColor();
		int i = 0;

		g.setColor( lineColor );

		for( i=0; i<thickness; i++ )
        {
			x += i; y += i;
			width=width-i-i-1; height=height-i-i-1;
			if (lengthFirstTopLine != -1)
            {
                g.drawLine( x, y, x + lengthFirstTopLine, y );
            }
            // The top edge starts at invokerWidth minus thickness; with thickness 1, invokerWidth
            // 40 and x 0 it begins at x 39, leaving the opening to its left.
            g.drawLine( x + invokerWidth - thickness, y, x + width - 1, y );
            g.drawLine( x+width, y, x+width, y+height-1 );
            g.drawLine( x+width, y+height, x+1, y+height);
            g.drawLine( x, y+height, x, y );
		}
		g.setColor( oldColor );
	}
}

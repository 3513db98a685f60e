/*
 * Draws a right-pointing triangle whose left edge is vertical, spanning m_width from m_starty,
 * with its apex s_lasty to the right at mid-height. drawTriangle fills an outer triangle in the
 * border colour, then fills the body over it. The outer triangle is grown by getBorderWidth() on
 * every side and by a further 2*m_z at the apex. Both steps, like drawPrintTriangle, store their
 * polygon in the shared static s_triangle, so after painting it holds whichever shape was built
 * last.
 */
package com.calravio.dem.client.processviewer.vcomponents;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * vTriangleRight represents a triangle pointing right.
 *
 * 
 */
public class vTriangleRight extends vTriangle {

	
	/**
	 * Example: at (100, 50) with width 20, s_lasty 17, border width 2 and m_z 1.0, the outer
	 * corners are (98, 48), (121, 60) and (98, 72). The body then covers (100, 52), (117, 60) and
	 * (100, 68), leaving a band in the border colour around it.
	 */
	protected void drawTriangle(Graphics g) {
		int w = getBorderWidth();
		int[] exes = {m_startx - w, m_startx + s_lasty + w + (int)(m_z*2.0), m_startx - w};
		int[] eyes = {m_starty - w, m_starty + m_width / 2, m_starty + m_width + w};
		// Stored in the shared field, which drawEmptyBorder replaces next.
		s_triangle = new Polygon(exes, eyes, 3);
		g.setColor(getBorderColor());
		g.fillPolygon(s_triangle);
		drawEmptyBorder(g);
		
	}

	/**
	 * The body is shortened by 2*m_z at top and bottom, truncated to whole pixels, while its apex
	 * stays at s_lasty; with m_z 0.4 the inset is 0.
	 */
	protected void drawEmptyBorder(Graphics g) {
		int[] exes = {m_startx, m_startx + s_lasty, m_startx};
		int[] eyes = {m_starty + (int)(2.0*m_z), m_starty + m_width / 2, m_starty + m_width - (int)(2.0*m_z)};
		s_triangle = new Polygon(exes, eyes, 3);
		// Dimmed components swap the fill colour for m_dimmedColor; the border fill from
		// drawTriangle is unchanged.
		if (!isDimmed())  {
			g.setColor(m_fillc);
		}
		else {
			g.setColor(m_dimmedColor);
		}

		g.fillPolygon(s_triangle);
	}
	
	/**
	 * Draws three gray lines outside the upper slant and three outside the lower slant, each
	 * starting one to three pixels past the apex. It adds two light gray lines left of the
	 * vertical edge, whose lower ends come from m_height.
	 */
	protected void drawOutdent(Graphics g) {

		g.setColor(Color.gray);
		g.drawLine(m_startx + s_lasty + 1, m_starty + m_width / 2, m_startx - 1, m_starty - 1);
		g.drawLine(m_startx + s_lasty + 2, m_starty + m_width / 2, m_startx - 2, m_starty - 2);
		g.drawLine(m_startx + s_lasty + 3, m_starty + m_width / 2, m_startx - 2, m_starty - 3);
		g.setColor(Color.gray);
		g.drawLine(m_startx - 1, m_starty + m_height + 1, m_startx + s_lasty + 1, m_starty + m_width / 2);
		g.drawLine(m_startx - 2, m_starty + m_height + 2, m_startx + s_lasty + 2, m_starty + m_width / 2);
		g.drawLine(m_startx - 2, m_starty + m_height + 3, m_startx + s_lasty + 3, m_starty + m_width / 2);

		g.setColor(Color.lightGray);
		g.drawLine(m_startx - 1, m_starty - 1, m_startx - 1, m_starty + m_height + 1);
		g.drawLine(m_startx - 2, m_starty - 2, m_startx - 2, m_starty + m_height + 2);

	}

	
	/**
	 * Like drawOutdent, but with five lines per slant and three along the left edge, the outermost
	 * left line white.
	 */
	protected void drawHeavyOutdent(Graphics g) {
		g.setColor(Color.lightGray);
		g.drawLine(m_startx + s_lasty + 1, m_starty + m_width / 2, m_startx - 1, m_starty - 1);
		g.setColor(Color.gray);
		g.drawLine(m_startx + s_lasty + 2, m_starty + m_width / 2, m_startx - 2, m_starty - 2);
		g.drawLine(m_startx + s_lasty + 3, m_starty + m_width / 2, m_startx - 2, m_starty - 3);
		g.setColor(Color.darkGray);
		g.drawLine(m_startx + s_lasty + 4, m_starty + m_width / 2, m_startx - 3, m_starty - 3);
		g.drawLine(m_startx + s_lasty + 5, m_starty + m_width / 2, m_startx - 3, m_starty - 3);

		g.setColor(Color.lightGray);
		g.drawLine(m_startx - 1, m_starty + m_height + 1, m_startx + s_lasty + 1, m_starty + m_width / 2);
		g.setColor(Color.gray);
		g.drawLine(m_startx - 2, m_starty + m_height + 2, m_startx + s_lasty + 2, m_starty + m_width / 2);
		g.drawLine(m_startx - 2, m_starty + m_height + 3, m_startx + s_lasty + 3, m_starty + m_width / 2);
		g.drawLine(m_startx - 3, m_starty + m_height + 3, m_startx + s_lasty + 4, m_starty + m_width / 2);
		g.setColor(Color.darkGray);
		g.drawLine(m_startx - 3, m_starty + m_height + 3, m_startx + s_lasty + 5, m_starty + m_width / 2);

		g.setColor(Color.gray);
		g.drawLine(m_startx - 1, m_starty - 1, m_startx - 1, m_starty + m_height + 1);
		g.setColor(Color.lightGray);
		g.drawLine(m_startx - 2, m_starty - 2, m_startx - 2, m_starty + m_height + 2);
		g.setColor(Color.white);
		g.drawLine(m_startx - 3, m_starty - 3, m_startx - 3, m_starty + m_height + 3);
	}
	
	/**
	 * The line positions match drawOutdent; the outermost slant lines are white and the second
	 * left line dark gray.
	 */
	protected void drawIndent(Graphics g) {
		g.setColor(Color.lightGray);
		g.drawLine(m_startx + s_lasty + 1, m_starty + m_width / 2, m_startx - 1, m_starty - 1);
		g.drawLine(m_startx + s_lasty + 2, m_starty + m_width / 2, m_startx - 2, m_starty - 2);
		g.setColor(Color.white);
		g.drawLine(m_startx + s_lasty + 3, m_starty + m_width / 2, m_startx - 2, m_starty - 3);

		g.setColor(Color.lightGray);
		g.drawLine(m_startx - 1, m_starty + m_height + 1, m_startx + s_lasty + 1, m_starty + m_width / 2);
		g.drawLine(m_startx - 2, m_starty + m_height + 2, m_startx + s_lasty + 2, m_starty + m_width / 2);
		g.setColor(Color.white);
		g.drawLine(m_startx - 2, m_starty + m_height + 3, m_startx + s_lasty + 3, m_starty + m_width / 2);

		g.setColor(Color.lightGray);
		g.drawLine(m_startx - 1, m_starty - 1, m_startx - 1, m_starty + m_height + 1);
		g.setColor(Color.darkGray);
		g.drawLine(m_startx - 2, m_starty - 2, m_startx - 2, m_starty + m_height + 2);
	}
	
	/**
	 * Reaches five pixels out like drawHeavyOutdent, but the outer lines of the upper slant end
	 * lower, at m_starty - 4 and m_starty - 5.
	 */
	protected void drawHeavyIndent(Graphics g) {
		g.setColor(Color.gray);
		g.drawLine(m_startx + s_lasty + 1, m_starty + m_width / 2, m_startx - 1, m_starty - 1);
		g.setColor(Color.lightGray);
		g.drawLine(m_startx + s_lasty + 2, m_starty + m_width / 2, m_startx - 2, m_starty - 2);
		g.drawLine(m_startx + s_lasty + 3, m_starty + m_width / 2, m_startx - 2, m_starty - 3);
		g.setColor(Color.white);
		g.drawLine(m_startx + s_lasty + 4, m_starty + m_width / 2, m_startx - 3, m_starty - 4);
		g.drawLine(m_startx + s_lasty + 5, m_starty + m_width / 2, m_startx - 3, m_starty - 5);

		g.setColor(Color.gray);
		g.drawLine(m_startx - 1, m_starty + m_height + 1, m_startx + s_lasty + 1, m_starty + m_width / 2);
		g.setColor(Color.lightGray);
		g.drawLine(m_startx - 2, m_starty + m_height + 2, m_startx + s_lasty + 2, m_starty + m_width / 2);
		g.drawLine(m_startx - 2, m_starty + m_height + 3, m_startx + s_lasty + 3, m_starty + m_width / 2);
		g.drawLine(m_startx - 3, m_starty + m_height + 4, m_startx + s_lasty + 4, m_starty + m_width / 2);
		g.setColor(Color.white);
		g.drawLine(m_startx - 3, m_starty + m_height + 5, m_startx + s_lasty + 5, m_starty + m_width / 2);

		g.setColor(Color.lightGray);
		g.drawLine(m_startx - 1, m_starty - 1, m_startx - 1, m_starty + m_height + 1);
		g.setColor(Color.gray);
		g.drawLine(m_startx - 2, m_starty - 2, m_startx - 2, m_starty + m_height + 2);
		g.setColor(Color.darkGray);
		g.drawLine(m_startx - 3, m_starty - 3, m_startx - 3, m_starty + m_height + 3);
	}
	
	/**
	 * border style 4 runs before drawTriangle in draw(), so this shadow builds its own copy of the
	 * border outline instead of reading the shared static polygon.
	 */
	protected void drawShadow(Graphics g) {
		// Truncated in the same way as the bottom triangle's: m_z 1.0 gives 7 px.
		int shadow = (int)(7.0 * m_z);
		int w = getBorderWidth();
		// These corners repeat drawTriangle's outer polygon, so a change to one must be copied to
		// the other or the shadow will no longer line up.
		int[] exes = {m_startx - w, m_startx + s_lasty + w + (int)(m_z*2.0), m_startx - w};
		int[] eyes = {m_starty - w, m_starty + m_width / 2, m_starty + m_width + w};
		Polygon outline = new Polygon(exes, eyes, 3);
		// Shifting the whole outline keeps its shape; the border and body painted later in draw
		// cover the overlap.
		outline.translate(shadow, shadow);
		g.setColor(new Color(142,142,142));
		g.fillPolygon(outline);
	}
	
	/**
	 * Print mode uses this instead of any border style, body fill or selection: it strokes only
	 * the outer outline in black, with no fill. It leaves that outline in s_triangle.
	 */
	protected void drawPrintTriangle(Graphics g) {
		int w = getBorderWidth();
		int[] exes = {m_startx - w, m_startx + s_lasty + w + (int)(m_z*2.0), m_startx - w};
		int[] eyes = {m_starty - w, m_starty + m_width / 2, m_starty + m_width + w};
		s_triangle = new Polygon(exes, eyes, 3);
		g.setColor(Color.black);
		g.drawPolygon(s_triangle);
		
	}
	
}

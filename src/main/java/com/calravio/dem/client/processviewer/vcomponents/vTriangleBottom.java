/*
 * Draws a down-pointing triangle whose flat top edge runs from m_startx to m_startx + m_width at
 * m_starty, with its apex s_lasty below the midpoint of that edge. The base class draw calls one
 * border method, then drawTriangle, which lays down a slightly larger black triangle and fills the
 * body over it. Every method reads the height s_lasty that draw has just set.
 */
package com.calravio.dem.client.processviewer.vcomponents;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * vTriangleBottom represents a triangle pointing down.
 *
 * 
 */
public class vTriangleBottom extends vTriangle {
	/**
	 * Fills the body in the normal colour, or the dimmed one. Example: at (100, 50) with width 20
	 * and s_lasty 17, the corners are (100, 50), (120, 50) and (110, 67).
	 */
	protected void drawEmptyBorder(Graphics g) {
		int[] exes = {m_startx, m_startx + m_width, m_startx + m_width / 2};
		int[] eyes = {m_starty, m_starty, s_lasty + m_starty};
		Polygon triangle = new Polygon(exes, eyes, 3);
		if (!isDimmed())  {
			g.setColor(m_fillc);
		}
		else {
			g.setColor(m_dimmedColor);
		}
		g.fillPolygon(triangle);
	}
	
	/**
	 * The black triangle is 2 px wider on each side, 1 px higher and 2 px deeper at the apex.
	 * Filling the body afterwards leaves only that margin black, so the order of the two fills
	 * matters.
	 */
	protected void drawTriangle(Graphics g) {
		int[] exes = {m_startx - 2, m_startx + m_width + 2, m_startx + m_width / 2};
		int[] eyes = {m_starty - 1, m_starty - 1, s_lasty + m_starty + 2};
		// Built fresh on each call, so nothing in this class touches the shared s_triangle.
		Polygon triangle = new Polygon(exes, eyes, 3);
		g.setColor(Color.black);
		g.fillPolygon(triangle);
		drawEmptyBorder(g);

	}
	
	/**
	 * Draws bevel lines one to three pixels outside the right, top and left edges. Since draw
	 * calls this before drawTriangle, any pixel they share with the black margin ends up black.
	 */
	protected void drawOutdent(Graphics g) {
		g.setColor(Color.gray);
		g.drawLine(m_startx + m_width + 1, m_starty - 1, m_startx + m_width / 2, s_lasty + m_starty + 1);
		g.drawLine(m_startx + m_width + 2, m_starty - 1, m_startx + m_width / 2, s_lasty + m_starty + 2);
		g.setColor(Color.darkGray);
		g.drawLine(m_startx + m_width + 2, m_starty - 1, m_startx + m_width / 2, s_lasty + m_starty + 3);
		g.setColor(Color.lightGray);
		g.drawLine(m_startx + m_width + 1, m_starty - 1, m_startx - 1, m_starty - 1);
		g.drawLine(m_startx + m_width + 2, m_starty - 2, m_startx - 2, m_starty - 2);
		g.setColor(Color.gray);
		g.drawLine(m_startx + m_width / 2, s_lasty + m_starty + 1, m_startx - 1, m_starty - 1);
		g.setColor(Color.lightGray);
		g.drawLine(m_startx + m_width / 2, s_lasty + m_starty + 2, m_startx - 2, m_starty - 1);
		g.drawLine(m_startx + m_width / 2, s_lasty + m_starty + 3, m_startx - 2, m_starty - 1);

	}

	
	/**
	 * Same pattern as drawOutdent but reaching five pixels out: three lines above the top edge,
	 * then five along each slanted edge, with the left side lighter than the right.
	 */
	protected void drawHeavyOutdent(Graphics g) {
		g.setColor(Color.gray);
		g.drawLine(m_startx - 1, m_starty - 1, m_startx + m_width + 1, m_starty - 1);
		g.setColor(Color.lightGray);
		g.drawLine(m_startx - 3, m_starty - 2, m_startx + m_width + 3, m_starty - 2);
		g.drawLine(m_startx - 5, m_starty - 3, m_startx + m_width + 5, m_starty - 3);

		g.setColor(Color.gray);
		g.drawLine(m_startx - 1, m_starty - 1, m_startx + m_width / 2, s_lasty + m_starty + 1);
		g.drawLine(m_startx - 2, m_starty - 2, m_startx + m_width / 2, s_lasty + m_starty + 2);
		g.setColor(Color.lightGray);
		g.drawLine(m_startx - 3, m_starty - 2, m_startx + m_width / 2, s_lasty + m_starty + 3);
		g.drawLine(m_startx - 4, m_starty - 3, m_startx + m_width / 2, s_lasty + m_starty + 4);
		g.drawLine(m_startx - 5, m_starty - 3, m_startx + m_width / 2, s_lasty + m_starty + 5);

		g.setColor(Color.lightGray);
		g.drawLine(m_startx + m_width + 1, m_starty - 1, m_startx + m_width / 2, s_lasty + m_starty + 1);
		g.setColor(Color.gray);
		g.drawLine(m_startx + m_width + 2, m_starty - 2, m_startx + m_width / 2, s_lasty + m_starty + 2);
		g.drawLine(m_startx + m_width + 3, m_starty - 2, m_startx + m_width / 2, s_lasty + m_starty + 3);
		g.setColor(Color.darkGray);
		g.drawLine(m_startx + m_width + 4, m_starty - 3, m_startx + m_width / 2, s_lasty + m_starty + 4);
		g.drawLine(m_startx + m_width + 5, m_starty - 3, m_startx + m_width / 2, s_lasty + m_starty + 5);
	}
	
	/**
	 * Uses exactly the line positions of drawOutdent, only with other colours, so a change of
	 * shape needs making in both.
	 */
	protected void drawIndent(Graphics g) {
		g.setColor(Color.lightGray);
		g.drawLine(m_startx + m_width + 1, m_starty - 1, m_startx + m_width / 2, s_lasty + m_starty + 1);
		g.drawLine(m_startx + m_width + 2, m_starty - 1, m_startx + m_width / 2, s_lasty + m_starty + 2);
		g.drawLine(m_startx + m_width + 2, m_starty - 1, m_startx + m_width / 2, s_lasty + m_starty + 3);

		g.setColor(Color.lightGray);
		g.drawLine(m_startx + m_width + 1, m_starty - 1, m_startx - 1, m_starty - 1);
		g.setColor(Color.gray);
		g.drawLine(m_startx + m_width + 2, m_starty - 2, m_startx - 2, m_starty - 2);

		g.setColor(Color.lightGray);
		g.drawLine(m_startx + m_width / 2, s_lasty + m_starty + 1, m_startx - 1, m_starty - 1);
		g.setColor(Color.darkGray);
		g.drawLine(m_startx + m_width / 2, s_lasty + m_starty + 2, m_startx - 2, m_starty - 1);
		g.setColor(Color.gray);
		g.drawLine(m_startx + m_width / 2, s_lasty + m_starty + 3, m_startx - 2, m_starty - 1);
	}
	
	/**
	 * The line positions match drawHeavyOutdent; only the colours differ.
	 */
	protected void drawHeavyIndent(Graphics g) {
		g.setColor(Color.lightGray);
		g.drawLine(m_startx - 1, m_starty - 1, m_startx + m_width + 1, m_starty - 1);
		g.setColor(Color.gray);
		g.drawLine(m_startx - 3, m_starty - 2, m_startx + m_width + 3, m_starty - 2);
		g.setColor(Color.darkGray);
		g.drawLine(m_startx - 5, m_starty - 3, m_startx + m_width + 5, m_starty - 3);

		g.setColor(Color.lightGray);
		g.drawLine(m_startx - 1, m_starty - 1, m_startx + m_width / 2, s_lasty + m_starty + 1);
		g.drawLine(m_startx - 2, m_starty - 2, m_startx + m_width / 2, s_lasty + m_starty + 2);
		g.setColor(Color.gray);
		g.drawLine(m_startx - 3, m_starty - 2, m_startx + m_width / 2, s_lasty + m_starty + 3);
		g.drawLine(m_startx - 4, m_starty - 3, m_startx + m_width / 2, s_lasty + m_starty + 4);
		g.drawLine(m_startx - 5, m_starty - 3, m_startx + m_width / 2, s_lasty + m_starty + 5);

		g.setColor(Color.gray);
		g.drawLine(m_startx + m_width + 1, m_starty - 1, m_startx + m_width / 2, s_lasty + m_starty + 1);
		g.setColor(Color.lightGray);
		g.drawLine(m_startx + m_width + 2, m_starty - 2, m_startx + m_width / 2, s_lasty + m_starty + 2);
		g.drawLine(m_startx + m_width + 3, m_starty - 2, m_startx + m_width / 2, s_lasty + m_starty + 3);
		g.drawLine(m_startx + m_width + 4, m_starty - 3, m_startx + m_width / 2, s_lasty + m_starty + 4);
		g.drawLine(m_startx + m_width + 5, m_starty - 3, m_startx + m_width / 2, s_lasty + m_starty + 5);
	}
	
	/**
	 * Fills a copy of this down-pointing triangle, offset down and to the right, as its shadow.
	 */
	protected void drawShadow(Graphics g) {
		// The offset grows with m_z and truncates: m_z 1.0 gives 7 px, and 0.5 gives 3 px.
		int shadow = (int)(7.0 * m_z);
		int[] exes = {m_startx, m_startx + m_width, m_startx + m_width / 2};
		int[] eyes = {m_starty, m_starty, s_lasty + m_starty};
		Polygon triangle = new Polygon(exes, eyes, 3);
		// Moves all three corners right and down by the same amount, so the shadow keeps the
		// body's shape; drawTriangle runs later and covers the part that overlaps.
		triangle.translate(shadow, shadow);
		// A fixed mid gray, not affected by isDimmed.
		g.setColor(new Color(142,142,142));
		g.fillPolygon(triangle);
	}
	

}

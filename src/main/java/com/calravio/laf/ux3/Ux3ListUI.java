/*
 * A Swing list look-and-feel delegate that turns on text antialiasing, then leaves all list
 * painting to the basic list delegate.
 */
package com.calravio.laf.ux3;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicListUI;

public class Ux3ListUI extends BasicListUI 
{
	public Ux3ListUI(JComponent x)
	{
		super();
	}

	/**
	 * Swing's look-and-feel lookup calls this static factory to make a new delegate for each list.
	 */
	public static ComponentUI createUI(JComponent x)
	{
		return new Ux3ListUI(x);
	}

	@Override
	public void paint(Graphics g, JComponent c)
	{
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,   RenderingHints.VALUE_TEXT_ANTIALIAS_ON  );
		// The hint is set first so that cell text drawn by the basic delegate is antialiased.
		super.paint(g, c);
	}

}

/*
 * Menu UI delegate that changes how a menu is painted when it shows an arrow icon: the check icon
 * is swapped for a shared blank icon before the basic painter runs. That reserves check-icon space
 * without drawing a mark. createUI builds a new delegate for each component.
 */
package com.calravio.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

public class InforMenuUI extends BasicMenuUI
{
	private static Icon s_emptyIcon;

	public InforMenuUI()
	{
		super();
	}

	public static ComponentUI createUI(JComponent c)
	{
		return new InforMenuUI();
	}

	protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon,
								 Icon arrowIcon, Color background, Color foreground,
								 int defaultTextIconGap)
	{
		if (arrowIcon != null)
		{
			// The incoming check icon is discarded whenever an arrow is present.
			checkIcon = getEmptyIcon();
		}
		super.paintMenuItem(g, c, checkIcon, arrowIcon, background, foreground,
				defaultTextIconGap);
	}

	public static Icon getEmptyIcon()
	{
		// The blank icon is created on the first call and reused after that.
		if (s_emptyIcon == null)
			s_emptyIcon = new EmptyIcon();
		return (s_emptyIcon);
	}

	private static class EmptyIcon implements Icon, Serializable
	{
		/**
		 * Width and height are both 17, and paintIcon draws nothing, so the icon only takes up
		 * space.
		 */
		static final int csize = 17;

		public EmptyIcon()
		{
			super();
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
		}

		public int getIconWidth()
		{
			return csize;
		}

		public int getIconHeight()
		{
			return csize;
		}
	}
}

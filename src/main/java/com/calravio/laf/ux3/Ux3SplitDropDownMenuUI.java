/*
 * Reuses the ux3 menu painting unchanged and only fixes the menu's preferred size at 12 by 20
 * pixels, whatever its text or icon.
 */
package com.calravio.laf.ux3;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;

public class Ux3SplitDropDownMenuUI extends Ux3MenuUI
{
   public static ComponentUI createUI (JComponent c)
   {
      return new Ux3SplitDropDownMenuUI();
   }
   
   public void paint (Graphics g, JComponent menuItem)
   {
      super.paint (g, menuItem);
   }

	public void paintBackground (Graphics g,JMenuItem menuItem,Color bgColor)
   {
		super.paintBackground (g, menuItem, bgColor);
	}

    public Dimension getPreferredSize (JComponent c)
	{
		return new Dimension (12,20);

	}
}

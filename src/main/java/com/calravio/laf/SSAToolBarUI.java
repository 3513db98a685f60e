/*
 * Toolbar UI delegate whose change is the border given to its buttons, the same with rollover on
 * or off. Under InforLookAndFeel the border is empty; otherwise it is a ToolBarButtonBorder around
 * 3 pixels of padding. That border draws a lowered bevel while the button model is pressed and
 * armed, a raised bevel while it is rolled over, and nothing otherwise, taking each edge color
 * from SSALookAndFeel properties.
 */
package com.calravio.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * This class is in place to apply a Border to the JButtons in the toolbar
 * group.  The border has effects that are applied when the BasicToolBarUI
 * sets the border to this characteristic border.
 */
public class SSAToolBarUI extends BasicToolBarUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new SSAToolBarUI();
	}

	/**
	 * Border for toolbar buttons when rollover is disabled; empty for the Infor look and feel.
	 */
	protected Border createNonRolloverBorder() 
	{
		// The installed look and feel is checked on each call, so the border matches whichever
		// look and feel is current when it is created.
		if (UIManager.getLookAndFeel() instanceof InforLookAndFeel)
			return new BorderUIResource.EmptyBorderUIResource(0, 0, 0, 0);
		else
			return new BorderUIResource.CompoundBorderUIResource(new ToolBarButtonBorder(), new EmptyBorder(3, 3, 3, 3));
	}
	
	protected Border createRolloverBorder() 
	{
		if (UIManager.getLookAndFeel() instanceof InforLookAndFeel)
			return new BorderUIResource.EmptyBorderUIResource(0, 0, 0, 0);
		else
			return new BorderUIResource.CompoundBorderUIResource(new ToolBarButtonBorder(), new EmptyBorder(3, 3, 3, 3));
	}
	
	/**
	 * Implementing UIResource marks the border as supplied by the look and feel, so Swing may
	 * replace it when the UI changes, unlike a border set by the application.
	 */
	public static class ToolBarButtonBorder extends AbstractBorder implements UIResource
	{
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
			// A pressed and armed button is drawn lowered; a rolled-over one raised.
			boolean doIt = false;
			boolean rollOver = false;
			if (c instanceof AbstractButton)
			{
				ButtonModel bm = ((AbstractButton) c).getModel();
				doIt = bm.isPressed() && bm.isArmed();
				rollOver = bm.isRollover();
			}
			
			// Pressed-and-armed wins over rollover; a button in neither state gets no drawing,
			// only its insets.
			if (doIt)
			{
				// draw lowered
				paintLoweredBevel(c, g, x, y, width, height);
			}
			else if (rollOver) 
			{
				// draw raised
				paintRaisedBevel(c, g, x, y, width, height);
			}
		}
		
		protected void paintRaisedBevel(Component c, Graphics g, int x, int y, int width, int height)
		{
			Color oldColor = g.getColor();
			int h = height;
			int w = width;
			
			
			// Coordinates are made relative to the border's origin, and the translation is undone
			// afterwards so later painting with this Graphics is not shifted.
			g.translate(x, y);
			
			g.setColor(SSALookAndFeel.getColorProperty("ToolBarButton.raisedLeftTopOutsideColor"));
			g.drawLine(0, 0, 0, h-2);
			g.drawLine(1, 0, w-2, 0);
			
			g.setColor(SSALookAndFeel.getColorProperty("ToolBarButton.raisedLeftTopInsideColor"));
			g.drawLine(1, 1, 1, h-3);
			g.drawLine(2, 1, w-3, 1);
			
			g.setColor(SSALookAndFeel.getColorProperty("ToolBarButton.raisedRightBottomInsideColor"));
			// The bottom and right lines use the last pixel row and column; for a 20 by 10 border
			// the bottom line runs from x 0 to 19 at y 9.
			g.drawLine(0, h-1, w-1, h-1);
			g.drawLine(w-1, 0, w-1, h-2);
			
			g.setColor(SSALookAndFeel.getColorProperty("ToolBarButton.raisedRightBottomOutsideColor"));
			g.drawLine(1, h-2, w-2, h-2);
			g.drawLine(w-2, 1, w-2, h-3);
			
			g.translate(-x, -y);
			
			g.setColor(oldColor);
		}
		
		/**
		 * Unlike the raised bevel, the outer top and left lines run to the last pixel, h-1 and
		 * w-1.
		 */
		protected void paintLoweredBevel(Component c, Graphics g, int x, int y, int width, int height)
		{
			Color oldColor = g.getColor();
			int h = height;
			int w = width;
			
			g.translate(x, y);
			
			g.setColor(SSALookAndFeel.getColorProperty("ToolBarButton.loweredLeftTopOutsideColor"));
			g.drawLine(0, 0, 0, h-1);
			g.drawLine(1, 0, w-1, 0);
			
			g.setColor(SSALookAndFeel.getColorProperty("ToolBarButton.loweredLeftTopInsideColor"));
			g.drawLine(1, 1, 1, h-2);
			g.drawLine(2, 1, w-2, 1);
			
			g.setColor(SSALookAndFeel.getColorProperty("ToolBarButton.loweredRightBottomOutsideColor"));
			g.drawLine(1, h-1, w-1, h-1);
			g.drawLine(w-1, 1, w-1, h-2);
			
			g.setColor(SSALookAndFeel.getColorProperty("ToolBarButton.loweredRightBottomInsideColor"));
			g.drawLine(2, h-2, w-2, h-2);
			g.drawLine(w-2, 2, w-2, h-3);
			            
			g.translate(-x, -y);
			
			g.setColor(oldColor);
		}
	

		public Insets getBorderInsets(Component c)
		{
			return getBorderInsets(c, new Insets(0, 0, 0, 0));
		}
		
		public Insets getBorderInsets(Component c, java.awt.Insets insets)
		{
			// Only buttons with no icon get 3-pixel insets; for anything else the passed insets
			// come back unchanged, all zero when called through the one-argument form.
			if (c instanceof AbstractButton && ((AbstractButton) c).getIcon() == null)
			{
				insets.left = 3;
				insets.right = 3;
				insets.bottom = 3;
				insets.top = 3;
			}
			return insets;
		}
		
	}
}

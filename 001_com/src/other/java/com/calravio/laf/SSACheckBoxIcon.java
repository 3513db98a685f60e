/*
 * Paints a checkbox icon in one of two ways, chosen on every paint from the current look and
 * feel's name. Under "Corporate" or "CommonUI" it draws a prebuilt image from createImage.
 * Otherwise it draws nested sunken boxes and, when selected, a pixel-by-pixel check mark, with all
 * sizes taken from the fixed 13-pixel getDiameter override.
 */
package com.calravio.laf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.UIManager;

public class SSACheckBoxIcon extends CheckBoxIcon
{
	private final static int CHECKBOX_DIAMETER = 13;
	
	
	/**
	 * Paints the icon.
	 *
	 * @param component the button
	 * @param graphics the graphics object
	 * @param x the x
	 * @param y the y
	 */
	public void paintIcon (Component component, Graphics graphics, int x, int y) 
	{
		// The cast requires an AbstractButton even when the image branch is taken; any other
		// component throws ClassCastException.
		final ButtonModel model = ((AbstractButton) component).getModel();
		if (UIManager.getLookAndFeel().getName().equals("Corporate") || UIManager.getLookAndFeel().getName().equals("CommonUI"))
		{
			graphics.drawImage(createImage(component), x, y, null);
		}
		else
		{
			graphics.setColor(UIManager.getColor("CheckBox.background"));
			// Each nested rectangle is inset one pixel further: with a diameter of 13 the outer
			// sunken rect is 13x13 at (x,y), the next 11x11 at (x+1,y+1), and the face filled
			// below 9x9 at (x+2,y+2).
			graphics.fill3DRect(x, y, getDiameter(), getDiameter(), false);

			graphics.setColor(UIManager.getColor("CheckBox.shadow"));
			graphics.fill3DRect(x + 1, y + 1, getDiameter()  - 2, getDiameter()  - 2, false);

			// box color depends on the button state
			if ((model.isPressed() && model.isArmed()) || !model.isEnabled())
				graphics.setColor(UIManager.getColor("CheckBox.disabledBackground"));
			else
				graphics.setColor(UIManager.getColor("CheckBox.highlight"));
			graphics.fillRect(x + 2, y + 2, getDiameter()  - 4, getDiameter()  - 4);

			if (model.isEnabled())
				graphics.setColor(UIManager.getColor("CheckBox.darkShadow"));
			else
				graphics.setColor(UIManager.getColor("CheckBox.shadow"));
			
			// The mark is nine single-pixel rows, all within x+3..x+9 and y+3..y+9, so it stays
			// inside the 9x9 face.
			if (model.isSelected()) {
				graphics.drawLine(x + 9, y + 3, x + 9, y + 3);
				graphics.drawLine(x + 8, y + 4, x + 9, y + 4);
				graphics.drawLine(x + 7, y + 5, x + 9, y + 5);
				graphics.drawLine(x + 6, y + 6, x + 8, y + 6);
				graphics.drawLine(x + 3, y + 7, x + 7, y + 7);
				graphics.drawLine(x + 4, y + 8, x + 6, y + 8);
				graphics.drawLine(x + 5, y + 9, x + 5, y + 9);
				graphics.drawLine(x + 3, y + 5, x + 3, y + 5);
				graphics.drawLine(x + 3, y + 6, x + 4, y + 6);
			}
		}
	}

	/**
	 * Creates the image.
	 *
	 * @param component the component
	 * @return the image
	 */
	protected Image createImage (Component component)
	{
		// Passes five checked/cleared path pairs, one pair per state named in the file names, and
		// leaves the choice among them to getImage.
		return getImage (component,
						 "laf/icons/btn_checkboxpress_check.png",
				 		 "laf/icons/btn_checkboxpress_clear.png",
						 "laf/icons/btn_checkboxdisabled_check.png",
						 "laf/icons/btn_checkboxdisabled_clear.png",
						 "laf/icons/btn_checkboxover_check.png",
						 "laf/icons/btn_checkboxover_clear.png",
						 "laf/icons/btn_checkboxenabled_check.png",
						 "laf/icons/btn_checkboxenabled_clear.png",
						 "laf/icons/checkbox_readonly_check.png",
				 		 "laf/icons/checkbox_readonly_off.png");
	}
	
	@Override
	int getDiameter()
	{
		return CHECKBOX_DIAMETER;
	}
}

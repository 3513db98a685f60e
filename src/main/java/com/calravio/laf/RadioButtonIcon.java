/*
 * Radio-button icon with two painting paths. Under InforLookAndFeel or CommonUILookAndFeel, it
 * draws a PNG chosen from the button's state. Under any other look and feel, it draws a round
 * button from lines coloured by UIManager keys. The image is looked up through ResourceFactory on
 * every paint.
 */
package com.calravio.laf;

import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

public class RadioButtonIcon implements Icon, UIResource, Serializable
{
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// The component must be an AbstractButton, or this cast throws ClassCastException.
		AbstractButton b = (AbstractButton) c;
		ButtonModel model = b.getModel();
		if (UIManager.getLookAndFeel() instanceof InforLookAndFeel ||
				UIManager.getLookAndFeel() instanceof CommonUILookAndFeel)
		{
			Image image;
			// States are tested in this order: pressed, then disabled, then rollover, then plain
			// enabled, and each is split by selection. For example, a pressed button uses a press
			// image even if it is disabled.
			if (model.isPressed())
			{
				if (b.isSelected())
				{
					image = ResourceFactory.makeIcon("laf/icons/btn_radio_press_on.png").getImage();
				}
				else
				{
					image = ResourceFactory.makeIcon("laf/icons/btn_radio_press_off.png").getImage();
				}
			}
			else
			{
				if (!model.isEnabled())
				{
					if (b.isSelected())
					{
						image = ResourceFactory.makeIcon("laf/icons/btn_radio_disabled_on.png").getImage();
					}
					else
					{
						image = ResourceFactory.makeIcon("laf/icons/btn_radio_disabled_off.png").getImage();
					}
				}
				else
				{
					if (model.isRollover())
					{
						if (b.isSelected())
						{
							image = ResourceFactory.makeIcon("laf/icons/btn_radio_over_on.png").getImage();
						}
						else
						{
							image = ResourceFactory.makeIcon("laf/icons/btn_radio_over_off.png").getImage();
						}
					}
					else
					{
						if (b.isSelected())
						{
							image = ResourceFactory.makeIcon("laf/icons/btn_radio_enabled_on.png").getImage();
						}
						else
						{
							image = ResourceFactory.makeIcon("laf/icons/btn_radio_enabled_off.png").getImage();
						}
					}
				}
			}
			// With a null observer, an image that is not fully loaded gives no later repaint
			// notice.
			g.drawImage(image, x, y, null);
		}
		else
		{
			// A button that is both pressed and armed, or a disabled button, gets the disabled
			// fill. Any other button gets the highlight fill.
			if ((model.isPressed() && model.isArmed()) || !model.isEnabled())
			{
				g.setColor(UIManager.getColor("RadioButton.disabledBackground"));
			}
			else
			{
				g.setColor(UIManager.getColor("RadioButton.highlight"));
			}

			// This fills the 8x8 interior at offset 2. The outline drawn next spans offsets 0 to
			// 11, inside the 14-pixel size.
			g.fillRect(x + 2, y + 2, 8, 8);

			// The outer top-left arc is drawn in the shadow colour, and the outer bottom-right arc
			// in the light colour.
			g.setColor(UIManager.getColor("RadioButton.shadow"));
			g.drawLine(x + 4, y + 0, x + 7, y + 0);
			g.drawLine(x + 2, y + 1, x + 3, y + 1);
			g.drawLine(x + 8, y + 1, x + 9, y + 1);
			g.drawLine(x + 1, y + 2, x + 1, y + 3);
			g.drawLine(x + 0, y + 4, x + 0, y + 7);
			g.drawLine(x + 1, y + 8, x + 1, y + 9);

			g.setColor(UIManager.getColor("RadioButton.light"));
			g.drawLine(x + 2, y + 10, x + 3, y + 10);
			g.drawLine(x + 4, y + 11, x + 7, y + 11);
			g.drawLine(x + 8, y + 10, x + 9, y + 10);
			g.drawLine(x + 10, y + 9, x + 10, y + 8);
			g.drawLine(x + 11, y + 7, x + 11, y + 4);
			g.drawLine(x + 10, y + 3, x + 10, y + 2);

			// The inner ring uses darkShadow on the top-left and background on the bottom-right.
			g.setColor(UIManager.getColor("RadioButton.darkShadow"));
			g.drawLine(x + 4, y + 1, x + 7, y + 1);
			g.drawLine(x + 2, y + 2, x + 3, y + 2);
			g.drawLine(x + 8, y + 2, x + 9, y + 2);
			g.drawLine(x + 2, y + 3, x + 2, y + 3);
			g.drawLine(x + 1, y + 4, x + 1, y + 7);
			g.drawLine(x + 2, y + 8, x + 2, y + 8);

			g.setColor(UIManager.getColor("RadioButton.background"));
			g.drawLine(x + 2, y + 9, x + 3, y + 9);
			g.drawLine(x + 4, y + 10, x + 7, y + 10);
			g.drawLine(x + 8, y + 9, x + 9, y + 9);
			g.drawLine(x + 9, y + 8, x + 9, y + 8);
			g.drawLine(x + 10, y + 7, x + 10, y + 4);
			g.drawLine(x + 9, y + 3, x + 9, y + 3);

			// Two overlapping rectangles, 4x2 and 2x4, form a rounded dot covering offsets 4 to 7.
			if (model.isSelected())
			{
				g.setColor(UIManager.getColor("RadioButton.darkShadow"));
				g.fillRect(x + 4, y + 5, 4, 2);
				g.fillRect(x + 5, y + 4, 2, 4);
			}
		}
	}

	/**
	 * Both painting paths report the same 14x14 size.
	 */
	public int getIconWidth()
	{
		return 14;
	}

	public int getIconHeight()
	{
		return 14;
	}
}

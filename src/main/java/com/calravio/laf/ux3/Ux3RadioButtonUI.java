/*
 * Radio button delegate that keeps the Ux3 check box behaviour but installs radio images for the
 * normal, pressed, selected and two disabled states, and reads a focus color from UI defaults.
 */
package com.calravio.laf.ux3;

import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * Class for RadioButton UI.
 */
public class Ux3RadioButtonUI extends Ux3CheckBoxUI
{

	protected Color focusColor;

	public void installDefaults(AbstractButton b)
	{
		super.installDefaults(b);
		
		// The key is built from this delegate's property prefix, and the color is null if no such
		// default is registered.
		focusColor = UIManager.getColor(getPropertyPrefix() + "focus");
		b.setRolloverEnabled(true);
		b.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/unradio_12x12.png"));
		// Pressed and selected use the same filled image, so a press already shows the selected
		// look before the mouse is released.
		b.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/radio_12x12.png"));
		b.setSelectedIcon(ResourceFactory.makeIcon("laf/ux3/icons/radio_12x12.png"));
		b.setDisabledIcon(ResourceFactory.makeIcon("laf/ux3/icons/unradio_disabled_12x12.png"));
		b.setDisabledSelectedIcon(ResourceFactory.makeIcon("laf/ux3/icons/radio_disabled_12x12.png"));

	}

	public static ComponentUI createUI(JComponent c)
	{
		return new Ux3RadioButtonUI();
	}

	}

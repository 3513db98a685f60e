/*
 * Base for square check-box icons. It picks one of ten image paths from the button's model state
 * and selection, and loads that image through ResourceFactory.makeIcon on every call. Subclasses
 * supply the side length through getDiameter.
 */
package com.calravio.laf;

import com.calravio.webtop.client.widgets.XCheckBox;

import java.awt.Component;
import java.awt.Image;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;

public abstract class CheckBoxIcon implements Icon, Serializable {

	/**
	 * c must be an AbstractButton, or the cast fails. States are checked in this order: pressed,
	 * then disabled, then rollover, then default, and each picks its on or off path by selection.
	 * A read-only override may then replace the result.
	 */
	protected Image getImage( final Component c, 
            final String pressedOnPath,
            final String pressedOffPath,
            final String disabledOnPath,
            final String disabledOffPath,
            final String rolloverOnPath,
            final String rolloverOffPath, 
            final String defaultOnPath,
            final String defaultOffPath,
            final String readOnlyOnPath, 
            final String readonlyOffPath) {
		
		final AbstractButton b = (AbstractButton)c;
		final ButtonModel model = b.getModel();
		
		Image img;
		
		if( model.isPressed()) {
			if (b.isSelected()) {
				img = com.calravio.webtop.client.utils.ResourceFactory.makeIcon(pressedOnPath).getImage();
			} else {
				img = com.calravio.webtop.client.utils.ResourceFactory.makeIcon(pressedOffPath).getImage();
			}
		} else if (!model.isEnabled()) {
			if (b.isSelected()) {
				img = com.calravio.webtop.client.utils.ResourceFactory.makeIcon(disabledOnPath).getImage();
			} else {
				img = com.calravio.webtop.client.utils.ResourceFactory.makeIcon(disabledOffPath).getImage();
			}
		} else if (model.isRollover()) {
			if (b.isSelected()) {
				img = com.calravio.webtop.client.utils.ResourceFactory.makeIcon(rolloverOnPath).getImage();
			} else {
				img = com.calravio.webtop.client.utils.ResourceFactory.makeIcon(rolloverOffPath).getImage();
			}
		} else {
			if (b.isSelected()) {
				img = com.calravio.webtop.client.utils.ResourceFactory.makeIcon(defaultOnPath).getImage();
			} else {
				img = com.calravio.webtop.client.utils.ResourceFactory.makeIcon(defaultOffPath).getImage();
			}
		}
		
		// The read-only images win over every other state, but only when the parent XCheckBox is
		// read-only and enabled. For example, a pressed, selected box in such a parent gets
		// readOnlyOnPath, not pressedOnPath.
		if (c.getParent() != null && c.getParent() instanceof XCheckBox) {
			final XCheckBox cb = (XCheckBox)c.getParent();
			if( cb.isReadOnly() && cb.isEnabled()) {
				if (b.isSelected()) {
					img = com.calravio.webtop.client.utils.ResourceFactory.makeIcon(readOnlyOnPath).getImage();
				} else {
					img = com.calravio.webtop.client.utils.ResourceFactory.makeIcon(readonlyOffPath).getImage();
				}
			}
		}
		
		return img;
	}

	public int getIconWidth() { return getDiameter(); }
	public int getIconHeight() { return getDiameter(); }

	/**
	 * Serves as both width and height, so the icon is always square.
	 */
	abstract int getDiameter();

}

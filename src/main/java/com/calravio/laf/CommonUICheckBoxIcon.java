/*
 * Common-theme check box that draws, at the given origin and natural size, the image CheckBoxIcon
 * picks from ten fixed paths under laf/icons/commonui. Its square side is 14 pixels.
 */
package com.calravio.laf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

public class CommonUICheckBoxIcon extends CheckBoxIcon {

	private static final int CHECKBOX_DIAMETER = 14;

	public void paintIcon(final Component c,
                          final Graphics g,
                          final int x,
                          final int y) {
		
		final Image img = createImage( c );
		
		g.drawImage(img, x, y, null);
	
	}

	protected Image createImage(final Component c) {
		// Argument order must match getImage: pressed, disabled, rollover, default and read-only,
		// each with the on path first and then the off path.
		final Image img = getImage(c, 
				"laf/icons/commonui/icn_checkbox-on_press.png",
				"laf/icons/commonui/icn_checkbox-off_press.png",
				"laf/icons/commonui/icn_checkbox-on_disabled.png",
				"laf/icons/commonui/icn_checkbox-off_disabled.png",
				"laf/icons/commonui/icn_checkbox-on_over.png",
				"laf/icons/commonui/icn_checkbox-off_over.png",
				"laf/icons/commonui/icn_checkbox-on_enabled.png",
				"laf/icons/commonui/icn_checkbox-off_enabled.png",
				"laf/icons/commonui/icn_checkbox-on_readonly.png",
				"laf/icons/commonui/icn_checkbox-off_readonly.png");
	
		return img;
	}

	public int getDiameter() { return CHECKBOX_DIAMETER; }
}

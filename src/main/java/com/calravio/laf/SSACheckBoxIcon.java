/*
 * Paints a 13-pixel check box icon for an AbstractButton. When the active look and feel is named
 * "Corporate" or "CommonUI", it draws a PNG image returned by the inherited getImage. Otherwise it
 * draws nested squares in UIManager CheckBox colors, then a hand-plotted tick when the model is
 * selected.
 */
package com.calravio.laf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.UIManager;

/**
 * A class which implements the visual appearance of a
 * check box toggle button.
 *
 */

public class SSACheckBoxIcon extends CheckBoxIcon{
    
    /**
     * Edge length in pixels of the square box, returned by getDiameter; the fixed tick offsets
     * below fit inside it.
     */
    private static final int CHECKBOX_DIAMETER = 13;
    
	public void paintIcon(Component c, Graphics g, int x, int y) {
		AbstractButton b = (AbstractButton) c;
		ButtonModel model = b.getModel();

		// Names must match exactly; any other look and feel takes the hand-drawn branch.
		if (UIManager.getLookAndFeel().getName().equals("Corporate") ||
				    UIManager.getLookAndFeel().getName().equals("CommonUI")) {
			
			g.drawImage(createImage(c), x, y, null);
			
		} else {
			// draw outside edge
	    g.setColor(UIManager.getColor("CheckBox.background"));
		g.fill3DRect(x, y, getDiameter(), getDiameter(), false);

		// draw square inside edge
	    g.setColor(UIManager.getColor("CheckBox.shadow"));
	    g.fill3DRect(x + 1, y + 1, getDiameter() - 2, getDiameter() - 2, false);
	    
	    // draw inside box
		if ((model.isPressed() && model.isArmed()) || !model.isEnabled()) {
		    g.setColor(UIManager.getColor("CheckBox.disabledBackground"));
		} else {
		    g.setColor(UIManager.getColor("CheckBox.highlight"));
		}
		// With a 13-pixel diameter this fills x+2 through x+10, inside the two edge rings.
		g.fillRect(x + 2, y + 2, getDiameter() - 4, getDiameter() - 4);

		if (model.isEnabled()) {
		    g.setColor(UIManager.getColor("CheckBox.darkShadow"));
		} else {
		    g.setColor(UIManager.getColor("CheckBox.shadow"));
		}

		// Nine one-row lines plot the tick within columns 3 to 9 and rows 3 to 9.
		if (model.isSelected()) {
		    g.drawLine(x + 9, y + 3, x + 9, y + 3);
		    g.drawLine(x + 8, y + 4, x + 9, y + 4);
		    g.drawLine(x + 7, y + 5, x + 9, y + 5);
		    g.drawLine(x + 6, y + 6, x + 8, y + 6);
		    g.drawLine(x + 3, y + 7, x + 7, y + 7);
		    g.drawLine(x + 4, y + 8, x + 6, y + 8);
		    g.drawLine(x + 5, y + 9, x + 5, y + 9);
		    g.drawLine(x + 3, y + 5, x + 3, y + 5);
		    g.drawLine(x + 3, y + 6, x + 4, y + 6);
		}
		}
    }
        
    protected Image createImage(Component c) {
    	
    	 // Paths come in check/clear pairs for press, disabled, over, enabled and read-only
    	 // states.
    	 return getImage(c, "laf/icons/btn_checkboxpress_check.png",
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
    
    public int getDiameter() {
        return CHECKBOX_DIAMETER;
    }
}

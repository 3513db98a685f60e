/*
 * Check box delegate that hands one shared instance to every check box and reads its defaults from
 * the "CheckBox." namespace; under InforLookAndFeel or CommonUILookAndFeel it turns on rollover
 * and uses the label foreground, and otherwise it loads the check icon from UIManager once per
 * install cycle.
 */
package com.calravio.laf;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * An implementation of ButtonUI for CheckBox-looking Buttons.
 */
public class SSACheckBoxUI extends SSARadioButtonUI {

    private static final SSACheckBoxUI ssaCheckBoxUI = new SSACheckBoxUI();
    
    private static final String propertyPrefix = "CheckBox" + ".";
    
    /**
     * Belongs to the single shared instance, so it acts for all check boxes; uninstallDefaults
     * clears it so the icon is read again on the next install.
     */
    private boolean defaults_initialized = false;
    
    public static ComponentUI createUI(JComponent c) {
	return ssaCheckBoxUI;
    }

    // CHECKSTYLE IGNORE
    public String getPropertyPrefix() {
	return "CheckBox.";
    }
    
    // CHECKSTYLE IGNORE
    public void installDefaults(AbstractButton b) { 
	super.installDefaults(b);
	
    if (UIManager.getLookAndFeel() instanceof InforLookAndFeel)
    {
	    b.setRolloverEnabled(true);
	    b.setForeground(UIManager.getColor("Label.foreground"));
    }
    else if (UIManager.getLookAndFeel() instanceof CommonUILookAndFeel)
    {
    	b.setRolloverEnabled(true);
        // Non-opaque so the container background shows behind the check box.
        b.setOpaque(false);
        b.setForeground(UIManager.getColor("Label.foreground"));
    }
	else
	{
        if (!defaults_initialized) {
            icon = UIManager.getIcon(getPropertyPrefix() + "icon");
            defaults_initialized = true;
        }
    }
}

    // CHECKSTYLE IGNORE
    public void uninstallDefaults(AbstractButton b) { 
	super.uninstallDefaults(b);
        defaults_initialized = false;
    }

    protected void paintIcon(Graphics g, JComponent c, Rectangle iconRect) {
        paintIcon(g, (AbstractButton) c, iconRect);
    }
}

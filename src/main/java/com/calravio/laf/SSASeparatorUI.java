/*
 * Swing delegate for separators: it picks a pair of color keys from the separator's runtime class
 * name (the grid header separator, the line widget, or the default Separator keys) and installs
 * those colors once the basic setup has run.
 */
package com.calravio.laf;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSeparatorUI;

public class SSASeparatorUI extends BasicSeparatorUI {

    public SSASeparatorUI() {
    }

    /**
     * @param c component to create a UI for
     * @return the UI object
     */
    public static ComponentUI createUI(JComponent c) {
        return new SSASeparatorUI();
    }

    /**
     * Installs an SSA look and feel on the <code>JSeparator</code>.
     */
    public void installUI(JComponent c) {
        JSeparator separator = (JSeparator) c;
        super.installUI(separator);
        installDefaults(separator);
    }

    public void uninstallUI(JComponent c) {
    	super.uninstallUI(c);
     }

    protected void installDefaults(JSeparator separator) {
    	String backgroundKey = "Separator.background";
    	String foregroundKey = "Separator.foreground";
    	
    	String separatorName = separator.getClass().getName();
    	// The match is on the exact runtime class name, so a subclass of either named class falls
    	// through to the default Separator keys.
    	if (separatorName.equals("com.calravio.webtop.client.widgets.JTextComponentCreator.XGrid$HeaderSeparator")) {
    		backgroundKey = "GridHeaderSeparator.background";
    		foregroundKey = "GridHeaderSeparator.foreground";
    	} else if (separatorName.equals("com.calravio.webtop.client.widgets.JTextComponentCreator.XLine")) {
    		backgroundKey = "Footer.background";
    		foregroundKey = "Footer.background";
    	}
    	
    	// installColors replaces a color only when the separator's current color is null or a
    	// UIResource, so colors set by application code are kept.
    	LookAndFeel.installColors(separator, backgroundKey, foregroundKey);
    }
    
    protected void uninstallDefaults(JLabel c) {
        LookAndFeel.uninstallBorder(c);
    }
}

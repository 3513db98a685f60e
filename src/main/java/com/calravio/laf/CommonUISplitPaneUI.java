/*
 * Split pane UI delegate with no behavior of its own: createUI returns a new instance, and every
 * override only forwards to HidableSplitPaneUI.
 */
package com.calravio.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * SplitPane UI delegate for Common UI
 * 
 */
public class CommonUISplitPaneUI extends HidableSplitPaneUI {
    public CommonUISplitPaneUI() {
        super();
    }
    
    public static ComponentUI createUI(JComponent c) {
        return new CommonUISplitPaneUI();
    }
    
    public void installUI(JComponent p) {
        super.installUI(p);
    }
    
    public void installDefaults() {
        super.installDefaults();
    }
    
    public void uninstallUI(JComponent p) {
        super.uninstallUI(p);
    }

}

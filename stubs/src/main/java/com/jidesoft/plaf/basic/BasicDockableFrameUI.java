/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.docking.DockableFrame;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * UI of a DockableFrame: puts the title pane it creates above the frame's content.
 */
public class BasicDockableFrameUI extends ComponentUI {
    private DockableFrame _frame;

    public BasicDockableFrameUI(DockableFrame frame) {
        _frame = frame;
    }

    public static ComponentUI createUI(JComponent c) {
        return new BasicDockableFrameUI((DockableFrame) c);
    }

    public void installUI(JComponent c) {
        _frame = (DockableFrame) c;
        c.setOpaque(true);
        c.setBackground(UIManager.getColor("Panel.background"));
        _frame.setNorthPane(createNorthPane(_frame));
    }

    public void uninstallUI(JComponent c) {
        _frame.setNorthPane(null);
    }

    protected JComponent createNorthPane(DockableFrame frame) {
        return new BasicDockableFrameTitlePane(frame);
    }
}

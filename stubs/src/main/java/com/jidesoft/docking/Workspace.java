/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The middle area of the holder; it holds the frames docked at the center side.
 */
public class Workspace extends JPanel {
    private final DockingManager _dockingManager;
    private boolean _acceptDockableFrame;

    Workspace(DockingManager dockingManager) {
        super(new BorderLayout());
        _dockingManager = dockingManager;
    }

    public boolean isAcceptDockableFrame() {
        return _acceptDockableFrame;
    }

    public void setAcceptDockableFrame(boolean accept) {
        _acceptDockableFrame = accept;
    }

    /**
     * Gives the focus back to the active frame, or else to the workspace.
     */
    public void refocusLastFocusedComponent() {
        DockableFrame frame = _dockingManager.getActiveFrame();
        if (frame != null && frame.isShowing()) {
            frame.refocusLastFocusedComponent();
        }
        else {
            requestFocusInWindow();
        }
    }
}

/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.docking;

import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

/**
 * Panel whose docking manager lays out the docked frames in it.
 */
public class DockableHolderPanel extends JPanel {
    private final DockingManager _dockingManager;

    /**
     * @param container the window whose layered pane autohidden frames slide in on
     */
    public DockableHolderPanel(RootPaneContainer container) {
        _dockingManager = createDockingManager(container);
    }

    /**
     * Called once from the constructor; subclasses may return their own manager.
     */
    public DockingManager createDockingManager(RootPaneContainer container) {
        return new DefaultDockingManager(container, this);
    }

    public DockingManager getDockingManager() {
        return _dockingManager;
    }
}

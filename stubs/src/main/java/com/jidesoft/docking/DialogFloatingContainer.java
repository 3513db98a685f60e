/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * Dialog that holds one floating frame of a docking manager.
 */
public class DialogFloatingContainer extends JDialog implements FloatingContainer {
    private final DockingManager _dockingManager;

    public DialogFloatingContainer(DockingManager dockingManager, Window owner) {
        super(owner);
        _dockingManager = dockingManager;
        getContentPane().setLayout(new BorderLayout());
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    public DockingManager getDockingManager() {
        return _dockingManager;
    }
}

/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.docking;

import java.awt.Component;

/**
 * Finds the frame of a docking manager that holds a component.
 */
public class DockableFrameLocator {
    private DockableFrameLocator() {
    }

    /**
     * Returns the nearest DockableFrame of the manager that is the component or holds it, else null.
     */
    public static DockableFrame locate(DockingManager manager, Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            if (c instanceof DockableFrame && ((DockableFrame) c).getDockingManager() == manager) {
                return (DockableFrame) c;
            }
        }
        return null;
    }
}

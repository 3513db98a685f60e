/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.docking.event;

import java.util.EventListener;

/**
 * Receives the state changes of a DockableFrame.
 */
public interface DockableFrameListener extends EventListener {
    void dockableFrameAdded(DockableFrameEvent e);

    void dockableFrameRemoved(DockableFrameEvent e);

    void dockableFrameShown(DockableFrameEvent e);

    void dockableFrameHidden(DockableFrameEvent e);

    void dockableFrameDocked(DockableFrameEvent e);

    void dockableFrameFloating(DockableFrameEvent e);

    void dockableFrameAutohidden(DockableFrameEvent e);

    void dockableFrameAutohideShowing(DockableFrameEvent e);

    void dockableFrameActivated(DockableFrameEvent e);

    void dockableFrameDeactivated(DockableFrameEvent e);

    void dockableFrameTabShown(DockableFrameEvent e);

    void dockableFrameTabHidden(DockableFrameEvent e);

    void dockableFrameMaximized(DockableFrameEvent e);

    void dockableFrameRestored(DockableFrameEvent e);

    void dockableFrameMoved(DockableFrameEvent e);

    void dockableFrameTransferred(DockableFrameEvent e);
}

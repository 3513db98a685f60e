/*
 * One-shot listener attached to a frame during an auto-show. The first autohide-showing,
 * autohidden, removed, hidden, docked or floating event detaches it from that frame, clears the
 * manager's _autoShowingInProgress flag and clears autoShowingFrame if it matches. On
 * autohide-showing, the event's frame is then told its showing process has finished.
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;

final class DefaultDockingManagerClosure44 extends DockableFrameAdapter {
final DockableFrame frame;
final DefaultDockingManager dockingManager;

DefaultDockingManagerClosure44(DefaultDockingManager dockingManager, DockableFrame frame) {
    this.dockingManager = dockingManager;
    this.frame = frame;
}

public void dockableFrameAutohideShowing(DockableFrameEvent e) {
    cleanupAutoShow(e);
    DockableFrame frame = e.getDockableFrame();
    if (DefaultDockingManager.checkFlag || frame != null) {
        // Runs after cleanup, so the listener is already detached and the in-progress flag is
        // already false when the frame finishes its process.
        frame.finishedAutohideShowingProcess();
    }
}

public void dockableFrameAutohidden(DockableFrameEvent e) {
    onFrameEventDone(e);
}

public void dockableFrameRemoved(DockableFrameEvent e) {
    onFrameEventDone(e);
}

public void dockableFrameHidden(DockableFrameEvent e) {
    onFrameEventDone(e);
}

public void dockableFrameDocked(DockableFrameEvent e) {
    onFrameEventDone(e);
}

public void dockableFrameFloating(DockableFrameEvent e) {
    onFrameEventDone(e);
}

private void onFrameEventDone(DockableFrameEvent e) {
    cleanupAutoShow(e);
}

private void cleanupAutoShow(DockableFrameEvent e) {
    // Detaches from the frame given at construction, which may differ from the event's frame read
    // below.
    frame.removeDockableFrameListener(this);
    dockingManager._autoShowingInProgress = false;
    DockableFrame frame = e.getDockableFrame();
    // autoShowingFrame is cleared only if it is this event's frame, so a value that refers to
    // another frame is kept.
    if (!DefaultDockingManager.checkFlag && frame == dockingManager.autoShowingFrame) {
        dockingManager.autoShowingFrame = null;
    }
}
}

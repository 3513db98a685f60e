/*
 * Frame listener that calls the manager's updateFrameState after each shown, hidden, docked,
 * floating, autohidden, autohide-showing, activated, deactivated, tab shown, tab hidden, maximized
 * and restored event. On removal it instead detaches dockingManager.frameListener from the removed
 * frame.
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;

final class DefaultDockingManagerClosure45 extends DockableFrameAdapter {
final DefaultDockingManager dockingManager;

DefaultDockingManagerClosure45(DefaultDockingManager dockingManager) {
    this.dockingManager = dockingManager;
}

public void dockableFrameRemoved(DockableFrameEvent e) {
    super.dockableFrameRemoved(e);
    // Removes whatever listener dockingManager.frameListener holds from the removed frame, not
    // necessarily this instance. Removal does not trigger updateFrameState.
    e.getDockableFrame().removeDockableFrameListener(dockingManager.frameListener);
}

public void dockableFrameShown(DockableFrameEvent e) {
    dockingManager.updateFrameState();
}

public void dockableFrameHidden(DockableFrameEvent e) {
    dockingManager.updateFrameState();
}

public void dockableFrameDocked(DockableFrameEvent e) {
    dockingManager.updateFrameState();
}

public void dockableFrameFloating(DockableFrameEvent e) {
    dockingManager.updateFrameState();
}

public void dockableFrameAutohidden(DockableFrameEvent e) {
    dockingManager.updateFrameState();
}

public void dockableFrameAutohideShowing(DockableFrameEvent e) {
    dockingManager.updateFrameState();
}

public void dockableFrameActivated(DockableFrameEvent e) {
    dockingManager.updateFrameState();
}

public void dockableFrameDeactivated(DockableFrameEvent e) {
    dockingManager.updateFrameState();
}

public void dockableFrameTabShown(DockableFrameEvent e) {
    dockingManager.updateFrameState();
}

public void dockableFrameTabHidden(DockableFrameEvent e) {
    dockingManager.updateFrameState();
}

public void dockableFrameMaximized(DockableFrameEvent e) {
    dockingManager.updateFrameState();
}

public void dockableFrameRestored(DockableFrameEvent e) {
    dockingManager.updateFrameState();
}
}

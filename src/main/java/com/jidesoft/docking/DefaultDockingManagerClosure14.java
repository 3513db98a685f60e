/*
 * Deferred task that, when run, asks the docking manager to refocus one frame, passing along
 * whether the component last focused inside that frame should receive focus again.
 */
package com.jidesoft.docking;

final class DefaultDockingManagerClosure14 implements Runnable {
final DockableFrame frame;
final boolean refocusLastFocusedComponent;
final DefaultDockingManager dockingManager;

DefaultDockingManagerClosure14(DefaultDockingManager dockingManager, DockableFrame frame, boolean refocusLastFocusedComponent) {
    this.dockingManager = dockingManager;
    this.frame = frame;
    this.refocusLastFocusedComponent = refocusLastFocusedComponent;
}

public void run() {
    dockingManager.refocusFrame(frame, refocusLastFocusedComponent);
}
}

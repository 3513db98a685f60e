package com.jidesoft.docking;

/**
 * This runnable is used to reset the watch last focused to true.
 */
final class DockableFrameClosure5 implements Runnable {
final DockableFrame dockableFrame;

DockableFrameClosure5(DockableFrame dockableFrame) {
    this.dockableFrame = dockableFrame;
}

/**
 * Runs later, so watching resumes only after the focus changes already queued have been handled.
 */
public void run() {
    dockableFrame._watchLastFocused = true;
}
}

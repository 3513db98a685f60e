/*
 * Privileged action that registers the docking manager as a toolkit-wide AWT event listener for
 * mouse and mouse-motion events. Toolkit.addAWTEventListener performs a permission check when a
 * security manager is installed. run returns null.
 */
package com.jidesoft.docking;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.security.PrivilegedAction;

final class DefaultDockingManagerClosure40 implements PrivilegedAction {
final DefaultDockingManager dockingManager;

DefaultDockingManagerClosure40(DefaultDockingManager dockingManager) {
    this.dockingManager = dockingManager;
}

public Object run() {
    Toolkit.getDefaultToolkit().addAWTEventListener(dockingManager, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    return null;
}
}

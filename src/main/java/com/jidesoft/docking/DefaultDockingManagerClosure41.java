/*
 * Privileged action that removes the docking manager from the toolkit-wide AWT event listeners for
 * every mask it was added with. run returns null.
 */
package com.jidesoft.docking;

import java.awt.Toolkit;
import java.security.PrivilegedAction;

final class DefaultDockingManagerClosure41 implements PrivilegedAction {
final DefaultDockingManager dockingManager;

DefaultDockingManagerClosure41(DefaultDockingManager dockingManager) {
    this.dockingManager = dockingManager;
}

public Object run() {
    Toolkit.getDefaultToolkit().removeAWTEventListener(dockingManager);
    return null;
}
}

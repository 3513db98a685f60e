/*
 * Key event dispatcher that hands every key event to the manager's processKeyEvent. It returns
 * false, so the focus manager goes on dispatching the event normally.
 */
package com.jidesoft.docking;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

final class DefaultDockingManagerClosure33 implements KeyEventDispatcher {
final DefaultDockingManager dockingManager;

DefaultDockingManagerClosure33(DefaultDockingManager dockingManager) {
    this.dockingManager = dockingManager;
}

public boolean dispatchKeyEvent(KeyEvent e) {
    dockingManager.processKeyEvent(e);
    return false;
}
}

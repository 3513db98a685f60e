package com.jidesoft.docking;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * This listener will monitor the first focus gain to ensure there is at least frame activated after initialization.
 */
final class DefaultDockingManagerClosure extends FocusAdapter {
final DefaultDockingManager dockingManager;

DefaultDockingManagerClosure(DefaultDockingManager dockingManager) {
    this.dockingManager = dockingManager;
}

public void focusGained(FocusEvent e) {
    // The cast assumes the default focus component is a DockableFrame; any other non-null
    // component throws ClassCastException.
    dockingManager.activateFrame((DockableFrame) dockingManager.getDefaultFocusComponent());
    // Removing itself after the first focus gain means the default frame is activated only once,
    // not on every later focus gain.
    e.getComponent().removeFocusListener(this);
}
}

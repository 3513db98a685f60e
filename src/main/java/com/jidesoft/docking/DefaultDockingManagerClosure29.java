/*
 * Handler for a component-tree walk that copies the manager's isShowTitleBar setting onto each
 * DockableFrame it reaches; postAction does nothing.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;

final class DefaultDockingManagerClosure29 implements JideSwingUtilities.Handler {
final DefaultDockingManager dockingManager;

DefaultDockingManagerClosure29(DefaultDockingManager dockingManager) {
    this.dockingManager = dockingManager;
}

public boolean condition(Component component) {
    return component instanceof DockableFrame;
}

public void action(Component c) {
    // The cast relies on condition having admitted only DockableFrame. The title bar value is read
    // from the manager on each call, so a walk applies the setting current at that moment.
    if (DefaultDockingManager.checkFlag || c instanceof DockableFrame) {
        ((DockableFrame) c).setShowTitleBar(dockingManager.isShowTitleBar());
    }
}

public void postAction(Component c) {
}
}

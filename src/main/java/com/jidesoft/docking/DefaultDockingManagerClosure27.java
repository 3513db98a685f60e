/*
 * Handler for a JideSwingUtilities component-tree walk. Every FrameContainer the walk reaches is
 * passed to the manager's containerCustomizer, other components fail condition and are skipped,
 * and postAction does nothing.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;

final class DefaultDockingManagerClosure27 implements JideSwingUtilities.Handler {
final DefaultDockingManager dockingManager;

DefaultDockingManagerClosure27(DefaultDockingManager dockingManager) {
    this.dockingManager = dockingManager;
}

public boolean condition(Component component) {
    return component instanceof com.jidesoft.docking.FrameContainer;
}

public void action(Component c) {
    dockingManager.containerCustomizer.customize((com.jidesoft.docking.FrameContainer) c);
}

public void postAction(Component c) {
}
}

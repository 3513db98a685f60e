/*
 * Handler for a component-tree walk that sets the gripper visibility of every ContainerContainer
 * it reaches to the show value fixed at construction. Other components are skipped, and postAction
 * does nothing.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;

final class DefaultDockingManagerClosure28 implements JideSwingUtilities.Handler {
final boolean show;
final DefaultDockingManager dockingManager;

DefaultDockingManagerClosure28(DefaultDockingManager dockingManager, boolean show) {
    this.dockingManager = dockingManager;
    this.show = show;
}

public boolean condition(Component component) {
    return component instanceof ContainerContainer;
}

public void action(Component c) {
    ((ContainerContainer) c).setShowGripper(show);
}

public void postAction(Component c) {
}
}

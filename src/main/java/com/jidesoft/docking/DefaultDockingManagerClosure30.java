/*
 * Change listener for FrameContainer selection, ignored while the container reports
 * isSelectionChangeIgnored. When the selected frame differs from the container's last selected
 * one, the old frame is hidden and fires event 4010. The new frame is shown, fires 4009 and is
 * recorded as last selected.
 */
package com.jidesoft.docking;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class DefaultDockingManagerClosure30 implements ChangeListener {
final DefaultDockingManager dockingManager;

DefaultDockingManagerClosure30(DefaultDockingManager dockingManager) {
    this.dockingManager = dockingManager;
}

public void stateChanged(ChangeEvent e) {
    boolean checkFlag = DefaultDockingManager.checkFlag;
    Object source = e.getSource();
    if (checkFlag || source instanceof FrameContainer) {
        FrameContainer container = (FrameContainer) e.getSource();
        if (checkFlag || !container.isSelectionChangeIgnored()) {
            DockableFrame oldSelected = container.getLastSelectedFrame();
            DockableFrame newSelected = container.getSelectedFrame();
            // A null old frame counts as a change, so a first selection shows the new frame. A
            // null new frame only hides the old one.
            if (checkFlag || oldSelected == null || !oldSelected.equals(newSelected)) {
                if (checkFlag || oldSelected != null) {
                    oldSelected.setVisible(false);
                    oldSelected.fireDockableFrameEvent(4010);
                }
                if (checkFlag || newSelected != null) {
                    newSelected.setVisible(true);
                    newSelected.fireDockableFrameEvent(4009);
                    // lastSelectedFrame is updated only when a non-null frame becomes selected.
                    container.setLastSelectedFrame(newSelected);
                }
            }
        }
    }
}
}

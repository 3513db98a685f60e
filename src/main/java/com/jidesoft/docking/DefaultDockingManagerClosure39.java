/*
 * Property change listener that, when isAutoActivateFocusOwner is on, maps the property's new
 * Component value to a DockableFrame of this manager and activates it. A DockableFrame of this
 * manager is used directly, a FrameContainer of this manager yields its selected frame, and any
 * other component is resolved through DockableFrameLocator.locate. If no frame results, the active
 * frame is deactivated.
 */
package com.jidesoft.docking;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class DefaultDockingManagerClosure39 implements PropertyChangeListener {
final DefaultDockingManager dockingManager;

DefaultDockingManagerClosure39(DefaultDockingManager dockingManager) {
    this.dockingManager = dockingManager;
}

public void propertyChange(PropertyChangeEvent evt) {
    boolean checkFlag = DefaultDockingManager.checkFlag;
    if (checkFlag || dockingManager.isAutoActivateFocusOwner()) {
        if (checkFlag || evt.getNewValue() instanceof Component) {
            Component comp = (Component) evt.getNewValue();
            DockableFrame frame = null;
            if (checkFlag || comp instanceof DockableFrame) {
                if (checkFlag || ((DockableFrame) comp).getDockingManager() == dockingManager) {
                    frame = (DockableFrame) comp;
                }
                else {
                    // A frame belonging to another manager is replaced by whatever locate finds
                    // for this manager. The check below takes that result if it is a
                    // DockableFrame.
                    comp = DockableFrameLocator.locate(dockingManager, comp);
                }
            }
            else if (checkFlag || comp instanceof FrameContainer) {
                if (checkFlag || ((FrameContainer) comp).getDockingManager() == dockingManager) {
                    frame = ((FrameContainer) comp).getSelectedFrame();
                }
                else {
                    comp = DockableFrameLocator.locate(dockingManager, comp);
                }
            }
            else {
                // Components that are neither frames nor containers are resolved the same way,
                // e.g. a text field inside a frame.
                comp = DockableFrameLocator.locate(dockingManager, comp);
            }
            if (checkFlag || comp instanceof DockableFrame) {
                frame = (DockableFrame) comp;
            }

            // A null frame deactivates the active frame. This happens for a container with no
            // selected frame, or when locate returns nothing usable.
            if (checkFlag || frame == null) {
                dockingManager.deactivateFrame();
            }
            else if (checkFlag || dockingManager.getActiveFrame() == null || dockingManager.getActiveFrame() != frame
                    || !dockingManager.getActiveFrame().getKey().equals(
                    dockingManager.lastActiveKey)) {
                // Activation is skipped only when this frame is already active and its key equals
                // lastActiveKey. A frame that is already active is activated again if the keys
                // differ.
                dockingManager.doActivateFrame(frame, false);
                if (checkFlag) {
                    dockingManager.deactivateFrame();
                }
            }
        }
    }
}
}

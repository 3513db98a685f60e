/*
 * Side pane listener that turns tab selection changes into dockable frame events. For a side pane
 * item whose component is a DockableFrame, a selected tab fires 4009 and a deselected tab fires
 * 4010 on that frame. Items with no component, or with a component of another type, fire nothing.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.SidePaneItem;
import com.jidesoft.swing.event.SidePaneEvent;
import com.jidesoft.swing.event.SidePaneListener;

import java.awt.Component;

final class DefaultDockingManagerClosure31 implements SidePaneListener {
final DefaultDockingManager dockingManager;

DefaultDockingManagerClosure31(DefaultDockingManager dockingManager) {
    this.dockingManager = dockingManager;
}

public void sidePaneTabSelected(SidePaneEvent e) {
    fireDockableFrameSidePaneEvent(e);
}

public void sidePaneTabDeselected(SidePaneEvent e) {
    fireDockableFrameSidePaneEvent(e);
}

/**
 * Both listener methods delegate here, and the event ID, not the calling method, picks the case.
 */
public void fireDockableFrameSidePaneEvent(SidePaneEvent e) {
    boolean checkFlag = DefaultDockingManager.checkFlag;
    SidePaneItem sidePaneItem = e.getSidePaneItem();
    if (checkFlag || sidePaneItem != null) {
        Component item = sidePaneItem.getComponent();
        if (checkFlag || item != null) {
            if (checkFlag || item instanceof DockableFrame) {
                DockableFrame dockableFrame = (DockableFrame) item;
                switch (e.getID()) {
                    case SidePaneEvent.SIDE_PANE_TAB_SELECTED:
                        dockableFrame.fireDockableFrameEvent(4009);
                        // With checkFlag false, the break ends the selected case. With checkFlag
                        // set, execution falls through, so both 4009 and 4010 are fired.
                        if (!checkFlag) {
                            break;
                        }
                    case SidePaneEvent.SIDE_PANE_TAB_DESELECTED:
                        dockableFrame.fireDockableFrameEvent(4010);
                }
            }
        }
    }
}
}

/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.docking.event;

import com.jidesoft.docking.DockableFrame;

import java.awt.AWTEvent;

/**
 * Event about a state change of a DockableFrame. The ids follow the order of the listener methods.
 */
public class DockableFrameEvent extends AWTEvent {
    public static final int DOCKABLE_FRAME_ADDED = 3999;
    public static final int DOCKABLE_FRAME_REMOVED = 4000;
    public static final int DOCKABLE_FRAME_SHOWN = 4001;
    public static final int DOCKABLE_FRAME_HIDDEN = 4002;
    public static final int DOCKABLE_FRAME_DOCKED = 4003;
    public static final int DOCKABLE_FRAME_FLOATING = 4004;
    public static final int DOCKABLE_FRAME_AUTOHIDDEN = 4005;
    public static final int DOCKABLE_FRAME_AUTOHIDE_SHOWING = 4006;
    public static final int DOCKABLE_FRAME_ACTIVATED = 4007;
    public static final int DOCKABLE_FRAME_DEACTIVATED = 4008;
    public static final int DOCKABLE_FRAME_TABSHOWN = 4009;
    public static final int DOCKABLE_FRAME_TABHIDDEN = 4010;
    public static final int DOCKABLE_FRAME_MAXIMIZED = 4011;
    public static final int DOCKABLE_FRAME_RESTORED = 4012;
    public static final int DOCKABLE_FRAME_MOVED = 4013;
    public static final int DOCKABLE_FRAME_TRANSFERRED = 4014;

    public DockableFrameEvent(DockableFrame source, int id) {
        super(source, id);
    }

    public DockableFrame getDockableFrame() {
        return (DockableFrame) getSource();
    }
}

/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.docking;

/**
 * Where a frame starts and where it is docked now. Sides: 1 north, 2 south, 4 east, 8 west,
 * 16 the workspace in the middle. Modes: 4 docked (any other mode starts the frame docked too).
 */
public class DockContext {
    public static final int DOCK_SIDE_NORTH = 1;
    public static final int DOCK_SIDE_SOUTH = 2;
    public static final int DOCK_SIDE_EAST = 4;
    public static final int DOCK_SIDE_WEST = 8;
    public static final int DOCK_SIDE_CENTER = 16;

    private int _initMode = 4;
    private int _initSide = DOCK_SIDE_CENTER;
    private int _initIndex;
    private int _currentDockSide;

    public int getInitMode() {
        return _initMode;
    }

    public void setInitMode(int mode) {
        _initMode = mode;
    }

    public int getInitSide() {
        return _initSide;
    }

    public void setInitSide(int side) {
        _initSide = side;
    }

    public int getInitIndex() {
        return _initIndex;
    }

    public void setInitIndex(int index) {
        _initIndex = index;
    }

    /**
     * The side the frame is docked (or autohidden) at; 0 before it was ever docked.
     */
    public int getCurrentDockSide() {
        return _currentDockSide;
    }

    public void setCurrentDockSide(int side) {
        _currentDockSide = side;
    }
}

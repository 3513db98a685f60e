/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.docking;

/**
 * A window that holds a floating frame.
 */
public interface FloatingContainer {
    DockingManager getDockingManager();
}

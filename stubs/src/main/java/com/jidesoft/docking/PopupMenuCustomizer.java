/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.docking;

import javax.swing.JPopupMenu;

/**
 * Fills the popup menu that a right click on a frame's title bar or tab opens.
 */
public interface PopupMenuCustomizer {
    void customizePopupMenu(JPopupMenu menu, DockingManager manager, DockableFrame frame, boolean onTab);
}

/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPane;

import java.awt.Component;
import java.util.List;

/**
 * Split pane that lays out the frame containers of one row or column of the holder.
 */
public class ContainerContainer extends JideSplitPane {
    public ContainerContainer(int orientation) {
        super(orientation);
    }

    /**
     * Replaces the panes by the given ones, in their order. The flexible one takes the room the
     * others, kept at their preferred size, leave.
     */
    void setPanes(List<Component> panes, Component flexible) {
        for (int i = getPaneCount() - 1; i >= 0; i--) {
            removePane(i);
        }
        for (Component pane : panes) {
            insertPane(pane, pane == flexible ? JideBoxLayout.VARY : JideBoxLayout.FIX, getPaneCount());
        }
    }
}

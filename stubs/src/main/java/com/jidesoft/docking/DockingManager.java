/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Keeps the frames of one holder by key: adds, shows, hides, docks, activates, maximizes and
 * removes them. The options for dragging, outlines and split sizes have no effect in this
 * stand-in, which has no dragging.
 */
public interface DockingManager {
    /**
     * Called with each tabbed pane that holds frames.
     */
    interface TabbedPaneCustomizer {
        void customize(JideTabbedPane tabbedPane);
    }

    void addFrame(DockableFrame frame);

    void removeFrame(String key);

    /**
     * Removes the frame; this stand-in keeps no state of removed frames, whatever keepState says.
     */
    void removeFrame(String key, boolean keepState);

    DockableFrame getFrame(String key);

    List<String> getAllFrameNames();

    List<String> getAllFrames();

    void showFrame(String key);

    void hideFrame(String key);

    /**
     * Closes a frame as its close button does: a frame that vetoes stays.
     */
    void hideFrameByUser(DockableFrame frame);

    void activateFrame(String key);

    DockableFrame getActiveFrame();

    void dockFrame(String key, int side, int index);

    /**
     * Floats a docked frame, or docks a floating one again.
     */
    void toggleState(String key, boolean single);

    void toggleAutohideState(String key);

    void maximizeFrame(String key);

    void restoreFrame();

    void toggleMaximizeState(DockableFrame frame);

    void stopShowingAutohideFrameImmediately();

    void setAutohideShowingFrame(DockableFrame frame);

    boolean isAutohideShowingContentHidden();

    ContainerContainer getDockedFrameContainer();

    Workspace getWorkspace();

    void showPopupMenu(DockableFrame frame, Component invoker, int x, int y, boolean onTab);

    PopupMenuCustomizer getPopupMenuCustomizer();

    void setPopupMenuCustomizer(PopupMenuCustomizer customizer);

    void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer);

    void beginLoadLayoutData();

    void loadLayoutData();

    void loadLayoutFrom(InputStream in) throws IOException;

    void saveLayoutTo(OutputStream out) throws IOException;

    void dispose();

    boolean isHeavyweightComponentEnabled();

    void setHeavyweightComponentEnabled(boolean b);

    boolean isAutoActivateFocusOwner();

    void setAutoActivateFocusOwner(boolean b);

    void setInitDelay(int delay);

    void setSteps(int steps);

    void setStepDelay(int delay);

    void setFloatable(boolean b);

    void setHidable(boolean b);

    void setAutohideAllTabs(boolean b);

    void setCrossDroppingAllowed(boolean b);

    void setCrossDraggingAllowed(boolean b);

    void setDoubleClickAction(int action);

    void setAutoDocking(boolean b);

    void setContinuousLayout(boolean b);

    void setSidebarRollover(boolean b);

    void setInitWestSplit(int split);

    void setUseFrameBounds(boolean b);

    void setUseFrameState(boolean b);

    void setUsePref(boolean b);

    void setWithinFrameBoundsOnDragging(boolean b);

    void setDragAllTabs(boolean b);

    void setOutlineMode(int mode);
}

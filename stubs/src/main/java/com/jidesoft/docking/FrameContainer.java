/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * Tabbed pane that holds the frames docked at one side of the holder, one tab a frame.
 */
public class FrameContainer extends JideTabbedPane {
    private final DefaultDockingManager _dockingManager;
    private DockableFrame _lastSelectedFrame;
    private boolean _selectionChangeIgnored;

    public FrameContainer(final DefaultDockingManager dockingManager, int side) {
        super(side == DockContext.DOCK_SIDE_CENTER ? TOP : BOTTOM);
        _dockingManager = dockingManager;
        addChangeListener(new DefaultDockingManagerClosure30(dockingManager));
        setCloseAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                DockableFrame frame = e.getSource() instanceof DockableFrame ? (DockableFrame) e.getSource() : getSelectedFrame();
                if (frame != null) {
                    dockingManager.hideFrameByUser(frame);
                }
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int index = indexAtLocation(e.getX(), e.getY());
                if (index < 0) {
                    return;
                }
                DockableFrame frame = (DockableFrame) getComponentAt(index);
                if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
                    dockingManager.showPopupMenu(frame, FrameContainer.this, e.getX(), e.getY(), true);
                }
                else {
                    dockingManager.activateFrame(frame.getKey());
                }
            }
        });
    }

    public DockingManager getDockingManager() {
        return _dockingManager;
    }

    void addFrame(DockableFrame frame, int index) {
        int at = Math.max(0, Math.min(index, getTabCount()));
        insertTab(frame.getTabTitle(), frame.getFrameIcon(), frame, frame.getToolTipText(), at);
    }

    void removeFrame(DockableFrame frame) {
        remove(frame);
        if (_lastSelectedFrame == frame) {
            _lastSelectedFrame = null;
        }
    }

    void updateTab(DockableFrame frame) {
        int index = indexOfComponent(frame);
        if (index >= 0) {
            setTitleAt(index, frame.getTabTitle());
            setIconAt(index, frame.getFrameIcon());
            setToolTipTextAt(index, frame.getToolTipText());
        }
    }

    /**
     * A frame that is not hidable gets no close button on its tab.
     */
    public boolean isTabClosableAt(int index) {
        return ((DockableFrame) getComponentAt(index)).isHidable();
    }

    public DockableFrame getSelectedFrame() {
        Component c = getSelectedComponent();
        return c instanceof DockableFrame ? (DockableFrame) c : null;
    }

    public boolean isSelectionChangeIgnored() {
        return _selectionChangeIgnored;
    }

    public DockableFrame getLastSelectedFrame() {
        return _lastSelectedFrame;
    }

    public void setLastSelectedFrame(DockableFrame frame) {
        _lastSelectedFrame = frame;
    }
}

/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.plaf.basic.BasicDockableFrameTitlePane;
import com.jidesoft.plaf.basic.BasicDockableFrameUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * A window that a DockingManager docks into its holder: a title pane made by the UI above a root
 * pane that holds the content. The state flags are kept here; the manager moves the frame.
 */
public class DockableFrame extends JComponent {
    /** Bits of setAvailableButtons. */
    public static final int BUTTON_CLOSE = 1;
    public static final int BUTTON_AUTOHIDE = 4;
    public static final int BUTTON_MAXIMIZE = 16;

    private String _key;
    private String _title;
    private String _tabTitle;
    private Icon _frameIcon;
    private final JRootPane _rootPane = new JRootPane();
    private JComponent _northPane;
    private DockingManager _dockingManager;
    private final DockContext _context = new DockContext();

    private boolean _transient;
    private boolean _hidable = true;
    private boolean _autohidable = true;
    private boolean _floatable = true;
    private boolean _maximizable = true;
    private boolean _dockable = true;
    private boolean _rearrangable = true;
    private boolean _showTitleBar = true;
    private int _availableButtons = BUTTON_CLOSE | BUTTON_AUTOHIDE | BUTTON_MAXIMIZE;
    private Rectangle _undockedBounds;

    private boolean _active;
    private boolean _hidden;
    private boolean _autohide;
    private boolean _autohideShowing;
    private boolean _maximized;
    private boolean _floated;
    /** Set when the frame should be activated once its autohide showing has finished. */
    private boolean _activateAfterShowing;

    private Component _lastFocusedComponent;
    /** While false, focus changes inside the frame are not recorded as its last focused component. */
    boolean _watchLastFocused = true;

    public DockableFrame(String key, Icon frameIcon) {
        _key = key;
        _title = key;
        _frameIcon = frameIcon;
        setLayout(new BorderLayout());
        add(_rootPane, BorderLayout.CENTER);
        updateUI();
    }

    public DockableFrame(String key) {
        this(key, null);
    }

    public String getUIClassID() {
        return "DockableFrameUI";
    }

    /**
     * Uses the UI the look and feel registers under "DockableFrameUI" (installing the extension
     * and its customizers first when the key is missing), else the basic one.
     */
    public void updateUI() {
        if (UIManager.get(getUIClassID()) == null) {
            LookAndFeelFactory.installJideExtension();
        }
        if (UIManager.get(getUIClassID()) != null) {
            setUI(UIManager.getUI(this));
        }
        else {
            setUI(new BasicDockableFrameUI(this));
        }
    }

    public ComponentUI getUI() {
        return ui;
    }

    /**
     * Puts the title pane made by the UI above the content; null removes it.
     */
    public void setNorthPane(JComponent northPane) {
        if (_northPane != null) {
            remove(_northPane);
        }
        _northPane = northPane;
        if (northPane != null) {
            northPane.setVisible(_showTitleBar);
            add(northPane, BorderLayout.NORTH);
        }
        revalidate();
    }

    public JComponent getNorthPane() {
        return _northPane;
    }

    public Container getContentPane() {
        return _rootPane.getContentPane();
    }

    public JLayeredPane getLayeredPane() {
        return _rootPane.getLayeredPane();
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        String old = _title;
        _title = title;
        firePropertyChange("title", old, title);
        updateTitlePane();
        updateTab();
    }

    /**
     * The text of the frame's tab; the title when no tab title is set.
     */
    public String getTabTitle() {
        return _tabTitle != null ? _tabTitle : _title;
    }

    public void setTabTitle(String tabTitle) {
        _tabTitle = tabTitle;
        updateTab();
    }

    public Icon getFrameIcon() {
        return _frameIcon;
    }

    public void setFrameIcon(Icon frameIcon) {
        _frameIcon = frameIcon;
        updateTitlePane();
        updateTab();
    }

    public void setToolTipText(String text) {
        super.setToolTipText(text);
        updateTab();
    }

    private void updateTab() {
        if (getParent() instanceof FrameContainer) {
            ((FrameContainer) getParent()).updateTab(this);
        }
    }

    private void updateTitlePane() {
        if (_northPane instanceof BasicDockableFrameTitlePane) {
            ((BasicDockableFrameTitlePane) _northPane).updateTitlePane();
        }
    }

    public DockingManager getDockingManager() {
        return _dockingManager;
    }

    public void setDockingManager(DockingManager dockingManager) {
        _dockingManager = dockingManager;
    }

    public DockContext getContext() {
        return _context;
    }

    public void setInitMode(int mode) {
        _context.setInitMode(mode);
    }

    public void setInitSide(int side) {
        _context.setInitSide(side);
    }

    public void setInitIndex(int index) {
        _context.setInitIndex(index);
    }

    public boolean isTransient() {
        return _transient;
    }

    public void setTransient(boolean b) {
        _transient = b;
    }

    public boolean isHidable() {
        return _hidable;
    }

    public void setHidable(boolean b) {
        _hidable = b;
        updateTitlePane();
    }

    public boolean isAutohidable() {
        return _autohidable;
    }

    public void setAutohidable(boolean b) {
        _autohidable = b;
        updateTitlePane();
    }

    public boolean isFloatable() {
        return _floatable;
    }

    public void setFloatable(boolean b) {
        _floatable = b;
    }

    public boolean isMaximizable() {
        return _maximizable;
    }

    public void setMaximizable(boolean b) {
        _maximizable = b;
        updateTitlePane();
    }

    public boolean isDockable() {
        return _dockable;
    }

    public void setDockable(boolean b) {
        _dockable = b;
    }

    public boolean isRearrangable() {
        return _rearrangable;
    }

    public int getAvailableButtons() {
        return _availableButtons;
    }

    public void setAvailableButtons(int buttons) {
        _availableButtons = buttons;
        updateTitlePane();
    }

    public boolean isShowTitleBar() {
        return _showTitleBar;
    }

    public void setShowTitleBar(boolean b) {
        _showTitleBar = b;
        if (_northPane != null) {
            _northPane.setVisible(b);
        }
    }

    public boolean isShowGripper() {
        return false;
    }

    public Rectangle getUndockedBounds() {
        return _undockedBounds;
    }

    public void setUndockedBounds(Rectangle bounds) {
        _undockedBounds = bounds;
    }

    public boolean isActive() {
        return _active;
    }

    public void setActive(boolean active) throws PropertyVetoException {
        boolean old = _active;
        _active = active;
        firePropertyChange("active", old, active);
        if (_northPane != null) {
            _northPane.repaint();
        }
    }

    public boolean isHidden() {
        return _hidden;
    }

    /**
     * Marks the frame hidden or not; the manager's showFrame and hideFrame move it.
     */
    public void setHidden(boolean hidden) throws PropertyVetoException {
        _hidden = hidden;
    }

    /**
     * Making a hidden frame visible shows it again through its docking manager.
     */
    public void setVisible(boolean visible) {
        if (visible && _hidden && _dockingManager != null) {
            _dockingManager.showFrame(_key);
        }
        super.setVisible(visible);
    }

    public boolean isDocked() {
        return !_hidden && !_autohide && !_floated;
    }

    public boolean isFloated() {
        return !_hidden && _floated;
    }

    void setFloated(boolean floated) {
        _floated = floated;
    }

    public boolean isAutohide() {
        return !_hidden && _autohide;
    }

    /**
     * Puts the frame in autohide mode, or takes it out; either way it no longer shows over the
     * holder.
     */
    public void setAutohide(boolean autohide) throws PropertyVetoException {
        _autohide = autohide;
        _autohideShowing = false;
        if (autohide) {
            fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDDEN);
        }
    }

    public boolean isAutohideShowing() {
        return _autohideShowing;
    }

    public void setAutohideShowing(boolean showing) throws PropertyVetoException {
        _autohideShowing = showing;
        if (showing) {
            fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDE_SHOWING);
        }
    }

    /**
     * Frames of this stand-in slide in over the holder when they show from autohide.
     */
    public boolean isSlidingAutohide() {
        return true;
    }

    /**
     * Lays out the content once a sliding autohide showing has come to its full size.
     */
    public void finishedAutohideShowingProcess() {
        revalidate();
        repaint();
    }

    /** Whether the frame is to be activated once its autohide showing has finished. */
    public boolean b() {
        return _activateAfterShowing;
    }

    public void b(boolean b) {
        _activateAfterShowing = b;
    }

    public boolean isMaximized() {
        return _maximized;
    }

    void setMaximized(boolean maximized) {
        _maximized = maximized;
    }

    public Component getFocusedComponent() {
        return _lastFocusedComponent;
    }

    public Component getLastFocusedComponent() {
        return _lastFocusedComponent;
    }

    public void setLastFocusedComponent(Component component) {
        _lastFocusedComponent = component;
    }

    /**
     * Gives the focus back to the component that had it last, or to the frame. Focus changes
     * caused by this are not recorded until they have been handled.
     */
    public void refocusLastFocusedComponent() {
        _watchLastFocused = false;
        Component component = getFocusedComponent();
        if (component != null && component.isShowing() && isAncestorOf(component)) {
            component.requestFocusInWindow();
        }
        else {
            requestFocusInWindow();
        }
        SwingUtilities.invokeLater(new DockableFrameClosure5(this));
    }

    /**
     * Asked before the user hides the frame; true keeps it.
     */
    public boolean shouldVetoHiding() {
        return false;
    }

    /**
     * Asked before the user closes a transient frame; true keeps it.
     */
    public boolean shouldVetoRemoving() {
        return false;
    }

    public void addDockableFrameListener(DockableFrameListener l) {
        listenerList.add(DockableFrameListener.class, l);
    }

    public void removeDockableFrameListener(DockableFrameListener l) {
        listenerList.remove(DockableFrameListener.class, l);
    }

    public DockableFrameListener[] getDockableFrameListeners() {
        return listenerList.getListeners(DockableFrameListener.class);
    }

    /**
     * Hands an event with the given id to every listener; a listener may remove itself.
     */
    public void fireDockableFrameEvent(int id) {
        DockableFrameEvent e = new DockableFrameEvent(this, id);
        for (DockableFrameListener l : getDockableFrameListeners()) {
            switch (id) {
                case DockableFrameEvent.DOCKABLE_FRAME_ADDED: l.dockableFrameAdded(e); break;
                case DockableFrameEvent.DOCKABLE_FRAME_REMOVED: l.dockableFrameRemoved(e); break;
                case DockableFrameEvent.DOCKABLE_FRAME_SHOWN: l.dockableFrameShown(e); break;
                case DockableFrameEvent.DOCKABLE_FRAME_HIDDEN: l.dockableFrameHidden(e); break;
                case DockableFrameEvent.DOCKABLE_FRAME_DOCKED: l.dockableFrameDocked(e); break;
                case DockableFrameEvent.DOCKABLE_FRAME_FLOATING: l.dockableFrameFloating(e); break;
                case DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDDEN: l.dockableFrameAutohidden(e); break;
                case DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDE_SHOWING: l.dockableFrameAutohideShowing(e); break;
                case DockableFrameEvent.DOCKABLE_FRAME_ACTIVATED: l.dockableFrameActivated(e); break;
                case DockableFrameEvent.DOCKABLE_FRAME_DEACTIVATED: l.dockableFrameDeactivated(e); break;
                case DockableFrameEvent.DOCKABLE_FRAME_TABSHOWN: l.dockableFrameTabShown(e); break;
                case DockableFrameEvent.DOCKABLE_FRAME_TABHIDDEN: l.dockableFrameTabHidden(e); break;
                case DockableFrameEvent.DOCKABLE_FRAME_MAXIMIZED: l.dockableFrameMaximized(e); break;
                case DockableFrameEvent.DOCKABLE_FRAME_RESTORED: l.dockableFrameRestored(e); break;
                case DockableFrameEvent.DOCKABLE_FRAME_MOVED: l.dockableFrameMoved(e); break;
                case DockableFrameEvent.DOCKABLE_FRAME_TRANSFERRED: l.dockableFrameTransferred(e); break;
                default: break;
            }
        }
    }
}

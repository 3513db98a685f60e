/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.plaf.basic.BasicSidePaneUI;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.SidePane;
import com.jidesoft.swing.SidePaneGroup;
import com.jidesoft.swing.SidePaneItem;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.JSplitPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Docking manager that lays out its frames in the holder: one tabbed FrameContainer a side, the
 * center one inside the Workspace, the sides in split panes around it. Autohidden frames wait as
 * items of a side pane at the holder's edge and slide in over it when shown. A floating frame
 * sits in a dialog of its own.
 */
public class DefaultDockingManager implements DockingManager, AWTEventListener {
    /**
     * Always false; the pieces of the library test it before their own conditions.
     */
    static boolean checkFlag;

    private static final int[] SIDES = {DockContext.DOCK_SIDE_NORTH, DockContext.DOCK_SIDE_SOUTH,
            DockContext.DOCK_SIDE_EAST, DockContext.DOCK_SIDE_WEST, DockContext.DOCK_SIDE_CENTER};

    private final RootPaneContainer _rootPaneContainer;
    private final Container _holder;
    private final Map<String, DockableFrame> _frames = new LinkedHashMap<String, DockableFrame>();
    private final Map<Integer, FrameContainer> _containers = new HashMap<Integer, FrameContainer>();
    private final Map<Integer, SidePane> _sidePanes = new HashMap<Integer, SidePane>();
    private final Map<DockableFrame, DialogFloatingContainer> _floating = new HashMap<DockableFrame, DialogFloatingContainer>();
    private final Workspace _workspace = new Workspace(this);
    private final ContainerContainer _mainContainer = new ContainerContainer(JSplitPane.HORIZONTAL_SPLIT);
    private final ContainerContainer _middleContainer = new ContainerContainer(JSplitPane.VERTICAL_SPLIT);
    private String _layoutSignature;

    final List<FloatingContainer> floatingContainers = new ArrayList<FloatingContainer>();
    boolean bringToFrontOnActivate = true;
    TabbedPaneCustomizer containerCustomizer;
    final DockableFrameListener frameListener = new DefaultDockingManagerClosure45(this);
    DockableFrame autoShowingFrame;
    boolean _autoShowingInProgress;
    String lastActiveKey;

    private DockableFrame _activeFrame;
    private DockableFrame _maximizedFrame;
    private DockableFrame _autohideShowingFrame;
    private AutohideAnimator _animator;
    private boolean _mouseListening;
    private PopupMenuCustomizer _popupMenuCustomizer;
    private boolean _autoActivateFocusOwner;
    private boolean _heavyweightComponentEnabled;
    private boolean _floatable = true;
    private boolean _hidable = true;
    private boolean _autohideAllTabs;
    private int _initDelay;
    private int _steps = 5;
    private int _stepDelay = 5;

    private final PropertyChangeListener _focusActivator = new DefaultDockingManagerClosure39(this);
    // an open menu takes the focus to the root pane for its keys; the active frame stays active
    private final PropertyChangeListener _focusActivatorOutsideMenus = e -> {
        if (MenuSelectionManager.defaultManager().getSelectedPath().length == 0) {
            _focusActivator.propertyChange(e);
        }
    };
    private final PropertyChangeListener _focusRecorder = e -> recordFocusOwner(e.getNewValue());
    private final KeyEventDispatcher _keyDispatcher = new DefaultDockingManagerClosure33(this);

    public DefaultDockingManager(RootPaneContainer rootPaneContainer, Container contentContainer) {
        _rootPaneContainer = rootPaneContainer;
        _holder = contentContainer;
        _holder.setLayout(new BorderLayout());
        _holder.add(_mainContainer, BorderLayout.CENTER);
        _workspace.add(getContainer(DockContext.DOCK_SIDE_CENTER), BorderLayout.CENTER);
        updateLayout();
        KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        focusManager.addPropertyChangeListener("focusOwner", _focusActivatorOutsideMenus);
        focusManager.addPropertyChangeListener("focusOwner", _focusRecorder);
        focusManager.addKeyEventDispatcher(_keyDispatcher);
        _holder.addFocusListener(new DefaultDockingManagerClosure(this));
    }

    // ---- frames ----

    /**
     * Adds a frame and docks it at its init side, unless it is hidden.
     *
     * @throws IllegalArgumentException if the key is already used
     */
    public void addFrame(DockableFrame frame) {
        if (frame == null) {
            return;
        }
        if (_frames.containsKey(frame.getKey())) {
            throw new IllegalArgumentException("The key " + frame.getKey() + " is already used");
        }
        _frames.put(frame.getKey(), frame);
        frame.setDockingManager(this);
        frame.addDockableFrameListener(frameListener);
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_ADDED);
        if (!frame.isHidden()) {
            dock(frame, frame.getContext().getInitSide(), frame.getContext().getInitIndex());
            frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_SHOWN);
        }
    }

    public void removeFrame(String key) {
        removeFrame(key, false);
    }

    public void removeFrame(String key, boolean keepState) {
        DockableFrame frame = _frames.get(key);
        if (frame == null) {
            return;
        }
        release(frame);
        _frames.remove(key);
        if (frame == _activeFrame) {
            _activeFrame = null;
        }
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_REMOVED);
        frame.setDockingManager(null);
        updateLayout();
    }

    public DockableFrame getFrame(String key) {
        return key == null ? null : _frames.get(key);
    }

    public List<String> getAllFrameNames() {
        return new ArrayList<String>(_frames.keySet());
    }

    public List<String> getAllFrames() {
        return getAllFrameNames();
    }

    /**
     * Docks a hidden frame again at its last side, shows an autohidden one over the holder and
     * brings a docked one to the front of its tabs.
     */
    public void showFrame(String key) {
        DockableFrame frame = getFrame(key);
        if (frame == null) {
            return;
        }
        if (frame.isHidden() || !isPlaced(frame)) {
            int side = frame.getContext().getCurrentDockSide();
            dock(frame, side != 0 ? side : frame.getContext().getInitSide(), frame.getContext().getInitIndex());
            frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_SHOWN);
        }
        else if (frame.isAutohide()) {
            startShowingAutohideFrame(frame);
        }
        else if (frame.getParent() instanceof FrameContainer) {
            ((FrameContainer) frame.getParent()).setSelectedComponent(frame);
        }
    }

    public void hideFrame(String key) {
        DockableFrame frame = getFrame(key);
        if (frame == null || frame.isHidden()) {
            return;
        }
        release(frame);
        setHidden(frame, true);
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_HIDDEN);
        updateLayout();
    }

    public void hideFrameByUser(DockableFrame frame) {
        if (!_hidable || frame == null) {
            return;
        }
        if (frame.isTransient()) {
            if (!frame.shouldVetoRemoving()) {
                removeFrame(frame.getKey());
            }
        }
        else if (!frame.shouldVetoHiding()) {
            hideFrame(frame.getKey());
        }
    }

    /**
     * Takes the frame out of the place it has (tab, side pane, dialog) and out of the maximized
     * and active state; the frame keeps its flags otherwise.
     */
    private void release(DockableFrame frame) {
        if (frame == _maximizedFrame) {
            restoreFrame();
        }
        if (frame == _autohideShowingFrame || frame == autoShowingFrame) {
            stopShowingAutohideFrameImmediately();
        }
        if (frame == _activeFrame) {
            deactivateFrame();
        }
        if (frame.getParent() instanceof FrameContainer) {
            ((FrameContainer) frame.getParent()).removeFrame(frame);
        }
        removeFromSidePane(frame);
        DialogFloatingContainer dialog = _floating.remove(frame);
        if (dialog != null) {
            dialog.getContentPane().remove(frame);
            floatingContainers.remove(dialog);
            dialog.dispose();
            frame.setFloated(false);
        }
    }

    private boolean isPlaced(DockableFrame frame) {
        return frame.getParent() instanceof FrameContainer || _floating.containsKey(frame) || findSidePaneGroup(frame) != null;
    }

    private void dock(DockableFrame frame, int side, int index) {
        setHidden(frame, false);
        frame.getContext().setCurrentDockSide(side);
        getContainer(side).addFrame(frame, index);
        updateLayout();
    }

    private static void setHidden(DockableFrame frame, boolean hidden) {
        try {
            frame.setHidden(hidden);
        }
        catch (PropertyVetoException e) {
            // the stand-in's frames do not veto
        }
    }

    public void dockFrame(String key, int side, int index) {
        DockableFrame frame = getFrame(key);
        if (frame == null) {
            return;
        }
        boolean wasDocked = frame.isDocked() && frame.getParent() instanceof FrameContainer;
        release(frame);
        setAutohide(frame, false);
        dock(frame, side, index);
        frame.fireDockableFrameEvent(wasDocked ? DockableFrameEvent.DOCKABLE_FRAME_MOVED : DockableFrameEvent.DOCKABLE_FRAME_DOCKED);
    }

    /**
     * Floats a docked frame in a dialog at its undocked bounds, or docks a floating one again.
     */
    public void toggleState(String key, boolean single) {
        final DockableFrame frame = getFrame(key);
        if (frame == null || frame.isHidden()) {
            return;
        }
        if (frame.isFloated()) {
            release(frame);
            int side = frame.getContext().getCurrentDockSide();
            dock(frame, side != 0 ? side : frame.getContext().getInitSide(), frame.getContext().getInitIndex());
            frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_DOCKED);
            return;
        }
        if (!_floatable || !frame.isFloatable()) {
            return;
        }
        Rectangle bounds = frame.getUndockedBounds() != null ? frame.getUndockedBounds() : new Rectangle(frame.isShowing() ? frame.getLocationOnScreen() : new Point(), frame.getSize());
        release(frame);
        DialogFloatingContainer dialog = new DialogFloatingContainer(this, SwingUtilities.getWindowAncestor(_holder));
        dialog.getContentPane().add(frame, BorderLayout.CENTER);
        dialog.setBounds(bounds);
        dialog.addWindowListener(new DefaultDockingManagerClosure3(this));
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                hideFrameByUser(frame);
            }
        });
        _floating.put(frame, dialog);
        floatingContainers.add(0, dialog);
        frame.setFloated(true);
        updateLayout();
        dialog.setVisible(true);
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_FLOATING);
    }

    // ---- activation and focus ----

    public void activateFrame(String key) {
        doActivateFrame(getFrame(key), true);
    }

    void activateFrame(DockableFrame frame) {
        doActivateFrame(frame, true);
    }

    /**
     * Makes the frame the active one (showing it first when needed) and, with focus, gives it the
     * focus once pending events have run.
     */
    void doActivateFrame(DockableFrame frame, boolean focus) {
        if (frame == null || frame.getDockingManager() != this) {
            return;
        }
        if (frame.isHidden() || !isPlaced(frame)) {
            showFrame(frame.getKey());
        }
        if (frame.isAutohide() && !frame.isAutohideShowing()) {
            frame.b(true);
            startShowingAutohideFrame(frame);
            return;
        }
        if (frame.getParent() instanceof FrameContainer) {
            ((FrameContainer) frame.getParent()).setSelectedComponent(frame);
        }
        if (_activeFrame != frame) {
            DockableFrame old = _activeFrame;
            _activeFrame = frame;
            if (old != null) {
                setActive(old, false);
                old.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_DEACTIVATED);
            }
            setActive(frame, true);
            frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_ACTIVATED);
        }
        lastActiveKey = frame.getKey();
        if (focus) {
            SwingUtilities.invokeLater(new DefaultDockingManagerClosure14(this, frame, true));
        }
    }

    private static void setActive(DockableFrame frame, boolean active) {
        try {
            frame.setActive(active);
        }
        catch (PropertyVetoException e) {
            // the stand-in's frames do not veto
        }
    }

    public DockableFrame getActiveFrame() {
        return _activeFrame;
    }

    public void deactivateFrame() {
        DockableFrame old = _activeFrame;
        if (old != null) {
            _activeFrame = null;
            setActive(old, false);
            old.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_DEACTIVATED);
        }
    }

    void refocusFrame(DockableFrame frame, boolean refocusLastFocusedComponent) {
        if (frame == null || !frame.isShowing()) {
            return;
        }
        if (refocusLastFocusedComponent) {
            frame.refocusLastFocusedComponent();
        }
        else {
            frame.requestFocusInWindow();
        }
    }

    /**
     * The frame that gets the focus first: the selected one of the workspace, else any docked one.
     */
    Component getDefaultFocusComponent() {
        DockableFrame frame = getContainer(DockContext.DOCK_SIDE_CENTER).getSelectedFrame();
        for (int i = 0; frame == null && i < SIDES.length; i++) {
            frame = getContainer(SIDES[i]).getSelectedFrame();
        }
        return frame;
    }

    private void recordFocusOwner(Object owner) {
        if (owner instanceof Component) {
            DockableFrame frame = DockableFrameLocator.locate(this, (Component) owner);
            if (frame != null && frame != owner && frame._watchLastFocused) {
                frame.setLastFocusedComponent((Component) owner);
            }
        }
    }

    /**
     * Escape takes an autohidden frame that shows over the holder away again.
     */
    void processKeyEvent(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE && _autohideShowingFrame != null
                && _autohideShowingFrame.isAncestorOf(e.getComponent())) {
            stopShowingAutohideFrame();
        }
    }

    /**
     * A press outside the frame that shows from autohide, and outside the side panes, hides it.
     */
    public void eventDispatched(AWTEvent event) {
        if (event.getID() != MouseEvent.MOUSE_PRESSED || _autohideShowingFrame == null) {
            return;
        }
        Component c = ((MouseEvent) event).getComponent();
        if (c == null || c == _autohideShowingFrame || _autohideShowingFrame.isAncestorOf(c)) {
            return;
        }
        for (SidePane sidePane : _sidePanes.values()) {
            if (c == sidePane) {
                return;
            }
        }
        stopShowingAutohideFrame();
    }

    // ---- maximize ----

    public void maximizeFrame(String key) {
        DockableFrame frame = getFrame(key);
        if (frame == null || frame == _maximizedFrame || !(frame.getParent() instanceof FrameContainer)) {
            return;
        }
        restoreFrame();
        _maximizedFrame = frame;
        frame.setMaximized(true);
        ((FrameContainer) frame.getParent()).setSelectedComponent(frame);
        updateLayout();
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_MAXIMIZED);
    }

    public void restoreFrame() {
        DockableFrame frame = _maximizedFrame;
        if (frame == null) {
            return;
        }
        _maximizedFrame = null;
        frame.setMaximized(false);
        updateLayout();
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_RESTORED);
    }

    public void toggleMaximizeState(DockableFrame frame) {
        if (frame.isMaximized()) {
            restoreFrame();
        }
        else {
            maximizeFrame(frame.getKey());
        }
    }

    // ---- autohide ----

    /**
     * Moves a docked frame (or all frames of its tabs) to the side pane of its side, or docks an
     * autohidden frame again.
     */
    public void toggleAutohideState(String key) {
        DockableFrame frame = getFrame(key);
        if (frame == null || frame.isHidden()) {
            return;
        }
        int side = frame.getContext().getCurrentDockSide();
        if (frame.isAutohide()) {
            release(frame);
            setAutohide(frame, false);
            dock(frame, side, frame.getContext().getInitIndex());
            frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_DOCKED);
            return;
        }
        if (!frame.isAutohidable() || !(frame.getParent() instanceof FrameContainer) || side == DockContext.DOCK_SIDE_CENTER) {
            return;
        }
        List<DockableFrame> frames = new ArrayList<DockableFrame>();
        FrameContainer container = (FrameContainer) frame.getParent();
        for (int i = 0; _autohideAllTabs && i < container.getTabCount(); i++) {
            frames.add((DockableFrame) container.getComponentAt(i));
        }
        if (frames.isEmpty()) {
            frames.add(frame);
        }
        for (DockableFrame f : frames) {
            release(f);
            addToSidePane(f, side);
            setAutohide(f, true);
        }
        updateLayout();
    }

    private static void setAutohide(DockableFrame frame, boolean autohide) {
        try {
            frame.setAutohide(autohide);
        }
        catch (PropertyVetoException e) {
            // the stand-in's frames do not veto
        }
    }

    private void addToSidePane(final DockableFrame frame, int side) {
        SidePane sidePane = _sidePanes.get(side);
        if (sidePane == null) {
            if (UIManager.get("SidePaneUI") == null) {
                // the look and feel has no side pane UI: it gets the basic one
                UIManager.getLookAndFeelDefaults().put("SidePaneUI", BasicSidePaneUI.class.getName());
            }
            sidePane = new SidePane(toSwingSide(side));
            _sidePanes.put(side, sidePane);
            _holder.add(sidePane, toBorderLayout(side));
        }
        SidePaneItem item = new SidePaneItem(frame.getTabTitle(), frame.getFrameIcon(), frame, new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                startShowingAutohideFrame(frame);
            }
        });
        // Each autohidden frame gets a group of its own, even when autohideAllTabs moves several
        // tabs of one container together. The library keeps the frames of one tab container in a
        // single group of the side pane.
        SidePaneGroup group = new SidePaneGroup();
        group.add(item);
        group.addSidePaneListener(new DefaultDockingManagerClosure31(this));
        sidePane.addGroup(group);
        sidePane.setVisible(true);
        sidePane.revalidate();
    }

    private SidePaneGroup findSidePaneGroup(DockableFrame frame) {
        for (SidePane sidePane : _sidePanes.values()) {
            for (SidePaneGroup group : sidePane.getGroups()) {
                if (group.exists(frame)) {
                    return group;
                }
            }
        }
        return null;
    }

    private void removeFromSidePane(DockableFrame frame) {
        for (SidePane sidePane : _sidePanes.values()) {
            for (SidePaneGroup group : new ArrayList<SidePaneGroup>(sidePane.getGroups())) {
                if (group.exists(frame)) {
                    group.removeComponent(frame);
                    if (group.isEmpty()) {
                        sidePane.removeGroup(group);
                    }
                    sidePane.setVisible(!sidePane.getGroups().isEmpty());
                    sidePane.revalidate();
                    sidePane.repaint();
                }
            }
        }
    }

    /**
     * Slides an autohidden frame in over the docked area, at its preferred width or height.
     */
    void startShowingAutohideFrame(DockableFrame frame) {
        if (frame == _autohideShowingFrame || frame == autoShowingFrame || !frame.isAutohide()) {
            return;
        }
        stopShowingAutohideFrameImmediately();
        int side = frame.getContext().getCurrentDockSide();
        JLayeredPane layeredPane = _rootPaneContainer.getLayeredPane();
        Rectangle area = SwingUtilities.convertRectangle(_holder, _mainContainer.getBounds(), layeredPane);
        Dimension size = frame.getPreferredSize();
        Rectangle bounds = new Rectangle(area);
        if (side == DockContext.DOCK_SIDE_EAST || side == DockContext.DOCK_SIDE_WEST) {
            bounds.width = Math.min(size.width, area.width);
            if (side == DockContext.DOCK_SIDE_EAST) {
                bounds.x = area.x + area.width - bounds.width;
            }
        }
        else {
            bounds.height = Math.min(size.height, area.height);
            if (side == DockContext.DOCK_SIDE_SOUTH) {
                bounds.y = area.y + area.height - bounds.height;
            }
        }
        autoShowingFrame = frame;
        _autoShowingInProgress = true;
        frame.addDockableFrameListener(new DefaultDockingManagerClosure44(this, frame));
        _animator = new AutohideAnimator(this, layeredPane, frame, bounds, side, true, _stepDelay, Math.max(1, _steps), _initDelay);
        _animator.start();
        if (!_mouseListening) {
            _mouseListening = true;
            AccessController.doPrivileged(new DefaultDockingManagerClosure40(this));
        }
    }

    /**
     * Slides the frame that shows from autohide out again.
     */
    void stopShowingAutohideFrame() {
        DockableFrame frame = _autohideShowingFrame;
        if (frame == null) {
            stopShowingAutohideFrameImmediately();
            return;
        }
        stopMouseListening();
        _animator = new AutohideAnimator(this, _rootPaneContainer.getLayeredPane(), frame, frame.getBounds(),
                frame.getContext().getCurrentDockSide(), false, _stepDelay, Math.max(1, _steps), 0);
        _animator.start();
    }

    public void stopShowingAutohideFrameImmediately() {
        stopMouseListening();
        if (_animator != null && _animator.isRunning()) {
            _animator.interrupt();
        }
        DockableFrame frame = _autohideShowingFrame != null ? _autohideShowingFrame : autoShowingFrame;
        autoShowingFrame = null;
        _autoShowingInProgress = false;
        if (frame == null) {
            return;
        }
        Container parent = frame.getParent();
        if (parent != null && !(parent instanceof FrameContainer)) {
            parent.remove(frame);
            parent.repaint();
        }
        if (frame.isAutohideShowing()) {
            setAutohideShowingFrame(null);
            setAutohide(frame, true);
        }
    }

    private void stopMouseListening() {
        if (_mouseListening) {
            _mouseListening = false;
            AccessController.doPrivileged(new DefaultDockingManagerClosure41(this));
        }
    }

    /**
     * Also selects the side pane item of the frame that shows, and deselects the one of the frame
     * that no longer does.
     */
    public void setAutohideShowingFrame(DockableFrame frame) {
        DockableFrame old = _autohideShowingFrame;
        _autohideShowingFrame = frame;
        SidePaneGroup group = old != null && old != frame ? findSidePaneGroup(old) : null;
        if (group != null) {
            group.setSelectedItem(null);
        }
        group = frame != null ? findSidePaneGroup(frame) : null;
        if (group != null) {
            group.setSelectedItem(group.getSidePaneItem(frame));
        }
    }

    public boolean isAutohideShowingContentHidden() {
        return false;
    }

    private static int toSwingSide(int side) {
        switch (side) {
            case DockContext.DOCK_SIDE_NORTH: return SwingConstants.NORTH;
            case DockContext.DOCK_SIDE_SOUTH: return SwingConstants.SOUTH;
            case DockContext.DOCK_SIDE_EAST: return SwingConstants.EAST;
            default: return SwingConstants.WEST;
        }
    }

    private static String toBorderLayout(int side) {
        switch (side) {
            case DockContext.DOCK_SIDE_NORTH: return BorderLayout.NORTH;
            case DockContext.DOCK_SIDE_SOUTH: return BorderLayout.SOUTH;
            case DockContext.DOCK_SIDE_EAST: return BorderLayout.EAST;
            default: return BorderLayout.WEST;
        }
    }

    // ---- layout ----

    FrameContainer getContainer(int side) {
        FrameContainer container = _containers.get(side);
        if (container == null) {
            container = new FrameContainer(this, side);
            if (containerCustomizer != null) {
                containerCustomizer.customize(container);
            }
            _containers.put(side, container);
        }
        return container;
    }

    /**
     * Puts the non-empty side containers around the workspace, or the maximized frame's container
     * alone into the holder. Does nothing while that arrangement is unchanged.
     */
    void updateLayout() {
        StringBuilder signature = new StringBuilder();
        for (int side : SIDES) {
            signature.append(getContainer(side).getTabCount() > 0 ? side : 0).append(',');
        }
        signature.append(_maximizedFrame != null ? System.identityHashCode(_maximizedFrame) : 0);
        if (signature.toString().equals(_layoutSignature)) {
            return;
        }
        _layoutSignature = signature.toString();
        if (_maximizedFrame != null && _maximizedFrame.getParent() instanceof FrameContainer) {
            _holder.remove(_mainContainer);
            _holder.add(_maximizedFrame.getParent(), BorderLayout.CENTER);
        }
        else {
            FrameContainer center = getContainer(DockContext.DOCK_SIDE_CENTER);
            if (center.getParent() != _workspace) {
                _holder.remove(center);
                _workspace.add(center, BorderLayout.CENTER);
            }
            List<Component> middle = new ArrayList<Component>();
            addIfUsed(middle, DockContext.DOCK_SIDE_NORTH);
            middle.add(_workspace);
            addIfUsed(middle, DockContext.DOCK_SIDE_SOUTH);
            _middleContainer.setPanes(middle, _workspace);
            List<Component> main = new ArrayList<Component>();
            addIfUsed(main, DockContext.DOCK_SIDE_WEST);
            main.add(_middleContainer);
            addIfUsed(main, DockContext.DOCK_SIDE_EAST);
            _mainContainer.setPanes(main, _middleContainer);
            if (_mainContainer.getParent() != _holder) {
                _holder.add(_mainContainer, BorderLayout.CENTER);
            }
        }
        _holder.validate();
        _holder.repaint();
    }

    private void addIfUsed(List<Component> panes, int side) {
        if (getContainer(side).getTabCount() > 0) {
            panes.add(getContainer(side));
        }
    }

    /**
     * Called by the frame listener after a frame changed its state.
     */
    void updateFrameState() {
        updateLayout();
    }

    public ContainerContainer getDockedFrameContainer() {
        return _mainContainer;
    }

    public Workspace getWorkspace() {
        return _workspace;
    }

    /**
     * Frames of this stand-in always show their title bars.
     */
    boolean isShowTitleBar() {
        return true;
    }

    // ---- popup menu ----

    /**
     * Opens the popup menu of a frame as the customizer fills it; an empty menu is not shown.
     */
    public void showPopupMenu(DockableFrame frame, Component invoker, int x, int y, boolean onTab) {
        // The menu starts empty and only the customizer fills it, so without a PopupMenuCustomizer
        // no menu appears here. In the library, the customizer receives a menu that already holds
        // the default frame commands.
        JPopupMenu menu = new JPopupMenu();
        if (_popupMenuCustomizer != null) {
            _popupMenuCustomizer.customizePopupMenu(menu, this, frame, onTab);
        }
        if (menu.getComponentCount() > 0) {
            menu.show(invoker, x, y);
        }
    }

    public PopupMenuCustomizer getPopupMenuCustomizer() {
        return _popupMenuCustomizer;
    }

    public void setPopupMenuCustomizer(PopupMenuCustomizer customizer) {
        _popupMenuCustomizer = customizer;
    }

    public void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer) {
        containerCustomizer = customizer;
        if (customizer != null) {
            for (FrameContainer container : _containers.values()) {
                if (container.getParent() == null) {
                    customizer.customize(container);
                }
            }
            JideSwingUtilities.setRecursively(_holder, new DefaultDockingManagerClosure27(this));
        }
    }

    // ---- layout data ----

    /**
     * Frames are laid out as they are added, so there is nothing to wait for.
     */
    public void beginLoadLayoutData() {
    }

    /**
     * The default layout is the one the frames got when they were added.
     */
    public void loadLayoutData() {
        // In the library, loadLayoutData reads the layout saved under the profile key and falls
        // back to the default layout only when none is found. This stub reads nothing and only
        // rearranges the containers as the frames already sit.
        updateLayout();
    }

    /**
     * Reads what saveLayoutTo wrote and puts the frames that exist back: hidden, autohidden or
     * docked at their side. Frames of other keys are left as they are.
     */
    public void loadLayoutFrom(InputStream in) throws IOException {
        Properties layout = new Properties();
        // The stream is read as a Java properties file of key=state:side entries. The library's
        // layout data has a format of its own, so only streams written by this stub's saveLayoutTo
        // load here.
        layout.load(in);
        for (String key : layout.stringPropertyNames()) {
            DockableFrame frame = getFrame(key);
            String[] state = layout.getProperty(key).split(":");
            if (frame == null || state.length < 2) {
                continue;
            }
            int side = Integer.parseInt(state[1]);
            if ("hidden".equals(state[0])) {
                frame.getContext().setCurrentDockSide(side);
                hideFrame(key);
            }
            else if (side != frame.getContext().getCurrentDockSide() || frame.isHidden() || frame.isAutohide()) {
                dockFrame(key, side, Integer.MAX_VALUE);
            }
            if ("autohide".equals(state[0]) && !frame.isAutohide()) {
                toggleAutohideState(key);
            }
        }
    }

    /**
     * Writes each frame's state and side as key=state:side.
     */
    public void saveLayoutTo(OutputStream out) throws IOException {
        // The output is a properties file of one entry per frame, holding only its state and dock
        // side. Unlike the library's layout data, it keeps no bounds, split sizes, tab order or
        // floating positions.
        Properties layout = new Properties();
        for (DockableFrame frame : _frames.values()) {
            String state = frame.isHidden() ? "hidden" : frame.isAutohide() ? "autohide" : "docked";
            layout.setProperty(frame.getKey(), state + ":" + frame.getContext().getCurrentDockSide());
        }
        layout.store(out, null);
    }

    /**
     * Lets go of the focus and event hooks and the floating dialogs.
     */
    public void dispose() {
        stopShowingAutohideFrameImmediately();
        KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        focusManager.removePropertyChangeListener("focusOwner", _focusActivatorOutsideMenus);
        focusManager.removePropertyChangeListener("focusOwner", _focusRecorder);
        focusManager.removeKeyEventDispatcher(_keyDispatcher);
        for (DockableFrame frame : new ArrayList<DockableFrame>(_floating.keySet())) {
            release(frame);
        }
    }

    // ---- options ----

    public boolean isHeavyweightComponentEnabled() {
        return _heavyweightComponentEnabled;
    }

    public void setHeavyweightComponentEnabled(boolean b) {
        _heavyweightComponentEnabled = b;
    }

    public boolean isAutoActivateFocusOwner() {
        return _autoActivateFocusOwner;
    }

    public void setAutoActivateFocusOwner(boolean b) {
        _autoActivateFocusOwner = b;
    }

    public void setInitDelay(int delay) {
        _initDelay = delay;
    }

    public void setSteps(int steps) {
        _steps = steps;
    }

    public void setStepDelay(int delay) {
        _stepDelay = delay;
    }

    public void setFloatable(boolean b) {
        _floatable = b;
    }

    public void setHidable(boolean b) {
        _hidable = b;
    }

    public void setAutohideAllTabs(boolean b) {
        _autohideAllTabs = b;
    }

    // The options below concern dragging, outlines, split sizes and double clicks, which this
    // stand-in does not have.

    public void setCrossDroppingAllowed(boolean b) {
    }

    public void setCrossDraggingAllowed(boolean b) {
    }

    /**
     * The library floats or maximizes a frame on a double click on its title bar or tab, as this
     * action selects. Here the value is dropped and a double click does nothing.
     */
    public void setDoubleClickAction(int action) {
    }

    public void setAutoDocking(boolean b) {
    }

    /**
     * The library can re-lay out the docked frames continuously while a split divider is dragged.
     * This stub has no divider dragging of its own to apply it to, so the flag is ignored.
     */
    public void setContinuousLayout(boolean b) {
    }

    public void setSidebarRollover(boolean b) {
    }

    public void setInitWestSplit(int split) {
    }

    public void setUseFrameBounds(boolean b) {
    }

    public void setUseFrameState(boolean b) {
    }

    public void setUsePref(boolean b) {
    }

    public void setWithinFrameBoundsOnDragging(boolean b) {
    }

    public void setDragAllTabs(boolean b) {
    }

    public void setOutlineMode(int mode) {
    }
}

package com.jidesoft.docking;

import com.jidesoft.swing.HeavyweightWrapper;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.utils.PortingUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JLayeredPane;
import javax.swing.Timer;

/**
 * Animator that gradually shows or hides an autohide DockableFrame.
 */
class AutohideAnimator implements ActionListener {
    private DockingManager _manager;
    private Container _container;
    private Component _showingComponent; // either the frame or wrapper used to display this frame
    private Component _hidingComponent;  // either the frame or wrapper used to display this frame
    private Rectangle _frameBounds; // the bounds of the frame based on regular mode
    private int _dockSide;              // which side this frame docks
    /**
     * Must be positive, since bounds are divided by it on every step.
     */
    private int _totalSteps;
    private boolean _useSplitPane;
    /**
     * Runs from 0 up to _totalSteps during one run and is reset to 0 at the end.
     */
    private int _animationStep;
    /**
     * Null between runs, and copied from the target bounds on the first step.
     */
    private Rectangle _currentBounds;
    private Timer _timer;

    /**
     * This leaves the timer null, which is why start, stop and isRunning check for null.
     */
    public AutohideAnimator() {
    }

    /**
     * Creates an animator.
     *
     * @param manager       the DockingManager
     * @param container     the JRootPane, or JLayeredPane or any other type of Container where the autohide tab is
     *                      located.
     * @param frame         the DockableFrame to be hidden/shown.
     * @param frameBounds   the original bounds
     * @param dockSide      which side to inserts the frame
     * @param useSplitPane  whether use splitpane or not
     * @param initialDelay  the initial delay for the timer
     */
    public AutohideAnimator(DockingManager manager, Container container, DockableFrame frame, Rectangle frameBounds, int dockSide, boolean useSplitPane, int initialDelay) {
        // Defaults are a 5 ms timer delay and 5 total steps.
        this(manager, container, frame, frameBounds, dockSide, useSplitPane, 5, 5, initialDelay);
    }

    /**
     * Creates an animator.
     *
     * @param manager       the DockingManager
     * @param container     the JRootPane, or JLayeredPane or any other type of Container where the autohide tab is
     *                      located.
     * @param frame         the DockableFrame to be hidden/shown.
     * @param frameBounds   the original bounds
     * @param dockSide      which side to inserts the frame
     * @param useSplitPane  whether use splitpane or not
     * @param timerDelay    the delay(in ms) used by the timer
     * @param totalSteps    the total steps
     * @param initialDelay  the initial delay for the timer
     */
    public AutohideAnimator(DockingManager manager, Container container, DockableFrame frame, Rectangle frameBounds, int dockSide, boolean useSplitPane, int timerDelay, int totalSteps, int initialDelay) {
        // No hiding frame is set, and the hiding side 0 is then unused.
        this(manager, container, frame, frameBounds, dockSide, useSplitPane, timerDelay, totalSteps, initialDelay, null, null, 0);
    }

    /**
     * Creates an animator.
     *
     * @param manager       the DockingManager
     * @param container     the JRootPane, or JLayeredPane or any other type of Container where the autohide tab is
     *                      located.
     * @param frame         the DockableFrame to be hidden/shown.
     * @param frameBounds   the original bounds
     * @param dockSide      which side to inserts the frame
     * @param useSplitPane  whether use splitpane or not
     * @param initialDelay  the initial delay for the timer
     * @param hidingFrame   the DockableFrame to be hidden.
     * @param hidingBounds  the bounds of the DockableFrame to be hidden.
     * @param hidingSide    the side of the DockableFrame to be hidden.
     */
    public AutohideAnimator(DockingManager manager, Container container, DockableFrame frame, Rectangle frameBounds, int dockSide, boolean useSplitPane, int initialDelay,
                            DockableFrame hidingFrame, Rectangle hidingBounds, int hidingSide) {
        this(manager, container, frame, frameBounds, dockSide, useSplitPane, 5, 5, initialDelay, hidingFrame, hidingBounds, hidingSide);
    }

    /**
     * Creates an animator.
     *
     * @param manager       the DockingManager
     * @param container     the JRootPane, or JLayeredPane or any other type of Container where the autohide tab is
     *                      located.
     * @param frame         the DockableFrame to be hidden/shown.
     * @param frameBounds   the original bounds
     * @param dockSide      which side to inserts the frame
     * @param useSplitPane  whether use splitpane or not
     * @param timerDelay    the delay(in ms) used by the timer
     * @param totalSteps    the total steps
     * @param initialDelay  the initial delay for the timer
     * @param hidingFrame   the DockableFrame to be hidden.
     * @param hidingBounds  the bounds of the DockableFrame to be hidden.
     * @param hidingSide    the side of the DockableFrame to be hidden.
     */
    public AutohideAnimator(DockingManager manager, Container container, DockableFrame frame, Rectangle frameBounds, int dockSide, boolean useSplitPane, int timerDelay, int totalSteps, int initialDelay,
                            DockableFrame hidingFrame, Rectangle hidingBounds, int hidingSide) {
        _manager = manager;

        _container = container;

        // The frame is wrapped only with heavyweight support on and sliding autohide. An existing
        // wrapper stored in the client property is reused rather than a second one being created.
        if (manager.isHeavyweightComponentEnabled() && frame.isSlidingAutohide()) {
            Object object = frame.getClientProperty("HeavyweightWrapper");
            if (object instanceof HeavyweightWrapper) {
                _showingComponent = (HeavyweightWrapper) object;
            }
            else {
                _showingComponent = new HeavyweightWrapper(frame, true);
            }
        }
        else {
            _showingComponent = frame;
        }
        _frameBounds = frameBounds;

        _dockSide = dockSide;
        // With no hiding frame, _hidingComponent stays null and every tick goes straight to
        // showing.
        if (hidingFrame != null) {
            if (manager.isHeavyweightComponentEnabled() && hidingFrame.isSlidingAutohide()) {
                Object object = hidingFrame.getClientProperty("HeavyweightWrapper");
                if (object instanceof HeavyweightWrapper) {
                    _hidingComponent = (HeavyweightWrapper) object;
                }
                else {
                    _hidingComponent = new HeavyweightWrapper(hidingFrame, true);
                }
            }
            else {
                _hidingComponent = hidingFrame;
            }
        }
        else {
            _hidingComponent = hidingFrame;
        }

        _totalSteps = totalSteps;

        _useSplitPane = useSplitPane;
        _animationStep = 0;
        // This is a Swing timer, so actionPerformed and all bounds changes run on the event
        // dispatch thread.
        _timer = new Timer(timerDelay, this);
        _timer.setInitialDelay(initialDelay);
    }

    public void actionPerformed(ActionEvent e) {
        // A pending hiding component takes priority and is removed in a single tick. The timer is
        // not stopped, so later ticks go on to show _showingComponent.
        if (_hidingComponent != null) {
            DockableFrame dockableFrame = getDockableFrame(_hidingComponent);
            if (dockableFrame == null)
                return;

            try {
                // Autohide is set before the component is detached. A veto is ignored and removal
                // still goes ahead.
                dockableFrame.setAutohide(true);
            }
            catch (PropertyVetoException ex) {
                //ignore
            }
            if (_hidingComponent.getParent() != null) {
                _manager.setAutohideShowingFrame(null);
                Container myParent = _hidingComponent.getParent();
                if (_hidingComponent instanceof HeavyweightWrapper) {
                    ((HeavyweightWrapper) _hidingComponent).delegateRemove(myParent);
                }
                else {
                    myParent.remove(_hidingComponent);
                }
                myParent.repaint();
                // Revalidating and laying out the docked area lets the space left by the removed
                // frame be reused right away.
                _manager.getDockedFrameContainer().revalidate();
                _manager.getDockedFrameContainer().doLayout();
            }
            _currentBounds = null;
            _animationStep = 0;
            _hidingComponent = null;
            return;
        }
        else if (_showingComponent == null) {
            return;
        }

        {
            DockableFrame dockableFrame = getDockableFrame(_showingComponent);
            if (dockableFrame == null) {
                return;
            }

            // A frame that is no longer in autohide mode is shown only if it is already
            // autohide-showing. Otherwise the tick returns without stopping the timer.
            if (!dockableFrame.isAutohide()) {
                if (dockableFrame.isAutohideShowing()) {
                    showFrame(_showingComponent);
                }
                return;
            }

            showFrame(_showingComponent);
        }
    }

    private void showFrame(Component component) {
        DockableFrame dockableFrame = getDockableFrame(component);
        if (dockableFrame == null) {
            return;
        }

        if (dockableFrame.isSlidingAutohide()) {
            // The "animate" argument carries _useSplitPane. True grows the frame step by step, and
            // false shrinks it.
            slideFrame(component, _frameBounds, _dockSide, _useSplitPane);
        }
        else {
            hideFrame(component, _frameBounds, _dockSide, _useSplitPane);
        }
    }

    /**
     * Returns null for any component that is neither a DockableFrame nor a HeavyweightWrapper. The
     * cast assumes a wrapper always holds a DockableFrame.
     */
    private DockableFrame getDockableFrame(Component frame) {
        DockableFrame dockableFrame = null;
        if (frame instanceof DockableFrame) {
            dockableFrame = (DockableFrame) frame;
        }
        else if (frame instanceof HeavyweightWrapper) {
            dockableFrame = (DockableFrame) ((HeavyweightWrapper) frame).getComponent();
        }
        return dockableFrame;
    }

    private void slideFrame(Component component, Rectangle bounds, int side, boolean animate) {
        DockableFrame dockableFrame = getDockableFrame(component);
        if (dockableFrame == null) {
            return;
        }
        if (!dockableFrame.isVisible()) {
            dockableFrame.setVisible(true);
        }

        if (_currentBounds == null) {
            _currentBounds = new Rectangle(bounds);
        }
        // first step will see if we have to set contentPane as invisible
        if (_animationStep == 0 && _useSplitPane) {
            if (component instanceof HeavyweightWrapper)
                ((HeavyweightWrapper) component).delegateAdd(_container, JLayeredPane.MODAL_LAYER);
            else
                _container.add(component, JLayeredPane.MODAL_LAYER);
            if (_manager.isAutohideShowingContentHidden()) {
                dockableFrame.getContentPane().setVisible(false);
            }
        }
        else if (_animationStep == 0 && !_useSplitPane) {
            if (_manager.isAutohideShowingContentHidden())
                dockableFrame.getContentPane().setVisible(false);
        }

        if (animate) {
            _animationStep++;
            boolean leftToRight = dockableFrame.getComponentOrientation().isLeftToRight();

            switch (side) {
                case DockContext.DOCK_SIDE_NORTH:
                    // Height grows in proportion to the step. With 5 total steps and a height of
                    // 200 the ticks give 40, 80, 120, 160 and 200. Integer division rounds down,
                    // so a height of 203 gives 40 on the first tick.
                    _currentBounds.height = _animationStep * bounds.height / _totalSteps;
                    break;
                case DockContext.DOCK_SIDE_SOUTH:
                    _currentBounds.height = _animationStep * bounds.height / _totalSteps;
                    // Moving y by the growth keeps the bottom edge fixed. With y 100 and height
                    // 200, step 1 gives height 40 at y 260.
                    _currentBounds.y = bounds.y + bounds.height - _currentBounds.height;
                    break;
                case DockContext.DOCK_SIDE_EAST:
                    if (leftToRight) {
                        _currentBounds.width = _animationStep * bounds.width / _totalSteps;
                        // Moving x by the growth keeps the right edge fixed while the width grows.
                        _currentBounds.x = bounds.x + bounds.width - _currentBounds.width;
                    }
                    else {
                        _currentBounds.width = _animationStep * bounds.width / _totalSteps;
                    }
                    break;
                case DockContext.DOCK_SIDE_WEST:
                    if (leftToRight) {
                        _currentBounds.width = _animationStep * bounds.width / _totalSteps;
                    }
                    else {
                        _currentBounds.width = _animationStep * bounds.width / _totalSteps;
                        _currentBounds.x = bounds.x + bounds.width - _currentBounds.width;
                    }
                    break;
                default:
                    break;
            }
            component.setBounds(_currentBounds);
        }
        else {
            // The step advances by 5 per tick here. With the default 5 total steps one tick
            // reaches the end, and the size becomes (5 - 5) * h / 5 = 0. With 10 total steps it
            // takes two ticks, giving half the size and then 0.
            _animationStep += 5;  // FIXME: HARD-CODED
            switch (side) {
                case DockContext.DOCK_SIDE_NORTH:
                    _currentBounds.height = (_totalSteps - _animationStep) * bounds.height / _totalSteps;
                    break;
                case DockContext.DOCK_SIDE_SOUTH:
                    _currentBounds.height = (_totalSteps - _animationStep) * bounds.height / _totalSteps;
                    _currentBounds.y = bounds.y + bounds.height - _currentBounds.height;
                    break;
                case DockContext.DOCK_SIDE_EAST:
                    _currentBounds.width = (_totalSteps - _animationStep) * bounds.width / _totalSteps;
                    _currentBounds.x = bounds.x + bounds.width - _currentBounds.width;
                    break;
                case DockContext.DOCK_SIDE_WEST:
                    _currentBounds.width = (_totalSteps - _animationStep) * bounds.width / _totalSteps;
                    break;
                default:
                    break;
            }
            component.setBounds(_currentBounds);
            _container.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
            component.repaint();
        }
        // Once the last step is reached, state is reset so the next run starts from step 0 with
        // fresh bounds. The timer stops only when no hiding component is still queued.
        if (_animationStep >= _totalSteps) {
            if (_hidingComponent == null) {
                stop();
            }
            _currentBounds = null;
            _animationStep = 0;
            _hidingComponent = null;

            if (animate) {
                dockableFrame.getContext().setCurrentDockSide(side);
                if (_manager.isAutohideShowingContentHidden()) {
                    dockableFrame.getContentPane().setVisible(true);
                }
                // Setting the requested bounds leaves the frame exactly at its final position and
                // size. This holds even where only one dimension was animated.
                component.setBounds(bounds);

                try {
                    _manager.setAutohideShowingFrame(dockableFrame);
                    dockableFrame.setAutohideShowing(true);
                }
                catch (PropertyVetoException e) {
                    // ignore
                }
                // Activation happens only if the frame is not already active. Refocus happens only
                // once it is active.
                if (dockableFrame.b()) {
                    if (!dockableFrame.isActive()) {
                        dockableFrame.b(false);
                        _manager.activateFrame(dockableFrame.getKey());
                    }
                }
                if (!dockableFrame.isActive())
                    return;
                dockableFrame.refocusLastFocusedComponent();
                return;
            }

            // check focus
            boolean focusInside = false;
            // Focus is checked before the frame is removed, because isAncestorOf no longer finds
            // the focus owner after removal.
            Component focusOwner = PortingUtils.getCurrentFocusComponent(null);
            if (focusOwner != null) {
                focusInside = dockableFrame.isAncestorOf(focusOwner);
            }
            try {
                if (dockableFrame.isAutohideShowing()) {
                    _manager.setAutohideShowingFrame(null);
                    dockableFrame.setAutohide(true);
                }
            }
            catch (PropertyVetoException e) {
                //ignore
            }
            Container myParent = component.getParent();
            // The content pane is made visible again before removal so a later showing starts from
            // a visible pane.
            if (myParent != null) {
                if (_manager.isAutohideShowingContentHidden()) {
                    dockableFrame.getContentPane().setVisible(true);
                }
                if (component instanceof HeavyweightWrapper)
                    ((HeavyweightWrapper) component).delegateRemove(myParent);
                else
                    myParent.remove(component);
                myParent.repaint();
            }

            if (focusInside)
                _manager.getWorkspace().refocusLastFocusedComponent();
        }
    }

    private void hideFrame(Component component, Rectangle bounds, int side, boolean animate) {
        DockableFrame dockableFrame = getDockableFrame(component);
        if (dockableFrame == null) {
            return;
        }

        if (!dockableFrame.isVisible()) {
            dockableFrame.setVisible(true);
        }

        if (_currentBounds == null) {
            _currentBounds = new Rectangle(bounds);
        }

        if (_useSplitPane) {
            // The parent of _container must be a ContainerContainer when split panes are used, or
            // this cast throws. North and west put the frame first, and south and east append it.
            ContainerContainer container = (ContainerContainer) _container.getParent();
            switch (side) {
                case DockContext.DOCK_SIDE_NORTH:
                    container.setOrientation(JideSplitPane.VERTICAL_SPLIT);
                    container.insertPane(_showingComponent, "fix", 0);
                    break;
                case DockContext.DOCK_SIDE_SOUTH:
                    container.setOrientation(JideSplitPane.VERTICAL_SPLIT);
                    container.add(_showingComponent, "fix");
                    break;
                case DockContext.DOCK_SIDE_EAST:
                    container.setOrientation(JideSplitPane.HORIZONTAL_SPLIT);
                    container.add(_showingComponent, "fix");
                    break;
                case DockContext.DOCK_SIDE_WEST:
                    container.setOrientation(JideSplitPane.HORIZONTAL_SPLIT);
                    container.insertPane(_showingComponent, "fix", 0);
                    break;
                default:
                    break;
            }
        }

        // The frame appears in one tick, so there is no step counting here.
        if (_hidingComponent == null) {
            stop();
        }
        _hidingComponent = null;

        if (animate) {
            dockableFrame.getContext().setCurrentDockSide(side);
            dockableFrame.setBounds(bounds);
            dockableFrame.repaint();

            try {
                dockableFrame.setAutohideShowing(true);
            }
            catch (PropertyVetoException e1) {
                //ignore
            }
            _manager.setAutohideShowingFrame(dockableFrame);
            if (dockableFrame.b()) {
                if (!dockableFrame.isActive()) {
                    dockableFrame.b(false);
                    _manager.activateFrame(dockableFrame.getKey());
                }
            }
            if (!dockableFrame.isActive())
                return;
            dockableFrame.refocusLastFocusedComponent();
            return;
        }

        boolean isAutohide = false;
        try {
            isAutohide = dockableFrame.isAutohideShowing();
            if (isAutohide) {
                dockableFrame.setAutohide(true);
            }
        }
        catch (PropertyVetoException e) {
            // ignore
        }

        // In this branch the frame itself is removed from its parent, even when a wrapper was used
        // for showing.
        Container parent = dockableFrame.getParent();
        if (parent != null) {
            _manager.setAutohideShowingFrame(null);
            parent.remove(dockableFrame);
            _manager.getDockedFrameContainer().revalidate();
            _manager.getDockedFrameContainer().doLayout();
        }
    }

    public void start() {
        if (_timer == null) return;
        _timer.start();
    }

    public void stop() {
        if (_timer == null) return;
        _timer.stop();
    }

    /**
     * A frame that has finished showing is left in place. A partly shown one is removed and the
     * area it covered is repainted.
     */
    public void interrupt() {
        stop();
        DockableFrame dockableFrame = getDockableFrame(_showingComponent);
        if (dockableFrame == null) {
            return;
        }

        if (dockableFrame.isAutohideShowing()) {
            return;
        }

        if (_showingComponent instanceof HeavyweightWrapper) {
            ((HeavyweightWrapper) _showingComponent).delegateRemove(_container);
        }
        else {
            _container.remove(_showingComponent);
        }
        Rectangle bounds = _showingComponent.getBounds();
        _container.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
        // Clearing this makes later ticks return early without touching the container.
        _showingComponent = null;
    }

    public boolean isRunning() {
        if (_timer == null) return false;
        return _timer.isRunning();
    }

    public Component getShowingComponent() {
        return _showingComponent;
    }

    public Component getHidingComponent() {
        return _hidingComponent;
    }
}

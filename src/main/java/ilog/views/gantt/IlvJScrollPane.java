package ilog.views.gantt;

import ilog.views.gantt.event.VerticalScrollEvent;
import ilog.views.gantt.event.VerticalScrollListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <code>IlvJScrollPane</code> is a scroll pane (equivalent to
 * <code>javax.swing.JScrollPane</code>) whose state can be inspected and
 * manipulated using <code>IlvVerticalScrollable</code> methods.
 *
 * @see IlvVerticalScrollable
 */
public class IlvJScrollPane
    extends JScrollPane
    implements IlvVerticalScrollable {

    /**
     * Creates a scrollable pane.
     * @param view The component in the viewport of the scroll pane.
     * @param vsbPolicy A policy for vertical scrollbar display.
     * @param hsbPolicy A policy for horizontal scrollbar display.
     */
    public IlvJScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
        JViewport viewport = getViewport();
        // Cached values are taken before the listener is attached, so the first viewport change is
        // compared against the real initial state rather than zero.
        _maxVerticalPosition = computeMaxVerticalPosition();
        _verticalPosition = computeVerticalPosition();
        _verticalExtent = computeVerticalExtent();

        // Every viewport change (size, view size or position) arrives here; the cached fields are
        // updated only through this listener.
        viewport.addChangeListener(new StateListener());
    }

    /**
     * Creates a scrollable pane.
     * @param view The component in the viewport of the scroll pane.
     */
    public IlvJScrollPane(Component view) {
        this(view, VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    /**
     * Test whether this <code>JScrollPane</code> is opaque.
     * @return A true-value.
     */
    public boolean isOpaque() {
        // Always opaque, so Swing does not paint whatever lies behind the pane.
        return true;
    }

    /**
     * Returns the background color of the viewport.
     * This is the color used to fill the area not covered by the contained
     * component.
     * @return The background color of the viewport.
     * @see #setViewportBackground
     */
    public Color getViewportBackground() {
        return getViewport().getBackground();
    }

    /**
     * Sets the background color of the viewport.
     * @param bg The new background color.
     * @see #getViewportBackground
     */
    public void setViewportBackground (Color bg) {
        // Sets the pane's own background as well as the viewport's, so both report the same color.
        setBackground(bg);
        getViewport().setBackground(bg);
    }

    /**
     * Called from the JScrollPane constructor. The instance initializer makes the viewport opaque,
     * so it fills the area the view does not cover with its background.
     */
    protected JViewport createViewport() {
        return new JViewport()
            {
                {
                    setOpaque(true);
                }
            };
    }

    private int computeMaxVerticalPosition() {
        JViewport viewport = getViewport();
        // The maximum never drops below the visible height: a viewport 300 high showing a view 200
        // high gives 300.
        return Math.max(viewport.getHeight(), viewport.getViewSize().height);
    }

    /**
     * Gets the maximum value of this vertical scrollbar.
     * @return The maximum value of this scroll bar.
     */
    public int getMaxVerticalPosition() {
        return _maxVerticalPosition;
    }

    /**
     * Sets the maximum value of this vertical scrollbar.
     * This method does nothing for this implementation, since the maximum
     * value is computed by this object.
     * @param maximum The new maximum value of this scroll bar.
     */
    public void setMaxVerticalPosition(int maximum) {
        // Nothing to do, because the maximum value is managed by the underlying
        // position viewer.
    }

    private int computeVerticalPosition() {
        return getViewport().getViewPosition().y;
    }

    /**
     * Gets the value of this vertical scrollbar.
     * @return The current value of this scroll bar.
     */
    public int getVerticalPosition() {
        return _verticalPosition;
    }

    /**
     * Sets the value of this vertical scrollbar by moving the view position
     * of the viewport.
     * @param position The value of this scroll bar.
     * @see #getVerticalPosition()
     */
    public void setVerticalPosition(int position) {
        JViewport viewport = getViewport();
        Point p = viewport.getViewPosition();
        // Only the vertical coordinate changes; the horizontal scroll offset is kept. Listeners
        // hear of the move through the viewport's change event, not from this method.
        p.y = position;
        viewport.setViewPosition(p);
    }

    private int computeVerticalExtent() {
        // Clamped at zero so the extent is never negative.
        return Math.max(0, getViewport().getHeight());
    }

    /**
     * Gets the height of the vertical scrollbar.
     * @return The show height of the vertical scrollbar.
     */
    public int getVerticalExtent() {
        return _verticalExtent;
    }

    /**
     * Sets the height of the vertical scrollbar.
     * This method does nothing for this implementation, since the vertical
     * extent is computed by the viewport.
     * @param extent The show height of the vertical scrollbar.
     */
    public void setVerticalExtent(int extent) {
        // Nothing to do, because the extent is managed by the underlying
        // position viewer.
    }

    /**
     * Adds a listener who will be notified whenever the state of the
     * vertical scrollbar has changed.
     * @param l The VerticalScrollListener listener.
     */
    public void addVerticalScrollListener(VerticalScrollListener l) {
        listenerList.add(VerticalScrollListener.class, l);
    }

    /**
     * Removes a listener previously added.
     * @param l The VerticalScrollListener listener.
     */
    public void removeVerticalScrollListener(VerticalScrollListener l) {
        listenerList.remove(VerticalScrollListener.class, l);
    }

    /**
     * Notifies all VerticalScrollListeners that the maximum position of the
     * vertical scrollbar
     * has changed.
     */
    protected void fireMaxVerticalPositionChanged() {
        VerticalScrollEvent event = null;
        // The listener list holds pairs of class then listener, so the loop steps by two. The
        // event is built only when a matching listener exists, and that single event is shared by
        // all of them.
        Object[] listeners = listenerList.getListenerList();
        // process listeners last to first, notifying those
        // that are interested in this event
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i]==VerticalScrollListener.class) {
                if (event == null) {
                    event = new VerticalScrollEvent(this,
                                                    getMaxVerticalPosition());
                }
                ((VerticalScrollListener)
                          listeners[i+1]).maxVerticalPositionChanged(event);
            }
        }
    }

    /**
     * Notifies all VerticalScrollListeners that the vertical scrollbar has
     * been moved.
     */
    protected void fireVerticalPositionChanged() {
        VerticalScrollEvent event = null;
        Object[] listeners = listenerList.getListenerList();
        // process listeners last to first, notifying those
        // that are interested in this event
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i]==VerticalScrollListener.class) {
                if (event == null) {
                    event = new VerticalScrollEvent(this,
                                                    getVerticalPosition());
                }
                ((VerticalScrollListener) listeners[i+1]).
                        verticalPositionChanged(event);
            }
        }
    }

    /**
     * Notifies all VerticalScrollListeners that the vertical scrollbar extent
     * has changed.
     */
    protected void fireVerticalExtentChanged() {
        VerticalScrollEvent event = null;
        Object[] listeners = listenerList.getListenerList();
        // process listeners last to first, notifying those
        // that are interested in this event
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i]==VerticalScrollListener.class) {
                if (event == null) {
                    event =
                    new VerticalScrollEvent(this, getVerticalExtent());
                }
                ((VerticalScrollListener) listeners[i+1]).
                        verticalExtentChanged(event);
            }
        }
    }


    class StateListener implements ChangeListener {

        /**
         * Updates the state of the viewer and notifies any VerticalScrollListener.
         * @param changeEvent The change event.
         */
        public void stateChanged(ChangeEvent changeEvent) {
            int oldMaxV = _maxVerticalPosition;
            int newMaxV = computeMaxVerticalPosition();

            // Each change event updates and reports every value that differs: the maximum, then
            // the position, then the extent.
            if ( newMaxV != oldMaxV ) {
                _maxVerticalPosition = newMaxV;
                fireMaxVerticalPositionChanged();
            }

            int oldPos = _verticalPosition;
            int newPos = computeVerticalPosition();
            if ( newPos != oldPos ) {
                _verticalPosition = newPos;
                fireVerticalPositionChanged();
            }

            int oldExtent = _verticalExtent;
            int newExtent = computeVerticalExtent();
            if ( newExtent != oldExtent ) {
                _verticalExtent = newExtent;
                fireVerticalExtentChanged();
                return;
            }
        }

    }


    private int _maxVerticalPosition;
    private int _verticalPosition;
    private int _verticalExtent;

}

/*
 * Turns mouse input and the Escape key on a time scale into zooming and scrolling. setTimeScale
 * moves the listener and Escape binding between components, and InputAdapter drives a small state
 * machine over pressX, currentX and translating. A first click anchors pressX, mouse moves redraw
 * an XOR band up to the pointer, and a second click zooms the visible interval to that band.
 * Dragging after a press switches to translation, scrolling from a paint context copied at press
 * time, either live or on release. A double click zooms to one unit of the row under the pointer,
 * while Escape or a press with other buttons or modifiers cancels and resetState returns to idle.
 */
package ilog.views.gantt.scale;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeUtil;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

class IlvDefaultScaleMouseInteractor {

    /**
     * Bound with WHEN_IN_FOCUSED_WINDOW, so Escape cancels even when the time scale itself lacks
     * focus.
     */
    static private final KeyStroke escapeKey = KeyStroke.getKeyStroke(
            KeyEvent.VK_ESCAPE, 0);

    private IlvTimeScale timeScale;
    private InputAdapter listener;

    private boolean translating = false;
    /**
     * -1 means no anchor, so the interactor is idle; currentX other than -1 means a band from
     * pressX to currentX is being tracked.
     */
    private int pressX = -1;
    private int currentX = -1;
    private IlvTimeScale.PaintContext paintContext;
    /**
     * Holds the cursor from before the first override, so repeated showCursor calls do not replace
     * it with a temporary cursor.
     */
    private Cursor savedCursor = null;

    public IlvDefaultScaleMouseInteractor(IlvTimeScale timeScale) {
        listener = new InputAdapter();
        setTimeScale(timeScale);
    }

    public IlvTimeScale getTimeScale() {
        return timeScale;
    }

    /**
     * Detaches from the previous scale before attaching to the new one, so events are never
     * delivered twice; null only detaches.
     */
    public void setTimeScale(IlvTimeScale timeScale) {
        if (this.timeScale != null) {
            this.timeScale.removeMouseListener(listener);
            this.timeScale.removeMouseMotionListener(listener);
            this.timeScale.unregisterKeyboardAction(escapeKey);
        }
        this.timeScale = timeScale;
        if (this.timeScale != null) {
            this.timeScale.addMouseListener(listener);
            this.timeScale.addMouseMotionListener(listener);
            this.timeScale.registerKeyboardAction(listener, escapeKey,
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

    private void showCursor(Cursor cursor) {
        if (savedCursor == null) {
            savedCursor = timeScale.getCursor();
        }
        timeScale.setCursor(cursor);
    }

    private void restoreCursor() {
        if (savedCursor != null) {
            timeScale.setCursor(savedCursor);
            savedCursor = null;
        }
    }

    private void resetState() {
        translating = false;
        pressX = -1;
        currentX = -1;
        timeScale.selecting = false;
        restoreCursor();
    }

    private void cancelSelection() {
        // Drawing the band again in XOR restores the pixels it covered.
        if (!translating && currentX != -1) {
            xorSelection();
        }
        resetState();
    }

    /**
     * The visible interval runs from row.previousUnitTime to row.nextUnitTime around time, with
     * duration end minus start.
     */
    protected void integerZoom(IlvTimeScaleRow row, Date time) {
        Date start = row.previousUnitTime(time);
        Date end = row.nextUnitTime(time);
        timeScale.setVisibleInterval(start, IlvTimeUtil.subtract(end, start));
    }

    protected void zoom(Date from, Date to) {
        IlvDuration intervalDuration = IlvTimeUtil.subtract(to, from);
        timeScale.setVisibleInterval(from, intervalDuration);
    }

    /**
     * XOR of background and foreground makes a second identical call erase what the first drew.
     */
    final void xorSelection() {
        Graphics g = timeScale.getGraphics();
        g.setColor(timeScale.getBackground());
        g.setXORMode(timeScale.getForeground());
        drawSelection(g);
        g.dispose();
    }

    protected void drawSelection(Graphics g) {
        Insets insets = timeScale.getInsets();
        // Fills from the smaller x so the width stays non-negative; pressX 120 and currentX 80
        // give x 80 and width 40, with the height spanning between the insets.
        if (currentX >= pressX) {
            g.fillRect(pressX, timeScale.getY() + insets.top, currentX
                    - pressX, timeScale.getHeight() - insets.top
                    - insets.bottom);
        } else {
            g.fillRect(currentX, timeScale.getY() + insets.top, pressX
                    - currentX, timeScale.getHeight() - insets.top
                    - insets.bottom);
        }
    }

    class InputAdapter implements MouseListener, MouseMotionListener, ActionListener {

        @Override
        public void mouseClicked(MouseEvent me) {
        }

        @Override
        public void mouseEntered(MouseEvent me) {
        }

        @Override
        public void mouseExited(MouseEvent me) {
        }

        @Override
        public void mousePressed(MouseEvent me) {
            // Equality holds only when button 1 is the sole button and no modifier is held, so
            // right-clicks or shift-clicks cancel.
            if (me.getModifiersEx() != InputEvent.BUTTON1_DOWN_MASK) {
                cancelSelection();
                return;
            }
            timeScale.requestFocus();
            if (me.getClickCount() == 1) {
                // On the first click, the paint context is copied so that later scroll
                // computations use the geometry at press time, unaffected by setVisibleTime during
                // a drag.
                if (pressX == -1) {
                    pressX = me.getX();
                    paintContext = new IlvTimeScale.PaintContext(
                            getTimeScale().getPaintContext());
                    // When zoom is off, currentX stays -1, so mouseMoved draws no band.
                    if (timeScale.isZoomAllowed()) {
                        currentX = pressX;
                        timeScale.selecting = true;
                    }
                    showCursor(Cursor
                            .getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    // On the second click, the band is erased and the view zooms between the two
                    // positions in ascending time order; equal positions leave the interval
                    // unchanged.
                    xorSelection();
                    currentX = me.getX();
                    timeScale.selecting = false;
                    Date pressTime = timeScale.getTime(pressX);
                    Date currentTime = timeScale.getTime(currentX);
                    if (pressX < currentX) {
                        zoom(pressTime, currentTime);
                    } else if (pressX > currentX) {
                        zoom(currentTime, pressTime);
                    }
                    resetState();
                }
            } else if (me.getClickCount() == 2) {
                restoreCursor();
                // Uses the row under the pointer's y and the time at the anchor set by the first
                // click of the pair.
                IlvTimeScaleRow row = timeScale.getTimeScaleRow(me.getY());
                if (row != null && timeScale.isIntegerZoomAllowed()) {
                    integerZoom(row, timeScale.getTime(pressX));
                }
                resetState();
            }
        }

        @Override
        public void mouseReleased(MouseEvent me) {
            if (me.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            // Commits the scroll from press to release position; with non-opaque translation this
            // is the only scroll.
            if (translating) {
                Date newTime = paintContext.computeVisibleTimeScroll(pressX,
                        me.getX());
                timeScale.setVisibleTime(newTime);
                resetState();
            } else if (!timeScale.isZoomAllowed()) {
                resetState();
            } else if (pressX != -1) {
                showCursor(Cursor
                        .getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            }
        }

        @Override
        public void mouseDragged(MouseEvent me) {
            if (pressX == -1) {
                return;
            }
            timeScale.selecting = false;
            if (!translating && timeScale.isTranslationAllowed()) {
                translating = true;
            }
            // Opaque translation scrolls on every drag event, always measured from pressX, not
            // from the previous event.
            if (translating && timeScale.isOpaqueTranslation()) {
                Date newTime = paintContext.computeVisibleTimeScroll(pressX,
                        me.getX());
                timeScale.setVisibleTime(newTime);
            }
        }

        @Override
        public void mouseMoved(MouseEvent me) {
            // Erases the band at the old position, then draws it at the new one.
            if (currentX != -1) {
                xorSelection();
                currentX = me.getX();
                xorSelection();
            }
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            cancelSelection();
        }
    }
}

package ilog.views.gantt.graphic.interactor;

import ilog.views.IlvGraphicUtil;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvActivityFactory;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservationFactory;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvActivityLayout;
import ilog.views.gantt.graphic.IlvActivitySimpleLayout;
import ilog.views.gantt.graphic.IlvGanttRow;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.IlvTimeConverter;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.model.general.IlvGeneralReservation;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;

import javax.swing.SwingUtilities;

/**
 * An interactor that enables the user to create activities from a
 * rectangular graphic. The activities are
 * created in the model according to the graphic rectangle, which makes this
 * interactor easy to use. It is typically used temporarily from another
 * interactor.
 */
public class IlvMakeActivityInteractor extends IlvGanttSheetInteractor {

    /**
     * Drag state is transient and rebuilt by readObject, because deserialization would leave these
     * fields null or false.
     */
    private transient IlvPoint anchorPoint = new IlvPoint();
    private transient IlvRect ghostRect = new IlvRect();
    private transient boolean dragging = false;
    private float[] lineStyle;
    private transient IlvPoint[] ghostPoints;
    private Cursor cursor = new Cursor(Cursor.TEXT_CURSOR);
    /**
     * Non-null only while attached and only if attach replaced the view's cursor, so detach
     * restores exactly what it replaced.
     */
    private Cursor previousCursor = null;
    private boolean ghostMode = false;
    // Activity being created or resized during the current drag
    private transient IlvActivity activity;

    /**
     * Constructor.
     */
    public IlvMakeActivityInteractor() {
        initEvents();
    }

    private void initEvents() {
        enableEvents(AWTEvent.KEY_EVENT_MASK
                | AWTEvent.MOUSE_EVENT_MASK
                | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    /**
     * Notification upon attachment of the interactor.
     * Adjusts the pointer cursor.
     * When you override this method, you should call the parent method first.
     *
     * @param view The manager view attached to.
     */
    protected void attach(IlvManagerView view) {
        super.attach(view);
        // The view cursor is swapped only when it differs. A null cursor makes getCursor return
        // the view's own cursor, so nothing is swapped.
        if (!getCursor().equals(view.getCursor())) {
            previousCursor = view.getCursor();
            view.setCursor(getCursor());
        }
    }

    /**
     * Notification upon detachment of the interactor.
     * Restores the pointer cursor that was replaced when attaching, if any.
     * When you override this method, you should call the parent method first.
     */
    protected void detach() {
        // A zero-size ghost draws nothing, because drawGhost needs a positive width and height.
        ghostRect.width = 0;
        ghostRect.height = 0;
        if (previousCursor != null) {
            getManagerView().setCursor(previousCursor);
            previousCursor = null;
        }
        super.detach();
    }

    /**
     * Returns the cursor used when this interactor is active.
     *
     * @return The cursor used when this interactor is active.
     * @see #setCursor
     */
    public Cursor getCursor() {
        // A null cursor means keep whatever the view shows.
        if (cursor == null) {
            if (getManagerView() != null)
                return getManagerView().getCursor();
            else
                return Cursor.getDefaultCursor();
        }
        return cursor;
    }

    /**
     * Sets the cursor used when this interactor is active.
     *
     * @param cursor The cursor used when this interactor is active.
     * @see #getCursor
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Sets the line style applied to the ghost rectangle. If it is present,
     * the rectangle is drawn as a polyline instead of a rectangle, and this
     * polyline can be stylized by <code>lineStyle</code>.
     *
     * @param lineStyle An array of floats: the first value is the length of a
     * solid line, the second the length of a transparent gap, etc.
     * @see #getLineStyle
     * @see IlvGraphicUtil#DrawPolyline
     */
    public void setLineStyle(float[] lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * Returns the line style applied to the ghost rectangle. If it is present,
     * the rectangle is drawn as a polyline instead of a rectangle, and this
     * polyline can be stylized by <code>lineStyle</code>.
     *
     * @return An array of floats: the first value is the length of a solid
     * line, the second the length of a transparent gap, etc.
     * @see #setLineStyle
     * @see IlvGraphicUtil#DrawPolyline
     */
    public float[] getLineStyle() {
        return lineStyle;
    }

    /**
     * Returns whether this interactor works in ghost mode.
     * In ghost mode, a ghost rectangle is drawn and its borders are moved as
     * you move the mouse, and the activity is only created when the mouse
     * is released.
     *
     * @return <code>true</code> if this interactor is in ghost mode;
     * <code>false</code> otherwise.
     * @see #setGhostMode(boolean)
     */
    public boolean isGhostMode() {
        return ghostMode;
    }

    /**
     * Specifies whether this interactor works in ghost mode.
     * In ghost mode, a ghost rectangle is drawn and its borders are moved as
     * you move the mouse, and the activity is only created when the mouse
     * is released.
     *
     * @param ghostMode <code>true</code> if you want to set ghost mode to
     * <code>true</code>; <code>false</code> else.
     * @see #isGhostMode
     */
    public void setGhostMode(boolean ghostMode) {
        this.ghostMode = ghostMode;
    }

    protected void processKeyEvent(KeyEvent evt) {
        super.processKeyEvent(evt);
        if (evt.getID() == KeyEvent.KEY_PRESSED
                && evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            abort();
        }
    }
    
    /**
     * Aborts this interactor execution.
     */
    public void abort() {
        // Redraws the ghost at its last rectangle to remove it, as updateDrag does before changing
        // it.
        if (dragging) {
            drawGhost();
            dragging = false;
        }
        if (activity != null) {
            IlvGanttModel model = getGanttModel();
            // An activity that the drag made the root is removed by clearing the root.
            if (model.getRootActivity() == activity)
                model.setRootActivity(null);
            else
                model.removeActivity(activity);
            activity = null;
        }
        getManagerView().popInteractor();
    }

    protected void processMouseEvent(MouseEvent evt) {
        switch (evt.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            // The exact comparison means only a lone left-button press starts a drag. A right
            // click, or any press with Shift or Ctrl held, aborts.
            if (evt.getModifiersEx() != MouseEvent.BUTTON1_DOWN_MASK) {
                abort();
            } else {
            	// A second press during a drag is ignored, so the anchor stays fixed.
            	if (!dragging)
            		startDrag(evt);
            }
            break;
        case MouseEvent.MOUSE_RELEASED:
            // Only the left button ends the drag. Other releases are passed on unchanged.
            if (dragging && evt.getButton() == MouseEvent.BUTTON1)
                finishDrag(evt);
            break;
        default:
        }
        super.processMouseEvent(evt);
    }

    protected void processMouseMotionEvent(MouseEvent evt) {
        if (evt.getID() == MouseEvent.MOUSE_DRAGGED)
            if (dragging)
                updateDrag(evt);
        super.processMouseMotionEvent(evt);
    }

    /**
     * The anchor is kept in manager coordinates, not view pixels, and is snapped to the row under
     * the pointer.
     */
    private void startDrag(MouseEvent evt) {
        dragging = true;
        IlvTransformer t = getTransformer();
        anchorPoint.move(evt.getX(), evt.getY());
        if (t != null)
            t.inverse(anchorPoint);
        ghostRect.reshape(anchorPoint.x, anchorPoint.y, 0, 0);

        adjustToRow(ghostRect);

        // The anchor takes the snapped row top, so every later reshape stays inside that row.
        anchorPoint.x = ghostRect.x;
        anchorPoint.y = ghostRect.y;
    }

    private void finishDrag(MouseEvent evt) {
        dragging = false;
        drawGhost();
        // The rectangle is copied before the ghost is zeroed, so the activity still gets the final
        // size while later redraws draw nothing.
        IlvRect activityRect = new IlvRect(ghostRect);
        ghostRect.height = 0;
        ghostRect.width = 0;
        createOrUpdateActivity(evt, activityRect);
        getManagerView().popInteractor();
    }

    /**
     * Erases the old ghost, rebuilds the rectangle from the anchor and draws it again. Dragging
     * left works: with the anchor at x=100 and the pointer at x=60, the rectangle is x=60, width
     * 40.
     */
    private void updateDrag(MouseEvent evt) {
        drawGhost();
        IlvTransformer t = getTransformer();
        IlvPoint p = new IlvPoint(evt.getX(), evt.getY());
        // ensureVisible receives the pointer in view coordinates, before the inverse transform.
        ensureVisible(p);
        ghostRect.reshape(anchorPoint.x, anchorPoint.y, 0, ghostRect.height);
        if(t != null)
        	t.inverse(p);
        ghostRect.add(p.x, anchorPoint.y);
        // Outside ghost mode the model is changed on every drag event. The first call creates the
        // activity and later calls only move its interval.
        if (!isGhostMode())
            createOrUpdateActivity(evt, ghostRect);
        drawGhost();
    }

    /**
     * Finds the row by converting rect.y to view coordinates. If no row is there, rect is left as
     * is with zero height, so no ghost is drawn. Row top 40, height 30 and margins 2 and 3 give
     * y=42 and height 25.
     */
    private void adjustToRow(IlvRect rect) {
        IlvGanttSheet ganttSheet = getGanttSheet();
        IlvPoint rowPoint = new IlvPoint(0, rect.y);
        ganttSheet.getTransformer().apply(rowPoint);
        IlvGanttRow rowGraphic = ganttSheet
                .ganttRowFromPosition((int) rowPoint.y);
        if (rowGraphic == null)
            return;
        float topMargin = 0;
        IlvActivityLayout rowLayout = rowGraphic.getActivityLayout();
        if (rowLayout instanceof IlvActivitySimpleLayout) {
            topMargin = ((IlvActivitySimpleLayout) rowLayout).getTopMargin();
        }
        rect.y = rowGraphic.getTop() + topMargin;
        rect.height = rowGraphic.getHeight();
        if (rowLayout instanceof IlvActivitySimpleLayout) {
            IlvActivitySimpleLayout layout = (IlvActivitySimpleLayout) rowLayout;
            rect.height = rect.height - layout.getTopMargin()
                    - layout.getBottomMargin();
        }
    }

    protected void drawGhost(Graphics g) {
        if (!isGhostMode())
            return;
        // Works on a copy converted to view coordinates, so the stored rectangle stays in manager
        // coordinates.
        IlvRect ghostRect = new IlvRect(this.ghostRect);
        IlvTransformer t = getTransformer();
        if (t != null)
            t.apply(ghostRect);
        if (ghostRect.width > 0 && ghostRect.height > 0) {
            if (lineStyle == null) {
                g.drawRect((int) Math
                        .floor(ghostRect.x), (int) Math
                        .floor(ghostRect.y), (int) Math
                        .floor(ghostRect.width), (int) Math
                        .floor(ghostRect.height));
            } else {
                // Five points close the outline back at the first corner. They are allocated once
                // and reused.
                if (ghostPoints == null) {
                    ghostPoints = new IlvPoint[5];
                    for (int i = 0; i < 5; i++)
                        ghostPoints[i] = new IlvPoint();
                }
                ghostPoints[0].move(ghostRect.x, ghostRect.y);
                ghostPoints[1].move(ghostRect.x + ghostRect.width, ghostRect.y);
                ghostPoints[2].move(ghostRect.x + ghostRect.width,
                        ghostRect.y + ghostRect.height);
                ghostPoints[3].move(ghostRect.x, ghostRect.y + ghostRect.height);
                ghostPoints[4].move(ghostRect.x, ghostRect.y);
                IlvGraphicUtil.DrawPolyline(g, ghostPoints, 5, 1.0f,
                        1, 0,
                        lineStyle, null);
            }
        }
    }

    /**
     * rect.y picks the row, and the left and right edges become the begin and end dates. Nothing
     * happens when no row is at that height.
     */
    private void createOrUpdateActivity(InputEvent inputEvent, IlvRect abs) {
        IlvGanttSheet ganttSheet = getGanttSheet();
        IlvPoint rowPoint = new IlvPoint(0, abs.y);
        ganttSheet.getTransformer().apply(rowPoint);
        IlvGanttRow rowGraphic = ganttSheet
                .ganttRowFromPosition((int) rowPoint.y);
        if (rowGraphic == null)
            return;
        IlvHierarchyNode node = (IlvHierarchyNode) rowGraphic.getIdentifier();
        IlvTimeConverter converter = ganttSheet.getTimeConverter();
        Date begin = converter.getTime(abs.x);
        Date end = converter.getTime(abs.x + abs.width);
        IlvTimeInterval interval = new IlvTimeInterval(begin, end);
        if (activity == null) {
            activity = activityFactory().createActivity(interval);
            IlvGanttModel model = getGanttModel();
            IlvActivity root = model.getRootActivity();
            // On a resource row the activity becomes the root, or the last child of the root, and
            // is tied to the resource by a reservation.
            if (node instanceof IlvResource) {
                if (root == null)
                    model.setRootActivity(activity);
                else
                    model.addActivity(activity, root, getGanttModel()
                            .getChildCount(root));

                IlvResource resource = (IlvResource) node;
                model.addReservation(reservationFactory().createReservation(
                    resource, activity));
            }
            else {
                // On an activity row the new activity takes that activity's index under the same
                // parent. A row with no parent puts it first under the root.
                IlvActivity parent = model.getParentActivity((IlvActivity)node);
                int position = 0;
                if(parent != null) {
                    position = model.getParentIndex(node);
                }
                else
                    parent = root;
                model.addActivity(activity, parent, position);
            }
        } else
            activity.setTimeInterval(interval);

        // Select the activity graphic once the mouse is released
        if (inputEvent.getID() == MouseEvent.MOUSE_RELEASED && activity != null) {
            // Selection runs on a later event-queue pass, and ActivitySelector skips it if no
            // graphic exists by then. Clearing activity makes the next drag create a new one.
            SwingUtilities.invokeLater(new ActivitySelector(ganttSheet,
                    activity));
            activity = null;
        }
    }

    /**
     * Without a Gantt sheet the general model factories are used.
     */
    private IlvActivityFactory activityFactory() {
        IlvGanttSheet ganttSheet = getGanttSheet();
        if (ganttSheet != null)
            return ganttSheet.getActivityFactory();
        else
            return new IlvGeneralActivity.Factory();
    }

    private IlvReservationFactory reservationFactory() {
        IlvGanttSheet ganttSheet = getGanttSheet();
        if (ganttSheet != null)
            return ganttSheet.getReservationFactory();
        else
            return new IlvGeneralReservation.Factory();
    }

    /**
     * Restores the transient drag state that default deserialization leaves unset.
     */
    private void readObject(ObjectInputStream s) throws IOException,
    ClassNotFoundException {
        s.defaultReadObject();
        anchorPoint = new IlvPoint();
        ghostRect = new IlvRect();
        dragging = false;
    }

    /**
     * Queues a runnable that selects the activity given in the constructor.
     */
    private static class ActivitySelector implements Runnable {

        private IlvGanttSheet sheet;
        private IlvActivity activity;

        /**
         * Constructor.
         *
         * @param sheet The Gantt chart containing the activity to select.
         * @param activity The activity to select.
         */
        public ActivitySelector(IlvGanttSheet sheet, IlvActivity activity) {
            this.sheet = sheet;
            this.activity = activity;
        }

        public void run() {
            // A null graphic means the activity is not shown, and selection is skipped.
            IlvActivityGraphic g = sheet.getActivityGraphic(activity);
            if (g != null)
                sheet.getManager().setSelected(g, true, true);
        }
    }

}

package ilog.views.gantt.graphic.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.IlvReservationGraphic;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.util.swing.IlvEventUtil;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * This class extends default {@link ilog.views.interactor.IlvSelectInteractor}
 * and provides a way to move activities and duplicate them when using
 * this interactor.
 */
public class IlvGanttSelectInteractor
    extends IlvSelectInteractor
{
    /**
     * Indicates that both a horizontal and a vertical move will be allowed.
     */
    public static final int BOTH = 0;
    
    /**
     * Indicates that only horizontal moves will be allowed.
     */
    public static final int HORIZONTAL = 1;
    
    /**
     * Indicates that only vertical moves will be allowed.
     */
    public static final int VERTICAL = 2;
    
    /**
     * Indicates that the move will only be horizontal if the
     * dragging is more horizontal than vertical. Conversely, the
     * move will only be vertical if the dragging is more vertical
     * than horizontal.
     */
    public static final int AUTO_DETECT = 3;
    
    /**
     * All extended modifiers except button 1. Used to compare the keys held down while ignoring
     * that the first button is pressed.
     */
    private static final int MODIFIER_MASK = ~InputEvent.BUTTON1_DOWN_MASK;

    private int reservationDuplicationModifier;
    private int reservationDuplicationModifierEx;
    private boolean duplicationAllowed = true;
    /**
     * Transient: after deserialization the field is 0, which is BOTH.
     */
    private transient int movementAxis = BOTH;

    /**
     * Constructor.
     * Builds a Gantt-specific select interactor. As opposed to
     * default {@link IlvSelectInteractor} implementation, this
     * select interactor allows to move objects with the mouse
     * as well as duplicate them.
     */
    public IlvGanttSelectInteractor()
    {
        // by default, Alt-drag to copy
        this.setReservationDuplicationModifier(InputEvent.ALT_DOWN_MASK);

        // we don't want to show a timer with the current time.
        this.setScrollTiming(0);
        // We do not want to limit the scroll distance, so, it's not 
        // neccesary to press the mouse to activate auto-scrolling.
        this.setMaximumScrollDistance(-1);
    }
    
    /** @see ilog.views.IlvManagerViewInteractor#attach */
    @Override
	protected void attach(IlvManagerView sheet)
    {
        // The cast makes attach fail with ClassCastException unless the view is an IlvGanttSheet.
        super.attach(sheet);
        
        ((IlvGanttSheet)sheet).getGanttConfiguration();
    }

    /**
     * Return the axis along which objects can be moved or duplicated.
     * By default, the result is {@link #BOTH}.
     * @return {@link #HORIZONTAL}, {@link #VERTICAL}, {@link #BOTH}
     * or {@link #AUTO_DETECT}.
     * @see #setMovementAxis
     */
    public int getMovementAxis()
    {
        return movementAxis;
    }

    /**
     * Specify the axis along which objects can be moved or duplicated.
     * Use this parameter to control whether the user can drag and drop
     * objects along the vertical, horizontal, or both axes.
     * By default, dragging is allowed along both axes.
     * @param axis {@link #HORIZONTAL}, {@link #VERTICAL}, {@link #BOTH}
     * or {@link #AUTO_DETECT}.
     * @see #getMovementAxis
     * @see #setMovementDetectionEnabled
     * @see #isMovementDetectionEnabled
     */
    public void setMovementAxis(int axis)
    {
        // Accepts only 0 through 3, the values of the four constants above.
        if(axis<0 || axis >3)
            throw new IllegalArgumentException(
                "axis must be HORIZONTAL, VERTICAL, BOTH, or AUTO_DETECT");
        movementAxis=axis;
    }

    /**
     * Check whether the interactor automatically detects the allowed
     * drag direction (horizontal or vertical).
     * @return <code>true</code> if the movement/duplication direction
     *    is determined by the way dragging starts.
     * @see #setMovementDetectionEnabled
     */
    public boolean isMovementDetectionEnabled()
    {
        // Detection is not a separate flag; it is simply the AUTO_DETECT axis.
        return getMovementAxis() == AUTO_DETECT;
    }

    /**
     * Enable or disable automatic detection of drag direction.
     * The default value is false.
     * @param b if true, the move/duplication direction is determined by the direction of dragging.
     * If false, {@link #getMovementAxis} determines the allowed drag and drop axis.
     * @see #isMovementDetectionEnabled
     * @see #setMovementAxis
     */
    public void setMovementDetectionEnabled(boolean b)
    {
        // Disabling resets the axis to BOTH, which discards any HORIZONTAL or VERTICAL setting
        // made earlier.
        setMovementAxis(b?AUTO_DETECT:BOTH);
    }

    /**
     * Returns the duplication modifier mask.
     *
     * @see #setReservationDuplicationModifier
     * @return The duplication modifier mask.
     */
    public int getReservationDuplicationModifier()
    {
        return this.reservationDuplicationModifier;
    }

    /**
     * Gets the reservation duplication modifier mask converted to the
     * extended modifiers defined in {@link java.awt.event.InputEvent},
     * without the {@link java.awt.event.InputEvent#BUTTON1_DOWN_MASK} flag.
     * The method getModifiersEx returns the button1, button2, ...
     * information, preventing the use of classic int-valued mask.
     * This function differs from {@link #getReservationDuplicationModifier}
     * because this method applies such a mask.
     *
     * @see #setReservationDuplicationModifier
     * @see #getReservationDuplicationModifier
     */
    public final int getReservationDuplicationModifierEx()
    {
        return this.reservationDuplicationModifierEx;
    }

    /**
     * Sets the duplication modifier mask.
     * The default value is InputEvent.ALT_DOWN_MASK.
     *
     * <p>Valid modifiers are defined in {@link java.awt.event.InputEvent}:<ul>
     *  <li><code>InputEvent.SHIFT_MASK</code>,</li>
     *  <li><code>InputEvent.BUTTON1_MASK</code>,</li>
     *  <li><code>InputEvent.BUTTON2_MASK</code>,</li>
     *  <li><code>InputEvent.BUTTON3_MASK</code>,</li>
     *  <li><code>InputEvent.META_MASK</code>,</li>
     *  <li><code>InputEvent.ALT_MASK</code>,</li>
     *  <li><code>InputEvent.ALT_GRAPH_MASK</code>,</li>
     *  <li><code>InputEvent.CTRL_MASK</code>.</li>
     * </ul>
     * For drag and drop duplication to work, the duplication modifiers
     * must not be mixed with the modifier that starts a selection rollback.
     * Those default modifiers also depend on the Look&Feel.
     *
     * @param mask The modifier used for duplication.
     *
     * @see #getReservationDuplicationModifier
     * @see #setMovementAxis
     */
    public void setReservationDuplicationModifier(int mask)
    {
        this.reservationDuplicationModifier = mask;
        // The mask is converted to extended form once here, with button 1 removed, so the
        // per-event test compares key state only. If the converted mask is ALT_DOWN_MASK, Alt
        // alone matches, but Alt plus Shift does not.
        this.reservationDuplicationModifierEx =
            IlvEventUtil.convertModifiersMask(mask) & ~InputEvent.BUTTON1_DOWN_MASK;
    }

    /**
     * Is duplication enabled?
     * By default, drag and drop duplication is allowed. If false, only
     * normal drag and drop movement is allowed.
     *
     * @see #setDuplicationAllowed
     * @return If the duplication is allowed.
     */
    public boolean isDuplicationAllowed()
    {
        return this.duplicationAllowed;
    }

    /**
     * Enables/Disables duplication.
     * By default, drag and drop duplication is allowed. By setting the
     * parameter to false, the normal drag and drop movement will be allowed.
     *
     * @param enable Enable or not the duplication.
     * @see #isDuplicationAllowed
     */
    public void setDuplicationAllowed(boolean enable)
    {
        this.duplicationAllowed = enable;
    }

    /**
     * Tests whether the first mouse button is pressed with the duplication
     * modifiers, ignoring the {@link java.awt.event.InputEvent#BUTTON1_DOWN_MASK}
     * flag.
     * @param evt the Mouse event.
     */
    protected boolean isReservationDuplicationModifierDown(MouseEvent evt)
    {
        // This is an equality test, not a subset test: the held modifiers must match the mask
        // exactly, apart from button 1. A zero mask therefore matches a plain button-1 press with
        // no keys held.
        return (evt.getButton() == MouseEvent.BUTTON1) && 
            ((evt.getModifiersEx() & MODIFIER_MASK)
             == this.reservationDuplicationModifierEx);
    }

    /** Create a new interactor used to move an activity */
    protected IlvManagerViewInteractor getMoveSelectionInteractor()
    {
        // A new interactor is created on every call, so no drag state carries over between moves.
        return new IlvActivityGraphicMoveInteractor(this);
    }

    /**
     * @see ilog.views.IlvManagerViewInteractor#mouseDown
     */
    @Override
	protected boolean mouseDown(MouseEvent evt)
    {
        // Duplication is checked before the normal selection behavior. If any condition fails, the
        // event falls through to the superclass.
        if (this.isDuplicationAllowed() &&
            isReservationDuplicationModifierDown(evt)) {
            IlvPoint p = new IlvPoint(evt.getX(), evt.getY());
            IlvGraphic g = getManager().getObject(p, getManagerView(), true);
            // Only selectable reservation graphics start a duplication. Any other hit, or no hit
            // at all, falls back to normal selection.
            if (g instanceof IlvReservationGraphic &&
                getManager().isSelectable(g)) {
                // selected first the object with outline rollback
                this.selectObject(g);

                // then, start the duplication
                IlvManagerViewInteractor duplicate = 
                    new IlvActivityGraphicDuplicateInteractor(this);

                // set allow ensure visible property
                duplicate.allowEnsureVisible(this.allowEnsureVisible());

                // create a fake event that will be used by the duplicate
                // interactor to return to duplicate interact
                MouseEvent duplicateEvent 
                    = new MouseEvent(evt.getComponent(),
                                     evt.getID(), evt.getWhen(),
                                     InputEvent.BUTTON1_DOWN_MASK,
                                     evt.getX(), evt.getY(),
                                     evt.getClickCount(),
                                     evt.isPopupTrigger(),
                                     MouseEvent.BUTTON1);
                // The synthetic event carries only BUTTON1_DOWN_MASK as its modifiers. The pushed
                // interactor therefore sees a plain button-1 press, at the same position and time,
                // without the duplication keys.
                getManagerView().pushInteractor(duplicate, duplicateEvent);
                // The press is consumed here, and the superclass never sees it.
                return true;
            }
        }

        return super.mouseDown(evt);
    }

    /**
     * @see ilog.views.IlvManagerViewInteractor#dispatchToSelection
     */
    @Override
	protected boolean dispatchToSelection(AWTEvent evt)
    {
        boolean ret = super.dispatchToSelection(evt);
        // The cursor is reset only for mouse moves that the selection did not handle.
        if (!ret &&
            evt.getID() == MouseEvent.MOUSE_MOVED) {
            // Sometime the waitCursor is kept at the end
            // of the drag n drop, that can be corrected like that.
            getManagerView().setCursor(Cursor.getDefaultCursor());
        }

        return ret;
    }
}

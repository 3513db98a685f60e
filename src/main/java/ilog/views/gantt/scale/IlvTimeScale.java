package ilog.views.gantt.scale;

import com.ibm.icu.util.ULocale;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollSupport;
import ilog.views.gantt.IlvTimeScrollable;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.graphic.IlvLinearTimeConverter;
import ilog.views.gantt.graphic.IlvTimeConverter;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.time.IlvCalendarFactory;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.OverlayLayout;

/**
 * This class is the root of all time scale components. 
 * <p>
 * The time scale components display a time line with different time units.
 * This class handles the location of the dates and can be zoomed and
 * translated along the time line through its internal {@link TimeScrollSupport}.
 * <br>
 * The component is divided into several {@link IlvTimeScaleRow rows}. The rows
 * define the type label and appearance of the time units. The displayed
 * time units can be days, months or years.
 * <p>
 * Multiple time units can be drawn at the same time with different rows.
 */
public class IlvTimeScale extends JComponent implements IlvTimeScrollable {

	private TimeScrollSupport timeScrollSupport; // Translation and zooming support along the time line
    private PaintContext paintContext;
    private ULocale calendarLocale;
    private TimeZone timeZone;
    private Calendar calendar;    //calendar kept in sync
    private Calendar dateCalendar;//internal only
    private ArrayList<IlvTimeScaleRow> rows = new ArrayList<IlvTimeScaleRow>();
    private IlvDefaultScaleMouseInteractor mouseInteractor = null;
    boolean selectionVisible = false;
    private boolean integerZoomAllowed = true;
    private boolean zoomAllowed = true;
    private boolean translationAllowed = true;
    private boolean opaqueTranslation = true;
    private IlvTimeScaleVisibilityPolicy visibilityPolicy;
    transient boolean rowsChangeSuppressed = false;
    private transient boolean visibilityAdjusted = false;
    private transient boolean adjustingVisibility = false;
    private transient boolean revalidateRequested = false;

    public IlvTimeScale() {
        this(null);
    }

    /**
     * setULocale runs before the scroll support exists, so it must only touch the locale and
     * calendars. The layout and calendar are set up before updateUI installs the table-header
     * look.
     */
    public IlvTimeScale(IlvTimeScaleVisibilityPolicy visibilityPolicy) {
        setULocale(IlvLocaleUtil.getCurrentULocale());
        timeScrollSupport = new TimeScrollSupport(this);
        setLayout(new OverlayLayout(this));
        computeCalendar();
        mouseInteractor = new IlvDefaultScaleMouseInteractor(this);
        this.visibilityPolicy = visibilityPolicy;
        updateUI();
    }

    /**
     * Returns a PaintContext containing the current Time Line settings of this {@link IlvTimeScale}.
     * The PaintContext can be used to access the scale during the painting phase if the control is
     * currently painting an object. This is not to be used otherwise.
     */
    public PaintContext getPaintContext() {
        // A single live context is created lazily and shares this scale's scroll support, so it
        // always reflects the current time line.
        if (paintContext == null) {
            paintContext = new ImmutablePaintContext(this);
        }
        return paintContext;
    }

    /**
     * Creates a PaintContext that contains the current Time Line settings of this {@link IlvTimeScale}
     * and adjusts the start time and duration to use the passed in parameters.
     * The PaintContext is solely used to query the Timeline settings yet can be modified without
     * affecting the Main Time Line settings. Its usage is in fact the same as the one of the
     * ViewPort for trees and tables.
     *
     * @param startTime The lowest date that is visible on this {@link IlvTimeScale}.
     * @param duration The duration of the date range.
     * @param bounds The position of this {@link IlvTimeScale} used to calculate the maxXLocation.
     *               This is relevant when calculating the size of the units such as days or weeks.
     */
    public PaintContext createPaintContext(Date startTime, IlvDuration duration, Rectangle bounds) {
        // The created context has its own scroll support, so changing its interval does not move
        // this scale.
        return new PaintContext(this, startTime, duration, bounds.x, bounds.width);
    }

    /**
     * @see javax.swing.JComponent#updateUI()
     */
    public void updateUI() {
        super.updateUI();
        LookAndFeel.installColorsAndFont(this,
                    "TableHeader.background", //NOI18N
                    "TableHeader.foreground", //NOI18N
                    "TableHeader.font"        //NOI18N
            );
    }

    /**
     * A row is attached only if it is not already in the list, which keeps duplicates out. The
     * boolean result tells the caller whether to insert it.
     */
    private boolean attachRow(IlvTimeScaleRow row) {
        if(!this.rows.contains(row)) {
            row.a(this);
            //Will automatically paint
            if(!(row instanceof FakeInvisibleRow)) { //ignore fake Invisible rows
                row.setVisible(true);
            }
            return true;
        }
        return false;
    }

    private boolean detachRow(IlvTimeScaleRow row) {
        // Only rows currently in the list are detached. A row that is not in the list yields false
        // and is left untouched.
        if(this.rows.contains(row)) {
            //	detach from scale panel
            row.a(null);
            row.setVisible(false);
            return true;
        }
        return false;
    }

    /**
     * Only a basic policy is told about row changes. This is skipped while rowsChangeSuppressed is
     * set, which lets batch edits avoid repeated notifications.
     */
    private void notifyRowsChanged() {
        if (visibilityPolicy instanceof IlvBasicTimeScaleVisibilityPolicy && !rowsChangeSuppressed) {
            ((IlvBasicTimeScaleVisibilityPolicy) visibilityPolicy).rowsChanged(this);
        }
    }

    /**
     * Unlike removeRow, adding a row never notifies the visibility policy.
     */
    public void addRow(IlvTimeScaleRow row) {
        if (attachRow(row)) {
            rows.add(row);
        }
    }

    public void removeRow(IlvTimeScaleRow row) {
        if (detachRow(row)) {
            rows.remove(row);
            notifyRowsChanged();
        }
    }

    public IlvTimeScaleRow getRow(int index) {
        return (IlvTimeScaleRow) rows.get(index);
    }

    /**
     * Setting past the end pads the list with invisible placeholder rows, so index stays a valid
     * position. Example: with 2 rows, setRow(4, r) adds placeholders at 2, 3 and 4, and then
     * replaces index 4.
     */
    public void setRow(int index, IlvTimeScaleRow newRow) {
        if (index >= getTotalRowSize()) {
            for (int i = getTotalRowSize(); i <= index; i++) {
                addRow(new FakeInvisibleRow());
            }
        }
        IlvTimeScaleRow existingRow = getRow(index);
        // The old row is detached before the new one is attached. If newRow is the same object as
        // the old row, detachRow hides it and attachRow sees it still listed and does not re-show
        // it.
        boolean detached = detachRow(existingRow);
        // When newRow is already present at another index, attachRow does nothing, and rows.set
        // puts a second reference into the list.
        attachRow(newRow);
        rows.set(index, newRow);
        if (detached && newRow != existingRow) {
            notifyRowsChanged();
        }
    }

    public IlvTimeScaleRow[] getRow() {
        IlvTimeScaleRow[] result = new IlvTimeScaleRow[rows.size()];
        rows.toArray(result);
        return result;
    }

    public int getTotalRowSize() {
        return rows.size();
    }

    /**
     * Identical content, compared element by element with identity, is a no-op. Otherwise every
     * old row is detached and the new array is re-added through addRow, so duplicates and nulls
     * get the same handling as in addRow.
     */
    public void setRow(IlvTimeScaleRow[] newRows) {
        // Modify the row list at once instead of calling removeRow() or
        // addRow() for each row, so that the rows-changed event fires only once.
        boolean sameRows = (rows.size() == newRows.length);
        if (sameRows) {
            int len = newRows.length;
            for (int i = 0; i < len; i++) {
                if (rows.get(i) != newRows[i]) {
                    sameRows = false;
                    break;
                }
            }
        }
        if (!sameRows) {
            // An identity map is used because rows are compared by reference. A notification is
            // sent only if some old non-null row is absent from the new array, so purely adding
            // rows does not notify.
            Map map = new IdentityHashMap();
            for (IlvTimeScaleRow row : newRows) {
                if (row != null) {
                    map.put(row, Boolean.TRUE);
                }
            }
            boolean changed = false;
            // Old rows are detached before the list is cleared, because detachRow only acts on
            // rows still contained in the list.
            for (IlvTimeScaleRow row : rows) {
                if (row != null && map.get(row) == null) {
                    changed = true;
                }
                detachRow(row);
            }
            rows.clear();
            for (IlvTimeScaleRow row : newRows) {
                addRow(row);
            }
            if (changed) {
                notifyRowsChanged();
            }
        }
    }

    /**
     * Returns the time scale row that is drawn at the specified vertical
     * coordinate. <code>Null</code> is returned if there is no
     * row at the specified location.
     * @param y the vertical location (in pixels).
     */
    public IlvTimeScaleRow getTimeScaleRow(int y) {
        //compute rows heights
        Insets insets = getInsets();
        int height = getHeight() - insets.bottom - insets.top;
        // The check is inclusive at height + insets.top, so the bottom inset line itself still
        // counts as inside.
        if (y < insets.top || y > height + insets.top) {
            return null;// not within the bounds
        }
        int totalSize = 0;
        int visible = 0;
        for (IlvTimeScaleRow scaleRow : rows) {
            if (scaleRow.isVisible()) {
                totalSize += scaleRow.getPreferredHeight();
                visible++;
            }
        }
        int row_y = insets.top;
        int position = 0;
        int correction = 0;
        // The loop stops once a boundary passes the bottom of the content area. A y value in the
        // slack below the last boundary therefore falls through and returns null.
        for (Iterator iterator = rows.iterator(); iterator.hasNext() && position < height + insets.top;) {
            IlvTimeScaleRow scaleRow = (IlvTimeScaleRow) iterator.next();
            if (scaleRow.isVisible()) {
                //++ correction in order to add the extra pixel of the rows separations
                correction++;
                row_y += scaleRow.getPreferredHeight();
                // The correction is cumulative (correction * slack / visible), so row boundaries
                // always match the ones paint() computes. If the two formulas drifted apart,
                // hit-testing would pick a different row than the one drawn under the mouse.
                position = row_y + (correction * (height - totalSize)) / visible;
                if (y < position) // if we found the corresponding row
                {
                    return scaleRow;
                }
            }
        }
        return null;
    }

    public Date getTime(long location) {
        return timeScrollSupport.getTime(location);
    }

    public long getLocation(Date time) {
        return timeScrollSupport.getLocation(time);
    }

    /**
     * Shows the scale row.
     * @param row the row to be shown in this scale.
     */
    public void showRow(IlvTimeScaleRow row) {
        if(this.rows.contains(row) && !row.isVisible()) {
            row.setVisible(true);
        }
    }

    /**
     * Hides the scale row.
     * @param row the row to be hidden from this scale.
     */
    public void hideRow(IlvTimeScaleRow row) {
        if(this.rows.contains(row) && row.isVisible()) {
            row.setVisible(false);
        }
    }

    /**
     * Invalidates the component and marks the parents validation tree for validation.
     * While the rows visibility is being adjusted, the request is deferred.
     * @see java.awt.Component#revalidate()
     */
    public void revalidate() {
        // Revalidation requested while visibility is being adjusted is deferred. paintRows
        // performs it once afterward.
        if (adjustingVisibility) {
            revalidateRequested = true;
        } else {
            super.revalidate();
        }
    }

    /**
     * Repaints requested during visibility adjustment are dropped, because the paint in progress
     * already covers them.
     */
    public void repaint() {
        if (!adjustingVisibility) {
            super.repaint();
        }
    }

    protected void paintComponent(Graphics g) {
        paintRows(g);
    }

    protected void paintRows(Graphics g) {
        PaintContext paintContext = getPaintContext();
        Rectangle rectangle = new Rectangle(0, 0, getWidth(), getHeight());
        // While the policy adjusts visibility, revalidate() and repaint() calls are swallowed and
        // only recorded. After adjusting, one synchronous invalidate/validate is run so the layout
        // reflects the new row heights before painting. Without this, each row toggle would queue
        // its own repaint from inside paint.
        revalidateRequested = false;
        adjustingVisibility = true;
        try {
            adjustRowsVisibility(g, paintContext);
        } finally {
            adjustingVisibility = false;
            if (revalidateRequested) {
                invalidate();
                validate();
            }
        }
        // The rows are painted only after visibility has been settled, so the height distribution
        // uses the final set of visible rows.
        paint(g, rectangle, paintContext);
    }

    /**
     * Draws this scale using the specified graphic context.
     * <br>
     * The <code>rectangle</code> argument indicates the bounds of this
     * Gantt scale on which to draw this scale.
     */
    public void paint(Graphics g, Rectangle rectangle, PaintContext paintContext) {
        computeCalendar();

        //if the component is opaque, fill the background
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
            g.setColor(getForeground());
        }

        //compute rows heights
        Insets insets = getInsets();
        int width = rectangle.width - insets.left - insets.right;
        int height = rectangle.height - insets.top - insets.bottom;

        int x = rectangle.x + insets.left;
        int y = rectangle.y + insets.top;

        Shape clip = g.getClip();
        g.clipRect(x, y, width, height);

        int totalSize = 0;
        int visible = 0;
        for (IlvTimeScaleRow scaleRow : rows) {
            if (scaleRow.isVisible()) {
                totalSize += scaleRow.getPreferredHeight();
                visible++;
            }
        }

        // row_y starts at y, which already includes insets.top, just as getTimeScaleRow starts
        // from insets.top, so hit-testing and painting agree.
        int row_y = y;
        int nbVisibleRows = 0;
        Rectangle rowsBounds = new Rectangle(x, y, width, 0);
        // Rows are painted only while the accumulated height is still inside the content area. A
        // row whose top would lie below the clip is never painted.
        for (Iterator iterator = rows.iterator(); iterator.hasNext() && rowsBounds.height < height;) {
            IlvTimeScaleRow scaleRow = (IlvTimeScaleRow) iterator.next();
            if (scaleRow.isVisible()) {
                //++ correction in order to add the extra pixel of the rows separations
                nbVisibleRows++;
                row_y += scaleRow.getPreferredHeight();
                rowsBounds.setBounds(x,
                        rowsBounds.y + rowsBounds.height,
                        width,
                        row_y + (nbVisibleRows * (height - totalSize)) / visible - rowsBounds.y - rowsBounds.height);
                if (rowsBounds.intersects(g.getClipBounds())) {
                    //paint with the row height and the x relative to main time line
                    scaleRow.paint(g, rowsBounds, paintContext);
                    g.setColor(getForeground());
                    // The separator above the first row is skipped when a border exists, because
                    // the border already draws that edge.
                    if (nbVisibleRows != 1 || getBorder() == null) {
                        paintSeparator(g, x, rowsBounds.y, width);
                    }
                }
            }
        }

        // Without a border, a closing line is drawn along the bottom of the last painted row. With
        // a border, the border supplies that edge.
        if (getBorder() == null) {
            paintSeparator(g, x, rowsBounds.y + rowsBounds.height - 1, width);
        }
        g.setClip(clip);

        //clean up selection rectangle if needed
        if (selectionVisible) {
            g.setColor(getBackground());
            try {
                g.setXORMode(getForeground());
                mouseInteractor.drawSelection(g);
            } finally {
                g.setPaintMode();
            }
            g.setColor(getForeground());
        }
    }

    /**
     * The view start follows the left inset. The time line width is recomputed only when the
     * component width changes, so pure moves leave the zoom untouched.
     */
    public void setBounds(int x, int y, int width, int height) {
        int oldWidth = getWidth();
        //set ourself the bounds
        super.setBounds(x, y, width, height);

        Insets insets = getInsets();
        //set the new view start
        if(insets.left != timeScrollSupport.getViewStart()) {
            timeScrollSupport.setViewStart(insets.left);
        }

        //set the new view size
        if(width != oldWidth) {

            // The view width excludes the left and right insets, so dates map only onto the
            // content area.
            timeScrollSupport.setViewWidth(width-insets.left-insets.right,true);
        }
    }

    /**
     * Specifies whenever this {@link IlvTimeScale} supports only integer
     * zoom scales (no fractional).
     * Doesn't stand for integer width (number of pixels) for this time scale.
     * @param allowed whether this time scrollable must have only integer
     * zoom factors (true to allow only integer zoom factors).
     */
    public void setIntegerZoomAllowed(boolean allowed) {
        this.integerZoomAllowed = allowed;
    }

    /**
     * Tells whether this {@link IlvTimeScale} allows only integer zoom factors
     * (no fractional). Doesn't stand for integer width (number of pixels) for
     * this time scale.
     * @return true to specify that this only allow integer zoom factors.
     */
    public boolean isIntegerZoomAllowed() {
        return this.integerZoomAllowed;
    }

    /**
     * Specifies whether the zooming functionality is allowed on this
     * {@link IlvTimeScale}.
     * @param zoomAllowed whether zooming is allowed on this
     * time scrollable.
     */
    public void setZoomAllowed(boolean zoomAllowed) {
        this.zoomAllowed = zoomAllowed;
    }

    /**
     * Tells whether zooming functionality is allowed on this
     * {@link IlvTimeScale}.
     * @return whether zooming is allowed on this
     * time scrollable.
     */
    public boolean isZoomAllowed() {
        return this.zoomAllowed;
    }

    /**
     * Specifies whenever the translation functionality is allowed on this
     * {@link IlvTimeScale}.
     * @param translationAllowed whether translation is allowed on this
     * time scrollable (false to allow nothing).
     */
    public void setTranslationAllowed(boolean translationAllowed) {
        this.translationAllowed = translationAllowed;
    }

    /**
     * Tells whether the translation functionality is allowed on this
     * {@link IlvTimeScale}.
     * @return whether translation is allowed on this component.
     */
    public boolean isTranslationAllowed() {
        return this.translationAllowed;
    }

    /**
     * Specifies whether translating the component with the mouse
     * should repaint the component while it is being dragged.
     * @param opaqueTranslation whether this Gantt view scrolling must be opaque
     * (true to repaint the component while being dragged).
     */
    public void setOpaqueTranslation(boolean opaqueTranslation) {
        this.opaqueTranslation = opaqueTranslation;
    }

    /**
     * Tells whether the translation functionality set via mouse operations
     * must lead to a repainting of the whole component.
     * @return Whether to repaint while being dragged on the screen.
     */
    public boolean isOpaqueTranslation() {
        return this.opaqueTranslation;
    }

    public Dimension getPreferredSize() {
        int totalSize = 0;
        for (IlvTimeScaleRow row : rows) {
            if (row.isVisible()) {
                totalSize += row.getPreferredHeight();
            }
        }

        // When the component has no width yet, 640 is used as the preferred width. The height is
        // the sum of the visible rows' preferred heights plus the vertical insets.
        return new Dimension((getWidth() != 0)? getWidth(): 640, totalSize + getInsets().top + getInsets().bottom);
    }

    /**
      * Draws a line passing through the given X, Y coordinate with the given size.
      */
    public void paintSeparator(Graphics g, int x, int y, int width) {
        g.drawLine(x, y, x + width, y);
    }

    /**
     * Gets the {@link IlvTimeConverter} of this data view.
     * @see ilog.views.gantt.graphic.IlvLinearTimeConverter
     * @return the time converter of this data view.
     */
    public IlvTimeConverter getTimeConverter() {
        return timeScrollSupport.getTimeConverter();
    }

    /**
     * Sets the {@link IlvTimeConverter} of this Gantt component.
     * @param converter the time converter to use.
     */
    public void setTimeConverter(IlvTimeConverter converter) {
        timeScrollSupport.setTimeConverter(converter);
    }

    /**
     * Gets the time scale visibility policy used to update the row
     * visibility depending on the zoom factor.
     * @see #setVisibilityPolicy(IlvTimeScaleVisibilityPolicy)
     * @return the rows visibility policy.
     */
    public IlvTimeScaleVisibilityPolicy getVisibilityPolicy() {
        return this.visibilityPolicy;
    }

    /**
     * Sets or replaces the time scale visibility policy to compute the row
     * visibility depending on the paint and zoom factor.
     * The rows are adjusted immediately by the new policy, if any.
     * @param visibilityPolicy the new visibility policy to set.
     */
    public void setVisibilityPolicy(IlvTimeScaleVisibilityPolicy visibilityPolicy) {
        this.visibilityPolicy = visibilityPolicy;
        //update visibility immediately
        if( this.visibilityPolicy != null) {
            // getGraphics() returns null when the component is not displayable, so the policy must
            // tolerate a null Graphics here.
            this.visibilityPolicy.adjustRows(getGraphics(), getPaintContext());
        }
    }

    /**
     * Returns {@link #adjustRowsVisibility(java.awt.Graphics, PaintContext)}
     * status. When this property is true, this component has finished to adjust
     * its rows visibility depending on the time zoom.
     * @see #setVisibilityAdjusted(boolean)
     * @return whether rows visibility is adjusted (true), otherwise false.
     */
    public boolean isVisibilityAdjusted() {
        return this.visibilityAdjusted;
    }

    /**
     * Notifies this component that the rows visibility has been adjusted
     * by the visibility policy.
     * Use it with care as it is called by internal painting methods.
     * @param adjusted whether rows visibility is adjusted (true) or not (false).
     */
    public void setVisibilityAdjusted(boolean adjusted) {
        this.visibilityAdjusted = adjusted;
    }

    /**
     * Computes rows visibility according to the current zoom factor and
     * calendar.
     * @param g the graphic handle.
     * @param paintContext current painting context.
     */
    protected void adjustRowsVisibility(Graphics g, PaintContext paintContext) {
        // The policy runs at most once per zoom change. durationChanged and timeIntervalChanged
        // clear visibilityAdjusted, while a plain start-time change does not, because translating
        // does not alter unit sizes.
        if (visibilityPolicy != null) {
            if (!isVisibilityAdjusted()) {
                this.visibilityPolicy.adjustRows(g, paintContext);
                visibilityAdjusted = true;
            }
        }
    }

    public ULocale getULocale() {
        return IlvLocaleUtil.getComponentULocale(this);
    }

    /**
     * Specifies the locale for this component.
     * @param locale the new locale.
     */
    public void setULocale(ULocale locale) {
        // A locale equal to the current one is ignored, so the calendars are not rebuilt
        // needlessly.
        if (!getULocale().equals(locale)) {
            putClientProperty("ulocale", locale);
            // The AWT locale is kept in sync with the ULocale client property. The calendars are
            // dropped and get rebuilt lazily on the next computeCalendar.
            super.setLocale((locale == null)? null : locale.toLocale());
            resetCalendars();
        }
    }

    /**
     * Specifies the locale for this component.
     * @param locale the new locale.
     */
    public void setLocale(Locale locale) {
        setULocale(ULocale.forLocale(locale));
    }

    /**
     * Specifies the component orientation of this JComponent.
     * @param orientation the new component orientation.
     */
    public void setComponentOrientation(ComponentOrientation orientation) {
        // The scroll support's direction is updated before the component's own orientation, so
        // date-to-location mapping changes together with the layout.
        timeScrollSupport.setLeftToRight(orientation.isLeftToRight());
        super.setComponentOrientation(orientation);
    }

    private void resetCalendars() {
        calendar = null;
        dateCalendar = null;
    }

    /**
     * The calendar is rebuilt only when it was reset or the locale changed. dateCalendar is a
     * clone so getCalendar(Date) can change its time without disturbing the shared calendar.
     */
    public void computeCalendar() {
        ULocale locale = getULocale();
        if (calendar == null ||
            !locale.equals(calendarLocale)) {
            calendarLocale = locale;
            calendar = IlvCalendarFactory.createInstance(getTimeZone(), locale);
            dateCalendar = (Calendar) calendar.clone();
        }
    }

    public Calendar getCalendar() {
        return calendar;
    }

    //internal usage
    public Calendar getCalendar(Date d) {
        // This reuses and mutates one shared calendar. The returned value is only valid until the
        // next call, so it must not be kept.
        dateCalendar.setTime(d);
        return dateCalendar;
    }

    /**
     * Both calendars are rebuilt immediately. A null timezone means the JVM default is used at
     * build time.
     */
    public void setTimeZone(TimeZone timezone) {
        timeZone = timezone;
        resetCalendars();
        computeCalendar();
    }

    public TimeZone getTimeZone() {
        return timeZone == null ? TimeZone.getDefault() : timeZone;
    }

    /**
     * Tells whether the "zoom factor" of the time line changes when this
     * component's visible space changes (width modification). Zoom factor
     * is the ratio between the number of pixels and time (it may be linear
     * or not in case of logarithmic time converter)
     *
     * @return true if the "zoom factor" of the underlying time line is kept constant
     * when this component's width changes, otherwise false.
     */
    public boolean isConstantZoomFactorOnWidthChange() {
        return timeScrollSupport.isConstantZoomFactorOnWidthChange();
    }

    /**
     * Set whether the "zoom factor" of the time line has to change or not when this
     * component's visible space changes (width modification). Zoom factor
     * is the ratio between the number of pixels and time (it may be linear
     * or not in case of logarithmic time converter). Setting it to
     * <code>false</code> allows this view scrollable to keep smooth scrolling when the component
     * is resized (typically because of a vertical bar that appears and consumes
     * the view width).
     *
     * @param f false to avoid zoom factor adjustment when the view width changes.
     */
    public void setConstantZoomFactorOnWidthChange(boolean f) {
        timeScrollSupport.setConstantZoomFactorOnWidthChange(f);
    }

    /**
     * Gets the minimum time that can be displayed at start of visible area.
     * Null or '0' stands for unbounded limit.
     */
    public Date getMinVisibleTime() {
        return timeScrollSupport.getMinVisibleTime();
    }

    /**
     * Sets the minimum time that can be displayed at start of visible area.
     * Null or '0' stands for unbounded limit.
     */
    public void setMinVisibleTime(Date minTime) {
        timeScrollSupport.setMinVisibleTime(minTime);
    }

    /**
     * Gets the maximum time that can be displayed at end of visible area.
     * Null or '0' stands for unbounded limit.
     */
    public Date getMaxVisibleTime() {
        return timeScrollSupport.getMaxVisibleTime();
    }

    /**
     * Sets the maximum time that can be displayed at end of visible area.
     * Null or '0' stands for unbounded limit.
     */
    public void setMaxVisibleTime(Date maxTime) {
        timeScrollSupport.setMaxVisibleTime(maxTime);
    }

    /**
     * Gets the minimum duration of the visible area.
     * Null or '0' stands for unbounded limit.
     */
    public IlvDuration getMinVisibleDuration() {
        return timeScrollSupport.getMinVisibleDuration();
    }

    /**
     * Sets the minimum duration of the visible area.
     * Null or '0' stands for unbounded limit.
     */
    public void setMinVisibleDuration(IlvDuration minDuration) {
        timeScrollSupport.setMinVisibleDuration(minDuration);
    }

    /**
     * Gets the time at the start of this view scrollable's visible area.
     *
     * @return The start time.
     */
    public Date getVisibleTime() {
        return timeScrollSupport.getVisibleTime();
    }
    /**
     * Sets the time at the start of this view scrollable's visible area.
     *
     * @param startTime The time to set.
     */
    public void setVisibleTime(Date startTime) {
        timeScrollSupport.setVisibleTime(startTime);
    }

    /**
     * Gets the duration of this view scrollable's visible area.
     *
     * @return The duration.
     */
    public IlvDuration getVisibleDuration() {
        return timeScrollSupport.getVisibleDuration();
    }

    /**
     * Sets the duration of this view scrollable's visible area.
     *
     * @param duration The duration to set.
     */
    public void setVisibleDuration(IlvDuration duration) {
        timeScrollSupport.setVisibleDuration(duration);
    }

    /**
     * Sets the start time and duration of this view scrollable's
     * visible area.
     *
     * @param startTime The time to set.
     * @param duration The duration to set.
     */
    public void setVisibleInterval(Date startTime,
                                      IlvDuration duration) {
        timeScrollSupport.setVisibleInterval(startTime, duration);
    }

    /**
     * Gets the interval shown in this view scrollable's visible area.
     *
     * @return The shown interval.
     */
    public IlvTimeInterval getVisibleInterval() {
        return timeScrollSupport.getVisibleInterval();
    }

    public void addTimeScrollListener(TimeScrollListener listener) {
        timeScrollSupport.addTimeScrollListener(listener);
    }

    public void removeTimeScrollListener(TimeScrollListener listener) {
        timeScrollSupport.removeTimeScrollListener(listener);
    }

    //Fake Row for position holding
    static class FakeInvisibleRow extends IlvTimeScaleRow {
        public FakeInvisibleRow() {
            setVisible(false);
        }

        public Date previousUnitTime(Date time) {
            //do nothing
            return null;
        }

        public int getPreferredHeight() {
            //no prefered height
            return 0;
        }

        public Date nextUnitTime(Date time) {
            //do nothing
            return null;
        }

        @Override
        protected void paintRow(Graphics g, Rectangle rectangle) { }

        protected void paint(Graphics g, Rectangle rectangle, PaintContext paintContext) {
            //do nothing
        }
    }

    class TimeScrollSupport extends IlvTimeScrollSupport {
        TimeScrollSupport(IlvTimeScrollable scrollable) {
            super(scrollable);
            setLeftToRight(IlvTimeScale.this.getComponentOrientation().isLeftToRight());
        }

        /**
         * Invoked to notify changes in time line's first displayed date.
         */
        protected void startTimeChanged(Date oldStartTime,
                                        Date newStartTime) {
            // Repaints are skipped while the component is invalid, because the pending validation
            // repaints anyway.
            if (IlvTimeScale.this.isValid()) {
                IlvTimeScale.this.repaint();
            }
        }

        /**
         * Invoked to notify changes in time line's greatest displayed duration.
         */
        protected void durationChanged(IlvDuration oldDuration,
                                       IlvDuration newDuration) {
            // A zoom change can alter which unit rows fit, so visibility must be recomputed on the
            // next paint.
            visibilityAdjusted = false;
            if (IlvTimeScale.this.isValid()) {
                IlvTimeScale.this.repaint();
            }
        }

        /**
         * Invoked to notify changes in both start time and time duration
         * of the time line.
         */
        protected void timeIntervalChanged(Date oldStartTime,
                                           IlvDuration oldDuration,
                                           Date newStartTime,
                                           IlvDuration newDuration) {
            visibilityAdjusted = false;
            if (IlvTimeScale.this.isValid()) {
                IlvTimeScale.this.repaint();
            }
        }

        /**
         * Invoked to notify changes in the time converter used by
         * this scrollable.
         */
        protected void timeConverterChanged(IlvTimeConverter oldConverter,
                                            IlvTimeConverter newConverter) {
            if (IlvTimeScale.this.isValid()) {
                IlvTimeScale.this.repaint();
            }
        }
    }

    /**
     * The PaintContext contains the current Time Line settings of an {@link IlvTimeScale}. It can be
     * queried when the user needs to know the start/end position on the Time Line or to convert
     * between actual Dates and Locations on the Time Line.
     * The {@link IlvTimeScale} needs to be passed in the constructor and all time line settings
     * will be read from the given
     * {@link IlvTimeScale}. To decouple the PaintContext from the {@link IlvTimeScale} you can call
     * {@link #setVisibleTime} or {@link #setVisibleDuration} that modifies the PaintContext without affecting
     * the {@link IlvTimeScale}. So you can easily say: Start time of this PaintContext minus Start time of the
     * Task = X without modifying the start time of the main {@link IlvTimeScale}.
     */
    public static class PaintContext{
        IlvTimeScale timeScale;
        IlvTimeScrollSupport scrollSupport;
        Calendar calendar;
        Font font;

        /**
         * Creates a new PaintContext with the given settings
         * @param timeScale The timeScale
         * @param visibleTime The start time
         * @param visibleDuration The duration
         * @param x The start position of the dates (view.x for trees and tables)
         * @param width The width of the painting area (view.width for trees an tables)
         * @param font The font used for measuring.
         */
        public PaintContext(IlvTimeScale timeScale, Date visibleTime, IlvDuration visibleDuration, int x, int width, Font font){
            this.timeScale      = timeScale;
            this.font           = font;
            this.calendar       = timeScale.getCalendar();

            this.scrollSupport = new IlvTimeScrollSupport();
            // Here the zoom follows the given interval and width instead of staying fixed, so
            // setViewWidth rescales to show exactly visibleDuration across width pixels.
            this.scrollSupport.setConstantZoomFactorOnWidthChange(false);
            this.scrollSupport.setTimeConverter(timeScale.getTimeConverter());
            this.scrollSupport.setVisibleInterval(visibleTime, visibleDuration);
            this.scrollSupport.setViewStart(x);
            this.scrollSupport.setViewWidth(width);
            this.scrollSupport.setLeftToRight(timeScale.getComponentOrientation().isLeftToRight());
        }

        /**
         * Creates a new PaintContext with the given settings without setting a Font.
         * The font can be set afterwards by calling {@link #setFont}.
         *
         * @param timeScale The timeScale
         * @param visibleTime The start time
         * @param visibleDuration The duration
         * @param x The start position of the dates (view.x for trees and tables)
         * @param width The width of the painting area (view.width for trees an tables)
         */
        public PaintContext(IlvTimeScale timeScale, Date visibleTime, IlvDuration visibleDuration, int x, int width){
            this(timeScale, visibleTime, visibleDuration, x, width, null);
        }

        public PaintContext(PaintContext paintContext){
            this.timeScale       = paintContext.timeScale;
            this.calendar        = paintContext.calendar;
            // The copy gets its own scroll support, so changing its interval leaves the source
            // context untouched.
            this.scrollSupport   = new IlvTimeScrollSupport(paintContext.scrollSupport);
            this.font            = paintContext.font;
        }

        /**
         * This context shares the scale's scroll support instead of copying it. It therefore
         * tracks every zoom and translation of the scale.
         */
        PaintContext(IlvTimeScale myTimeScale){
            this.timeScale  = myTimeScale;
            this.calendar   = myTimeScale.getCalendar();
            this.scrollSupport = myTimeScale.timeScrollSupport;
        }

        /**
         * Returns the amount by which the view start value is translated.
         *
         * @return Amount by which view start value is translated.
         */
        public double getXTranslation(){
            return this.scrollSupport.getOffset();
        }

        /**
         * Returns the zoom factor along the time line, as computed by the
         * view converter.
         *
         * @return The zoom factor.
         */
        public double getXZoomFactor(){
            return this.scrollSupport.getZoomFactor();
        }

        /**
         * Gets the time at the start of this PaintContext's visible area.
         *
         * @return The start time.
         */
        public Date getVisibleTime() {
            return this.scrollSupport.getVisibleTime();
        }

        /**
         * Sets the time at the start of this PaintContext's visible area.
         *
         * @param startTime The time to set.
         */
        public void setVisibleTime(Date startTime) {
            this.scrollSupport.setVisibleTime(startTime);
        }

        /**
         * Gets the duration of this PaintContext's visible area.
         *
         * @return The duration.
         */
        public IlvDuration getVisibleDuration() {
            return this.scrollSupport.getVisibleDuration();
        }

        /**
         * Sets the duration of this PaintContext's visible area.
         *
         * @param duration The duration to set.
         */
        public void setVisibleDuration(IlvDuration duration) {
            this.scrollSupport.setVisibleDuration(duration);
        }

        public Font getFont(){
            return this.font;
        }

        public void setFont(Font font){
            this.font = font;
        }

        /**
         * Returns the position (X) which is associated to the given date.
         *
         * @return the position (X) which is associated to the given date.
         */
        public long getLocation(Date date){
            return this.scrollSupport.getLocation(date);
        }

        /**
         * Returns the date which is associated to the given position (X).
         * @param x the position (X or Y depending on the components' orientation), in pixels.
         * @return the date which is associated to the given position (X).
         */
        public Date getTime(long x){
            return this.scrollSupport.getTime(x);
        }

        /**
         * @see ilog.views.gantt.IlvTimeScrollSupport#computeVisibleTimeScroll(long, long)
         */
        public Date computeVisibleTimeScroll(long offset, long viewWidth){
            return scrollSupport.computeVisibleTimeScroll(offset, viewWidth);
        }

        /**
         * Returns the size of a Calendar unit in pixels according to the active Converter.
         * @param field See {@link Calendar} fields
         * @return A size with the unit "Pixel"
         */
        public int getSizeOf(int field){
            IlvTimeConverter converter = scrollSupport.getTimeConverter();
            // A unit is measured from the linear converter's reference time when available,
            // otherwise from the default reference, so results are stable regardless of the
            // visible start.
            Date referenceTime = converter instanceof IlvLinearTimeConverter ? ((IlvLinearTimeConverter)converter).getReferenceTime() : IlvTimeConverter.DEFAULT_REFERENCE_TIME;
            // The shared calendar is mutated here. Painting code that also relies on that
            // calendar's current time must not assume it is preserved across this call.
            calendar.setTime(referenceTime);
            calendar.add(field, 1);
            // The absolute value keeps the size positive in right-to-left orientation. The cast
            // truncates, so sizes beyond the int range overflow.
            return (int)Math.abs(getLocation(calendar.getTime()) - getLocation(referenceTime));
        }

        /**
         * Same as {@link #getSizeOf(int)} with {@link Calendar#YEAR} as parameter.
         * @return Width of a year in pixels
         */
        public int getYearSize() {
            return getSizeOf(Calendar.YEAR);
        }

        /**
         * Same as {@link #getSizeOf(int)} with {@link Calendar#YEAR} as parameter. Devided by 4.
         * @return Width of a quarter in pixels
         */
        public int getQuarterSize(){
            // A quarter is taken as a quarter of the year's width, using integer division.
            // Example: a 730 pixel year gives 182.
            return getSizeOf(Calendar.YEAR) / 4;
        }
        /**
         * Same as {@link #getSizeOf(int)} with {@link Calendar#MONTH} as parameter.
         * @return Width of a month in pixels
         */
        public int getMonthSize(){
            return getSizeOf(Calendar.MONTH);
        }
        /**
         * Same as {@link #getSizeOf(int)} with {@link Calendar#WEEK_OF_YEAR} as parameter.
         * @return Width of a week in pixels
         */
        public int getWeekSize(){
            return getSizeOf(Calendar.WEEK_OF_YEAR);
        }
        /**
         * Same as {@link #getSizeOf(int)} with {@link Calendar#DAY_OF_MONTH} as parameter.
         * @return Width of a day in pixels
         */
        public int getDaySize(){
            return getSizeOf(Calendar.DAY_OF_MONTH);
        }
        /**
         * Same as {@link #getSizeOf(int)} with {@link Calendar#HOUR} as parameter.
         * @return Width of a hour in pixels
         */
        public int getHourSize(){
            return getSizeOf(Calendar.HOUR);
        }
        /**
         * Same as {@link #getSizeOf(int)} with {@link Calendar#MINUTE} as parameter.
         * @return Width of a minute in pixels
         */
        public int getMinuteSize(){
            return getSizeOf(Calendar.MINUTE);
        }

        /**
         * Returns the {@link IlvTimeScale} this PaintContext is coupled with.
         * If this PaintContext is an {@link IlvTimeScale#getPaintContext() ImmutablePaintContext} it returns
         * the {@link #getTimeScale() current TimeScale}. Otherwise it will return the {@link IlvTimeScale} that was used to
         * {@link IlvTimeScale#createPaintContext(java.util.Date, ilog.views.gantt.IlvDuration, java.awt.Rectangle) create} this one.
         */
        public IlvTimeScale getTimeScale(){
            return timeScale;
        }
    }

    /**
     * The scale's own context rejects interval changes, because its scroll support is the scale's
     * live one. Changing it would scroll the scale itself.
     */
    private static class ImmutablePaintContext extends PaintContext {

        ImmutablePaintContext(IlvTimeScale myTimeScale) {
            super(myTimeScale);
        }

        public void setVisibleTime(Date startTime) {
            throw new UnsupportedOperationException();
        }

        public void setVisibleDuration(IlvDuration duration) {
            throw new UnsupportedOperationException();
        }
    }
}

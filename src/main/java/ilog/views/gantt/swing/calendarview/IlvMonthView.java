package ilog.views.gantt.swing.calendarview;

import com.ibm.icu.util.ULocale;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.swing.calendar.IlvCalendarModel;

import java.awt.BorderLayout;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Swing component which draws the activities of a
 * Gantt model into a monthly calendar. This is a convenience class that adds
 * a scrollbar to an {@link IlvMonthPanel}.
 * 
 */
public class IlvMonthView
    extends JPanel {

    private IlvMonthPanel monthPanel;
    private ScrollBar monthScrollBar;

    public IlvMonthView() {
        this(null);
    }

    /**
     * Creates a monthly calendar view component.
     * 
     * @param model the Gantt model
     */
    public IlvMonthView(IlvGanttModel model) {
        // The locale is stored before any child is created, and it goes through setULocale so that
        // the client property and the AWT locale are both set.
        setULocale(IlvLocaleUtil.getCurrentULocale());
        setLayout(new BorderLayout());
        monthPanel = new IlvMonthPanel(model);
        monthScrollBar = new ScrollBar();
        add(monthPanel, BorderLayout.CENTER);
        // AFTER_LINE_ENDS puts the scroll bar at the trailing edge, which is right in
        // left-to-right orientation and left in right-to-left orientation.
        add(monthScrollBar, BorderLayout.AFTER_LINE_ENDS);
        // The wheel listener sits on this container, not on the panel or the scroll bar.
        this.addMouseWheelListener(new MouseWheelAdapter());
    }

    /**
     * Returns the locale for this component as a ULocale.
     * @return the locale for this component
     */
    public com.ibm.icu.util.ULocale getULocale() {
        return IlvLocaleUtil.getComponentULocale(this);
    }

    /**
     * Sets the locale for this component to the specified ULocale.
     * @param l The specified ULocale to be set as the locale for this component.
     */
    public void setULocale(com.ibm.icu.util.ULocale l) {
        // Putting null here removes the "ulocale" client property.
        putClientProperty("ulocale", l);
        // This must call super.setLocale. The overridden setLocale delegates back to this method,
        // so calling it would recurse without end.
        super.setLocale((l != null) ? l.toLocale() : null);
    }

    /**
     * Sets the local for this component.
     * @param l The specified Locale to be set as the local for this component.
     */
    public void setLocale(Locale l) {
        setULocale(com.ibm.icu.util.ULocale.forLocale(l));
    }

    /**
     * Returns the month panel used to render content
     * @return the month panel
     */
    public IlvMonthPanel getMonthPanel() {
        return monthPanel;
    }

    /**
     * Returns the scroll range, in months, of the month view scroll bar
     * @return the scroll range, in months
     */
    public int getMonthScrollRange() {
        // The range is stored in the scroll bar; see ScrollBar.updateRange for how it maps to
        // scroll values.
        return monthScrollBar.getMonthRange();
    }

    /**
     * Sets the scroll range, in months, of the month view scroll bar
     * @param range the scroll range, in months
     */
    public void setMonthScrollRange(int range) {
        // Re-centers the scroll bar on zero, so any offset already scrolled is dropped from the
        // bar; the displayed calendar is not changed.
        monthScrollBar.setMonthRange(range);
    }

    /**
     * Returns the calendar model.
     * @return the calendar model
     */
    public IlvCalendarModel getCalendarModel() {
        return monthPanel.getCalendarModel();
    }

    /**
     * Sets the calendar model
     * 
     * @param calendarModel the calendar model
     */
    public void setCalendarModel(IlvCalendarModel calendarModel) {
        monthPanel.setCalendarModel(calendarModel);
    }

    /**
     * Returns calendar displayed by this view.
     * 
     * @return a calendar
     */
    public Calendar getCalendar() {
        return monthPanel.getCalendar();
    }

    /**
     * Sets the calendar to display in this view
     * 
     * @param cal calendar to display in this view
     */
    public void setCalendar(Calendar cal) {
        monthPanel.setCalendar(cal);
    }

    /**
     * Returns the date displayed by this view.
     * 
     * @return a date
     */
    public Date getDate() {
        return monthPanel.getDate();
    }

    /**
     * Sets the date to display in this view
     * 
     * @param date a date
     */
    public void setDate(Date date) {
        monthPanel.setDate(date);
    }

    /**
     * Increments the date
     */
    public void incrementMonth() {
        monthPanel.incrementMonth();
    }

    /**
     * Decrements the date
     */
    public void decrementMonth() {
        monthPanel.decrementMonth();
    }

    /**
     * Returns the model displayed by this view.
     * 
     * @return a Gantt model
     */
    public IlvGanttModel getGanttModel() {
        return monthPanel.getGanttModel();
    }

    /**
     * Sets the Gantt model.
     * 
     * @param model a Gantt model
     */
    public void setGanttModel(IlvGanttModel model) {
        monthPanel.setGanttModel(model);
    }

    /**
     * Returns the holiday model.
     * 
     * @return a Gantt model
     */
    public IlvGanttModel getHolidayModel() {
        return monthPanel.getHolidayModel();
    }

    /**
     * Sets the holiday model.
     * 
     * @param model a Gantt model
     */
    public void setHolidayModel(IlvGanttModel model) {
        monthPanel.setHolidayModel(model);
    }

    /**
     * Returns the activity renderer.
     * 
     * @return the activity renderer
     */
    public IlvActivityCalendarRenderer getActivityRenderer() {
        return monthPanel.getActivityRenderer();
    }

    /**
     * Sets an activity renderer.
     * 
     * @param renderer a calendar renderer
     */
    public void setActivityRenderer(IlvActivityCalendarRenderer renderer) {
        monthPanel.setActivityRenderer(renderer);
    }

    /**
     * Returns the holiday renderer.
     * 
     * @return the holiday renderer
     */
    public IlvActivityCalendarRenderer getHolidayRenderer() {
        return monthPanel.getHolidayRenderer();
    }

    /**
     * Sets a holiday renderer.
     * 
     * @param renderer a calendar renderer
     */
    public void setHolidayRenderer(IlvActivityCalendarRenderer renderer) {
        monthPanel.setHolidayRenderer(renderer);
    }

    /**
     * Returns the milestone renderer.
     * 
     * @return the milestone renderer
     */
    public IlvMilestoneCalendarRenderer getMilestoneRenderer() {
        return monthPanel.getMilestoneRenderer();
    }

    /**
     * Sets a milestone renderer.
     * 
     * @param renderer a calendar renderer
     */
    public void setMilestoneRenderer(IlvMilestoneCalendarRenderer renderer) {
        monthPanel.setMilestoneRenderer(renderer);
    }

    /**
     * Sets the selection state of an activity.
     * 
     * @param activity an activity
     * @param selected the selection state
     */
    public void setSelected(IlvActivity activity, boolean selected) {
        monthPanel.setSelected(activity, selected);
    }

    /**
     * Deselects all activities.
     */
    public void deselectAllActivities() {
        monthPanel.deselectAllActivities();
    }

    /**
     * Returns the selected activities.
     * 
     * @return the list of selected activities
     */
    public List getSelectedActivities() {
        return monthPanel.getSelectedActivities();
    }

    /**
     * Returns true if the activity is selected.
     * @param activity an activity
     * @return true if the activity is selected
     */
    public boolean isSelected(IlvActivity activity) {
        return monthPanel.isSelected(activity);
    }

    /**
     * Adds a listener for the selection events.
     * 
     * @param l a listener or null
     */
    public void addSelectionListener(SelectionListener l) {
        monthPanel.addSelectionListener(l);
    }

    /**
     * Removes a selection listener.
     * 
     * @param l a listener or null
     */
    public void removeSelectionListener(SelectionListener l) {
        monthPanel.removeSelectionListener(l);
    }

    /**
     * Returns true if the activity selection is enabled by mouse clicks.
     * 
     * @return true if the activity selection is enabled by mouse clicks
     */
    public boolean isMouseSelectionEnabled() {
        return monthPanel.isMouseSelectionEnabled();
    }

    /**
     * Enables activity selection by mouse clicks.
     */
    public void setMouseSelectionEnabled(boolean enabled) {
        monthPanel.setMouseSelectionEnabled(enabled);
    }

    /**
     * Scrolls the view one step per wheel notch, forward for positive rotation and backward for
     * negative rotation.
     */
    private class MouseWheelAdapter
        implements MouseWheelListener {

        public void mouseWheelMoved(MouseWheelEvent e) {
            int rotation = e.getWheelRotation();
            // A zero rotation would move nothing, so no calendar update is made.
            if (rotation == 0)
                return;
            // With Control held each notch moves a year; otherwise each notch moves a month. For
            // example, a rotation of -2 moves back two years or two months.
            if (e.isControlDown()) {
                Calendar cal = getCalendar();
                cal.add(Calendar.YEAR, rotation);
                setCalendar(cal);
            } else {
                Calendar cal = getCalendar();
                cal.add(Calendar.MONTH, rotation);
                setCalendar(cal);
            }
        }

    }

    /**
     * A vertical bar whose value is an offset in months from the calendar shown when a drag began.
     * Between drags it sits at 0.
     */
    private class ScrollBar
        extends JScrollBar {

        /**
         * With 24, the bar spans 12 months on either side of the current month.
         */
        private static final int DEFAULT_MONTH_RANGE = 24;

        private int monthRange = DEFAULT_MONTH_RANGE;

        public ScrollBar() {
            super(JScrollBar.VERTICAL);
            // The range is set before the listener is added, so this initial setValues does not
            // move the calendar.
            updateRange();
            this.getModel().addChangeListener(new ChangeListener() {

                // This is true from the first adjusting event of a drag until the release event
                // that ends it.
                private boolean adjusting = false;

                private Calendar baseCalendar;

                public void stateChanged(ChangeEvent e) {
                    BoundedRangeModel model =
                        (BoundedRangeModel) e.getSource();
                    if (model.getValueIsAdjusting()) {
                        if (!adjusting) {
                            adjusting = true;
                            // The base is captured once per drag. Each later event adds the bar's
                            // value to a clone of it, so offsets do not accumulate; a value of 3
                            // always means three months after the month shown at drag start.
                            baseCalendar = getCalendar();
                        }
                        Calendar cal = (Calendar) baseCalendar.clone();
                        cal.add(Calendar.MONTH, model.getValue());
                        setCalendar(cal);
                    } else if (adjusting) {
                        adjusting = false;
                        Calendar cal = (Calendar) baseCalendar.clone();
                        cal.add(Calendar.MONTH, model.getValue());
                        setCalendar(cal);
                        // The bar is re-centered on 0 after the final offset is applied. The month
                        // now shown becomes the middle of the range for the next drag.
                        updateRange();
                    } else if (model.getValue() != 0) {
                        // Arrow buttons and keys change the value outside a drag; the offset is
                        // applied to the month shown now and the bar is re-centered on 0.
                        Calendar cal = getCalendar();
                        cal.add(Calendar.MONTH, model.getValue());
                        setCalendar(cal);
                        updateRange();
                    }
                }
            });
        }

        // Centers the scroll bar on 0, spanning half the month range on each side.
        private void updateRange() {
            // Integer division, so odd ranges round down: with 24 or 25, h is 12. The value starts
            // at 0 with extent 1, minimum -12 and maximum 13, which allows values from -12 to 12.
            int h = monthRange / 2;
            this.setValues(0, 1, -h, h + 1);
            this.setUnitIncrement(1);
            this.setBlockIncrement(1);
        }

        public int getMonthRange() {
            return monthRange;
        }

        public void setMonthRange(int range) {
            monthRange = range;
            updateRange();
        }
    }
}

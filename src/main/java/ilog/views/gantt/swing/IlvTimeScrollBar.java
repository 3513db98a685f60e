package ilog.views.gantt.swing;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollUtil;
import ilog.views.gantt.IlvTimeScrollable;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VisibleTimeChangedEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;

import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A scrollbar which supports time.
 * You can impose a min and max time range and a mininum visible duration.
 */
public class IlvTimeScrollBar
    extends JScrollBar
    implements IlvTimeScrollable
{

    private Date visibleTime = IlvTimeScrollUtil.DEFAULT_TIME;
    private IlvDuration visibleDuration = IlvTimeScrollUtil.DEFAULT_DURATION;
    private Date minVisibleTime;
    private Date maxVisibleTime;
    private IlvDuration minVisibleDuration =
        IlvTimeScrollable.DEFAULT_MINIMUM_DURATION;

    /**
     * Not serialized; readObject resets both flags to false.
     */
    private transient boolean adjustmentFired;
    private transient boolean ignoreStateChange;

    /**
     * Default visible range.
     */
    public IlvTimeScrollBar() {
        // Value 400 and extent 200 on 0..1000. With no time bounds, 200 units span one visible
        // duration around visibleTime.
        super(JScrollBar.HORIZONTAL, 400, 200, 0, 1000);
        getModel().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    Date t = computeVisibleTime();
                    // While dragging, each change fires at once; adjustmentFired stops the final
                    // non-adjusting change from firing a second time.
                    if (getValueIsAdjusting()) {
                        adjustmentFired = true;
                        fireVisibleTimeChanged(t);
                    } else if (!ignoreStateChange) {
                        if (!adjustmentFired) {
                            fireVisibleTimeChanged(t);
                        }
                        adjustmentFired = false;
                        // visibleTime is committed only once adjusting ends.
                        visibleTime = t;
                        // With no bounds, the bar is put back to 400 so scrolling can go further
                        // both ways. ignoreStateChange swallows the one change event that
                        // setValues causes.
                        if (maxVisibleTime == null || minVisibleTime == null) {
                            ignoreStateChange = true;
                            updateScrollBarValues();
                        }
                    } else {
                        // Consumes the event caused by the re-centering above and re-arms normal
                        // handling.
                        ignoreStateChange = false;
                    }
                }
            });
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        int oldWidth = getWidth();
        super.setBounds(x,y,width,height);
        // Only with both bounds set, and never on the first layout, when the old width is 0.
        if (oldWidth != 0 && width != oldWidth &&
            minVisibleTime != null && maxVisibleTime != null) {
            widthChanged(oldWidth, width);
        }
    }

    /**
     * Called when the width of the component changes.
     * When this method is called, the two parameters
     * have necessarily different values - normally, the newWidth
     * is the value that the subclass passed in to super.setBounds,
     * where the older value is the value returned by getWidth()
     * in setBounds.
     * <p>
     * Subclasses should not call this method directly, as the parameters
     * don't necessarily reflect the current bounds.
     * @param oldWidth The old width of the component.
     * @param newWidth The new width of the component.
     */
    protected void widthChanged(int oldWidth, int newWidth) {
        if (oldWidth != 0 && newWidth != oldWidth) {
            long millis = getVisibleDuration().getMillis();
            // Duration scales with width to keep the time per pixel. Example: 10 days at 500 px
            // becomes 12 days at 600 px.
            millis = millis * newWidth / oldWidth;
            setVisibleDuration(new IlvDuration(millis));
        }
    }

    /**
     * Compute the start of the component in time.
     */
    private Date computeVisibleTime() {
        Date result;
        if (minVisibleTime != null && maxVisibleTime != null) {
            // Bounded mode maps 0..1000 linearly onto min..max. Example: a 10-day range and value
            // 250 give min plus 2.5 days.
            long millis =
                IlvTimeUtil.subtract(maxVisibleTime, minVisibleTime).getMillis();
            result = IlvTimeUtil.add(minVisibleTime,
                                     new IlvDuration(getValue() * millis / 1000));
        } else {
            // Unbounded mode measures from the centre value 400. Example: a 1-hour duration and
            // value 500 give visibleTime plus 30 minutes.
            result =
                IlvTimeUtil.add(visibleTime,
                                new IlvDuration((getValue() - 400) *
                                                visibleDuration.getMillis() /
                                                200));
        }
        // The start is trimmed against the current duration, so it can differ from the raw mapped
        // time.
        return IlvTimeScrollUtil.trimInterval(this, result,
                                              getVisibleDuration()).getStart();
    }

    /**
     * Update the scroll bar values.
     */
    private void updateScrollBarValues() {
        if (minVisibleTime != null && maxVisibleTime != null) {
            long millis =
                IlvTimeUtil.subtract(maxVisibleTime, minVisibleTime).getMillis();
            // Inverse of computeVisibleTime. Example: a 10-day range, visibleTime 2 days after min
            // and a 1-day duration give value 200, extent 100, unit 10 and block 50.
            long value = millis == 0 ? 0 : 1000L *
                IlvTimeUtil.subtract(visibleTime, minVisibleTime).getMillis() /
                millis;
            long extent = millis == 0 ? 1000 :
                1000L * visibleDuration.getMillis() / millis;
            setValues((int) value, (int) extent,0,1000);
            // Increments never drop below 1 and 5, even for tiny extents.
            setUnitIncrement(Math.max(1,(int) extent / 10));
            setBlockIncrement(Math.max(5,(int)extent / 2));
        } else {
            setValues(400, 200,0,1000);
            setUnitIncrement(10);
            setBlockIncrement(100);
        }
    }

    /**
     * Checks an interval.
     */
    private void setInterval(Date visibleTime, IlvDuration visibleDuration) {
        // Every setter goes through here; the stored time and duration are those trimInterval
        // returns, not the arguments.
        IlvTimeInterval interval =
            IlvTimeScrollUtil.trimInterval(this, visibleTime, visibleDuration);
        this.visibleTime = interval.getStart();
        this.visibleDuration = interval.getDuration();
        updateScrollBarValues();
    }

    /**
     * Return the minimum time supported by this time scroll bar.
     * Default is <code>null</code> (means no min time).
     */
    public Date getMinVisibleTime() {
        return minVisibleTime;
    }

    /**
     * Set the minimum time supported by this time scroll bar.
     * The visible time and duration are adjusted accordingly, if they are
     * outside of the new min/max range.
     */
    public void setMinVisibleTime(Date t) {
        if (t == null) {
            minVisibleTime = null;
        } else {
            // An equal min and max are accepted; on failure the old minimum is kept.
            if (maxVisibleTime != null && t.after(maxVisibleTime)) {
                throw new IllegalArgumentException("The minimum time must be " +
                                                   "before the maximum time.");
            }
            minVisibleTime = t;
        }
        // Re-trimmed even when the bound is cleared, so the bar switches to unbounded values.
        setInterval(visibleTime, visibleDuration);
    }

    /**
     * Return the maximum time supported by this time scroll bar.
     * Default is <code>null</code> (means no max time).
     */
    public Date getMaxVisibleTime() {
        return maxVisibleTime;
    }

    /**
     * Set the maximum time supported by this time scroll bar.
     * The visible time and duration are adjusted accordingly, if they are
     * outside of the new min/max range.
     */
    public void setMaxVisibleTime(Date t) {
        if (t == null) {
            maxVisibleTime = null;
        } else {
            // An equal min and max are accepted; on failure the old maximum is kept.
            if (minVisibleTime != null && minVisibleTime.after(t)) {
                throw new IllegalArgumentException("The maximum time must be "+
                                                   "after the minimum time.");
            }
            maxVisibleTime = t;
        }
        setInterval(visibleTime, visibleDuration);
    }

    /**
     * Return the minimum visible duration.
     */
    public IlvDuration getMinVisibleDuration() {
        return minVisibleDuration;
    }

    /**
     * Set the minimum visible duration.
     */
    public void setMinVisibleDuration(IlvDuration d) {
        if (d == null) {
            throw new IllegalArgumentException("Duration must not be null");
        }
        this.minVisibleDuration = d;
        // The current interval is re-trimmed against the new minimum duration.
        setInterval(visibleTime, visibleDuration);
    }

    /**
     * Return the first visible time.
     * @return The time for the first column.
     */
    public Date getVisibleTime() {
        return this.visibleTime;
    }

    /**
     * Set the first visible time.
     * @param min The first time.
     * @exception IllegalArgumentException if <code>min</code> is null.
     */
    public void setVisibleTime(Date min) {
        if (min == null) {
            throw new IllegalArgumentException("visible time cannot be null");
        }

        // An equal time returns without trimming or updating the bar.
        if (min.equals(this.visibleTime))
            return;

        setInterval(min, visibleDuration);
    }

    /**
     * Return the visible duration.
     */
    public IlvDuration getVisibleDuration() {
        return visibleDuration;
    }

    /**
     * Set the visible duration.
     * @exception IllegalArgumentException if <code>duration</code>
     * is null.
     */
    public void setVisibleDuration(IlvDuration duration) {
        if (duration == null) {
            throw new IllegalArgumentException("visible duration cannot be null");
        }

        // An equal duration returns without trimming or updating the bar.
        if (duration.equals(this.visibleDuration)) {
            return;
        }

        setInterval(visibleTime, duration);
    }

    public IlvTimeInterval getVisibleInterval() {
        return new IlvTimeInterval(visibleTime,visibleDuration);
    }

    public void setVisibleInterval(Date min, IlvDuration duration) {
        if (min == null || duration == null) {
            throw new IllegalArgumentException("visible time "+
                                               "or duration cannot be null");
        }
        // No equality short-cut; the interval is always trimmed again.
        setInterval(min,duration);
    }

    /**
     * Add a <code>TimeScrollListener</code>.
     */
    public void addTimeScrollListener(TimeScrollListener listener) {
        listenerList.add(TimeScrollListener.class,listener);
    }

    /**
     * Remove a <code>TimeScrollListener</code>.
     */
    public void removeTimeScrollListener(TimeScrollListener listener) {
        listenerList.remove(TimeScrollListener.class,listener);
    }

    /**
     * Fires a visible time changed event.
     */
    protected void fireVisibleTimeChanged(Date time) {
        VisibleTimeChangedEvent event =
            new VisibleTimeChangedEvent(this, time,false);
        Object[] l = listenerList.getListenerList();
        // The array holds class and listener pairs; walking backwards notifies the most recently
        // added listener first.
        for (int i = l.length-2; i >=0; i-=2) {
            if (l[i] == TimeScrollListener.class) {
                ((TimeScrollListener)l[i+1]).visibleTimeChanged(event);
            }
        }
    }

    private void readObject(ObjectInputStream in)
        throws IOException,ClassNotFoundException
    {
        // Transient flags would otherwise be default values; resetting them makes the state
        // explicit for the change listener.
        in.defaultReadObject();
        adjustmentFired = false;
        ignoreStateChange = false;
    }
}

package ilog.views.gantt;

import ilog.views.gantt.event.TimeScrollListener;

import java.util.Date;

/**
 * <code>IlvTimeScrollable</code> allows to inspect and modify the
 * time range of a scrollable user interface component.
 *
 * <p>
 * <code>IlvTimeScrollable</code> provides standard methods for retrieving and
 * modifying the visible time interval and the total time interval.
 * Moreover, it provides mechanism to listen to change in both time
 * intervals.
 *
 * <p>
 * A <i>visible time interval</i> is a pair
 * <code>(start,duration)</code>, where <code>start</code>
 * represents the beginning of a time interval and
 * <code>duration</code> the time length of an interval.
 *
 * <p>
 * A <i>total time interval</i> is a pair
 * <code>(start,end)</code> delimiting the minimum and maximum time
 * range of a scrollable.
 */

public interface IlvTimeScrollable
{
    /** The minimum duration if unspecified is one minute.
     */
    public static final IlvDuration DEFAULT_MINIMUM_DURATION = IlvDuration.ONE_MINUTE;

    /**
     * Returns the minimum value in the time range which can reached
     * when scrolling.
     * @return The minimum time which can be reached when scrolling.
     */
    public Date getMinVisibleTime();

    /**
     * Sets the minimum value in the time range which can reached
     * when scrolling.
     *
     * @param leftTime The minimum value in the time range which can reached
     * when scrolling.
     */
    public void setMinVisibleTime(Date leftTime);

    /**
     * Returns the maximum value in the time range which can reached
     * when scrolling.
     * @return The maximum time which can be reached when scrolling.
     */
    public Date getMaxVisibleTime();

    /**
     * Sets the maximum value in the time range which can reached
     * when scrolling.
     *
     * @param rightTime The maximum value in the time range which can reached
     * when scrolling.
     */
    public void setMaxVisibleTime(Date rightTime);

    /**
     * Returns the minimum time duration which can be displayed.
     * @return The minimum visible time duration of this scrollable.
     */
    public IlvDuration getMinVisibleDuration();

    /**
     * Sets the minimum time duration which can be displayed.
     *
     * @param duration The new minimum visible time duration for this scrollable.
     */
    public void setMinVisibleDuration(IlvDuration duration);

    /**
     * Returns the time value of the leftmost side of the visible time interval.
     * @return The time value of the leftmost side of the visible time interval.
     */
    public Date getVisibleTime();

    /**
     * Sets the time value of the leftmost side of the visible time interval.
     * @param time The time value of the leftmost side of the visible time 
     * interval.
     */
    public void setVisibleTime(Date time);

    /**
     * Returns the duration of the visible time interval.
     * @return The duration of the visible time interval.
     */
    public IlvDuration getVisibleDuration();

    /**
     * Sets the duration of the visible time interval.
     *
     * @param duration the duration of the visible time interval.
     */
    public void setVisibleDuration(IlvDuration duration);

    /**
     * Gets the time interval that is currently visible.
     * @return The time interval that is currently visible.
     */
    public IlvTimeInterval getVisibleInterval();

    /**
     * Sets the time interval that is currently visible.
     * @param time the start time of the visible time interval.
     * @param duration the duration of the visible time interval.
     */
    public void setVisibleInterval(Date time, IlvDuration duration);

    /**
     * Adds a listener who will be notified whenever the visible time
     * interval changed.
     * @param l A TimeScrollListener.
     */
    public void addTimeScrollListener(TimeScrollListener l);

    /**
     * Removes a TimeScrollListener.
     * @param l A TimeScrollListener.
     */
    public void removeTimeScrollListener(TimeScrollListener l);
}

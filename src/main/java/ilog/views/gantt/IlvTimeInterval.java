package ilog.views.gantt;

import ilog.views.util.text.IlvDateFormatFactory;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * <code>IlvTimeInterval</code> defines a contiguous period of time.
 * The interval is defined by start and end dates.
 *
 * <p>
 * <code>IlvTimeInterval</code> also provides some helper methods for
 * computing the intersection or union of two intervals,
 * determining the overlapping of two intervals
 * and determining if a particular date is inside an interval.
 *
 * @see IlvHierarchyNode
 * @see IlvActivity
 */
public class IlvTimeInterval
    implements Cloneable, Serializable
{
    /**
     * Constructs an interval with the specified start and end dates.
     * The order of the dates is adjusted if <i>start</i> is later than
     * <i>end</i>.
     * @exception IllegalArgumentException if <i>start</i> or <i>end</i> is
     * null.
     */
    public IlvTimeInterval(Date start, Date end)
    {
        if ( start == null || end == null)
            throw new IllegalArgumentException(
                "Start and end times cannot be null");

        // The given Date objects are kept by reference, so changing them later alters this
        // interval without any reordering.
        _start = start;
        _end = end;

        ensureOrder();
    }

    /**
     * Constructs an interval with the specified start date
     * and duration.  The order of the start and end dates
     * is adjusted according to the (possibly negative) duration.
     */
    public IlvTimeInterval(Date start, IlvDuration duration)
    {
        // A negative duration puts the computed end before start, which ensureOrder then swaps:
        // start 10:00 with -2 hours gives 08:00 to 10:00.
        this(start, IlvTimeUtil.add(start, duration));
    }

    // ensure start is before end, swapping them if necessary
    private void ensureOrder()
    {
        // Equal dates are left as they are, so zero-length intervals are allowed.
        if ( _end.before(_start) ) {
            Date temp = _start;
            _start = _end;
            _end = temp;
        }
    }

    /**
     * Creates clone of this interval.
     */
    public Object clone()
    {
        try {
            // Object.clone is shallow, so the clone shares the same Date instances.
            return super.clone();
        } catch ( CloneNotSupportedException e ) {
            // can't happen
            throw new InternalError();
        }
    }

    /**
     * Returns the start of the interval
     */
    public Date getStart() { return _start; }
    /**
     * Sets the start time of the interval
     */
    public void setStart(Date start) {
        // A null date here fails with NullPointerException in ensureOrder, not with the
        // constructor's IllegalArgumentException. A start later than the end is swapped, so the
        // old end becomes the start.
        _start = start;

        ensureOrder();
    }

    /**
     * Returns the end of the interval
     */
    public Date getEnd() { return _end; }
    /**
     * Sets the end time of the interval
     */
    public void setEnd(Date end) {
        _end = end;

        ensureOrder();
    }

    /**
     * Sets both the start and end dates of the interval.
     * The order of <i>start</i> and <i>end</i> is automatically
     * adjusted if needed.
     */
    public void setInterval(Date start, Date end) {
        _start = start;
        _end = end;

        ensureOrder();
    }

    /**
     * Sets the start time and duration of the interval.
     * @param start the start time.
     * @param duration the duration of the interval.  May be positive,
     * negative, or zero.
     */
    public void setInterval(Date start, IlvDuration duration)
    {
        setInterval(start, IlvTimeUtil.add(start, duration));
    }

    /**
     * Returns the duration of the interval (i.e. the difference between
     * the end time the start time).
     */
    public IlvDuration getDuration()
    {
        // Never negative, because ensureOrder keeps the end from falling before the start.
        return IlvTimeUtil.subtract(_end, _start);
    }

    /**
     * Sets the duration of the interval.  The interval
     * is adjusted by adjusting the end time according
     * to the specified duration.
     * @param duration the new duration of the interval.  May be positive,
     * negative, or zero.
     */
    public void setDuration(IlvDuration duration) {
        // A negative duration puts the end before the start, and the swap in setEnd moves the
        // start back instead.
        setEnd(IlvTimeUtil.add(_start, duration));
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     */
    public boolean equals(Object o)
    {
        if ( this == o ) return true;

        if ( !(o instanceof IlvTimeInterval)) return false;

        IlvTimeInterval i = (IlvTimeInterval) o;
        return getStart().equals(i.getStart())
            && getEnd().equals(i.getEnd());
    }

    /**
     * Returns a hash code value for the object.
     */
    public int hashCode()
    {
        // Summing both hashes keeps this consistent with equals, which compares the same two
        // dates.
        return getStart().hashCode() + getEnd().hashCode();
    }

    /**
     * Returns true if the specified interval has any dates in common with 
     * this interval.
     */
    public boolean overlaps(IlvTimeInterval ti2)
    {
	long first = Math.max(getStart().getTime(), 
			      ti2.getStart().getTime());
	long last = Math.min(getEnd().getTime(), ti2.getEnd().getTime());
        // The test is inclusive: intervals that only touch, one ending at the instant the other
        // starts, count as overlapping.
        return last >= first;        
    }

    /**
     * Computes the intersection between two intervals
     * and returns the result as a new interval.  If this
     * interval does not overlap the specified interval, this
     * method returns null.
     */
    public IlvTimeInterval intersection(IlvTimeInterval ti2)
    {
	long first = Math.max(getStart().getTime(), 
			      ti2.getStart().getTime());
	long last = Math.min(getEnd().getTime(), ti2.getEnd().getTime());
        // Touching intervals yield a zero-length interval at the shared instant.
        if ( last >= first )
        {
            // overlapping, return the intersection
            return new IlvTimeInterval(new Date(first), new Date(last));
        }
        else
        {
            // not overlapping, return null
            return null;
        }
    }

    /**
     * Computes the union between two intervals
     * and returns the result as a new interval.  If this
     * interval does not overlap the specified interval,
     * then the union includes any gap between the two intervals.
     */
    public IlvTimeInterval union(IlvTimeInterval ti2)
    {	
	long first = Math.min(getStart().getTime(), 
			      ti2.getStart().getTime());
	long last = Math.max(getEnd().getTime(), ti2.getEnd().getTime());
        // Covers any gap: 1:00-2:00 and 5:00-6:00 give 1:00-6:00.
        return new IlvTimeInterval(new Date(first), new Date(last));
    }

    /**
     * Determines if this interval contains the specified
     * time.  The endpoints of the interval are considered to
     * be included in the interval.
     */
    public boolean contains(Date time)
    {
        // Both endpoints count as inside; a null time throws NullPointerException.
        long timeTime = time.getTime();
        return timeTime >= getStart().getTime() && timeTime <= getEnd().getTime();
    }

    /**
     * Returns a string representing this time interval.
     */
    public String toString()
    {
        DateFormat f = IlvDateFormatFactory.getDateTimeInstance();
	StringBuffer sb = new StringBuffer();
	sb.append('[');
        sb.append(f.format(getStart()));
	sb.append(" - ");
	sb.append(f.format(getEnd()));
	sb.append(']');
	return sb.toString();
    }

    private Date _start;
    private Date _end;
}

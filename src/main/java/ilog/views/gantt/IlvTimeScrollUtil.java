package ilog.views.gantt;

import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvTimeConverter;
import ilog.views.util.annotation.NoWarning;
import ilog.views.util.text.internal.IlvFormatUtil;
import ilog.views.util.time.IlvCalendarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

@NoWarning("java.util.GregorianCalendar.<init>(int, int, int)")
public class IlvTimeScrollUtil {

    /**
     * GregorianCalendar months are zero-based, so these are January 1 of year 1 and December 31 of
     * year 9999. Both are midnight in the default time zone and are fixed at class load.
     */
    private static final Date MIN_TIME = new GregorianCalendar(1, 0, 1).getTime();
    private static final Date MAX_TIME = new GregorianCalendar(9999, 11, 31).getTime();

    /** Returns the default time: the date given by the
     * ilog.views.gantt.DefaultTime system property (format yyyyMMdd),
     * if set and parsable, otherwise the start of the current day.
    */
    
    @NoWarning("java.text.SimpleDateFormat.<init>(java.lang.String, java.util.Locale)")
    private static Date defaultTime() {
        Date date = null;
        // Any failure while reading or parsing the property is swallowed, and the method falls
        // back to the current day.
        try {
            String datestr = System.getProperty("ilog.views.gantt.DefaultTime");
            if (datestr != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                date = IlvFormatUtil.parseFully(sdf, datestr);
            }
        } catch (Exception e) { }
        if (date != null)
            return date;
        Calendar cal = Calendar.getInstance(Locale.US);
        // Truncates to the start of the day, so the default has no time-of-day part.
        IlvCalendarUtil.dayFloor(cal);
        return cal.getTime();
    }
    
    /**
     * Evaluated once when the class loads; setting the system property afterwards has no effect.
     */
    public static final Date DEFAULT_TIME = defaultTime();
    
    /** The default duration shown in the chart is a week.
     */
    public static final IlvDuration DEFAULT_DURATION = IlvDuration.ONE_WEEK;
    
    // constructor is private since all methods are static
    private IlvTimeScrollUtil() { }


    /** x0 = floor(-units(<i>time</i>)*<i>x11</i>) + <i>bias</i>, plus a
     * left margin of 10 if <i>x11</i> is negative
     */
    public static double getX0(IlvTimeConverter converter, 
			       Date time, int bias, double x11) {
	return getX0(converter, time, bias, 10, x11);
    }

    /** 
     * x0 = floor(-units(<i>time</i>)*<i>x11</i>) + <i>bias</i>, plus
     * <i>leftMargin</i> if <i>x11</i> is negative
     */
    public static double getX0(IlvTimeConverter converter, 
			       Date time, int bias, int leftMargin, double x11) {
	// Example: units 100, x11 2 and bias 5 give 5 + floor(-200) = -195.
	double x0 = bias + Math.floor(-converter.getUnits(time)*x11);
	if (x11 < 0)
	    x0 += leftMargin;
	return x0;
    }
    
    /** <i>x11</i> = <i>width</i> / (units(<i>time</i>+<i>duration</i>) -
     * units(<i>time</i>))
     */
    public static double getX11(IlvTimeConverter converter, Date time,
				IlvDuration duration, int width) {
	// A non-positive width gives a neutral scale of 1 rather than a zero or negative one.
	if (width <= 0) return 1;
	Date end = IlvTimeUtil.add(time, duration);
	double units0 = converter.getUnits(time);
	double units11 = converter.getUnits(end);
	// Example: a width of 700 over a span of 7 units gives 100 per unit.
	return ((units0 == units11) 
		? (double) 1  // just to prevent 0/0 ==> NaN
		: width/(units11 - units0));
    }
    
    /** t = atTime((x-<i>x0</i>)/<i>x11</i>) */
    public static Date getTime(long x, IlvTimeConverter converter, 
			       double x0, double x11) {
	// Inverse of getPosition, apart from its floor: x = units * x11 + x0 solved for units.
	return converter.getTime((x-x0)/x11);
    }

    /** t = atTime((x-<i>x0</i>)/<i>x11</i>) */
    public static Date getTime(long x, IlvTimeConverter converter,
                               IlvTransformer trans)
    {
        return getTime(x, converter, trans.getx0(), trans.getx11());
    }
    
    /** x = floor(units(t)*<i>x11</i>+<i>x0</i>) */
    public static long getPosition(Date time, IlvTimeConverter converter, 
                                   double x0, double x11)
    {
        // Floor, not truncation, so negative positions round toward minus infinity: -2.5 gives -3.
        return (long)Math.floor(x0 + converter.getUnits(time)*x11);
    }

    /** x = floor(units(t)*<i>x11</i>+<i>x0</i>) */
    public static long getPosition(Date time, IlvTimeConverter converter,
                                   IlvTransformer trans)
    {
        return getPosition(time, converter, trans.getx0(), trans.getx11());
    }
    
    /** Returns the smallest time used when trimming intervals
     * without a minimum time.
     */
    public static Date getMinUnboundedTime() {
	// return a copy to prevent aliasing
	return (Date)MIN_TIME.clone();
    }
    
    /** Returns the largest time used when trimming intervals
     * without a maximum time.
     */
    public static Date getMaxUnboundedTime() {
	// return a copy to prevent aliasing
	return (Date)MAX_TIME.clone();
    }

    /**
     * Trims interval by modifying <i>interval</i> to be contained within
     * bounds of <i>minTime</i> and <i>maxTime</i>.
     * @param interval suggested interval.
     * @param minTime minimum permissible value for start of interval.
     * If null, then MIN_TIME is assumed.
     * @param maxTime maximum permissible value for end of interval.
     * If null, then MAX_TIME is assumed.
     * @param minDuration minimum duration of the interval, as long as it
     * does not exceed the span between <i>minTime</i> and <i>maxTime</i>.
     */
    public static void trimInterval(IlvTimeInterval interval,
				    Date minTime, Date maxTime,
				    IlvDuration minDuration) {
	if (minTime == null)
	    minTime = MIN_TIME;
	if (maxTime == null)
	    maxTime = MAX_TIME;
	long maxMs = maxTime.getTime();
	long totalDuration = maxMs - minTime.getTime();
	// The duration is raised to minDuration but capped at the full span, so the result always fits
	// between the bounds; minDuration must not be null.
	long myDuration = Math.max(
	    interval.getDuration().getMillis(),
	    minDuration.getMillis());
	if (myDuration > totalDuration)
	    myDuration = totalDuration;
	Date start = interval.getStart();
	// A start moved up to minTime keeps the end within maxTime because the duration is capped. An
	// interval that runs past maxTime is shifted left with its duration kept: bounds 0 and 100,
	// start 90, duration 30 give 70 to 100.
	if (start.before(minTime))
	    start = minTime;
	else if (start.getTime()+myDuration > maxMs)
	    start = new Date(maxMs-myDuration);
	// The given interval is modified in place.
	interval.setInterval(start,
	    new Date(start.getTime()+myDuration));
    }
    
    /**
     * Trims interval by modifying <i>interval</i> to be contained within
     * bounds of <i>minTime</i> and <i>maxTime</i>.  The minimum
     * duration of the interval is given by DEFAULT_MINIMUM_DURATION.
     */
    public static void trimInterval(IlvTimeInterval interval,
				    Date minTime, Date maxTime) {
	IlvTimeScrollUtil.trimInterval(interval, minTime, maxTime,
				    IlvTimeScrollable.DEFAULT_MINIMUM_DURATION);
    }
    
    /**
     * Trims the interval that starts at <i>start</i> for <i>duration</i>
     * by modifying it to be contained within bounds of <i>minTime</i>
     * and <i>maxTime</i> and by guaranteeing that the duration is equal
     * to or greater than <i>minDuration</i> provided that the result
     * does not exceed the interval between <i>minTime</i> and
     * <i>maxTime</i>.
     * A new time interval is constructed and returned for subsequent use.
     */
    public static IlvTimeInterval trimInterval(
	Date start, IlvDuration duration, 
	Date minTime, Date maxTime, IlvDuration minDuration) {
	IlvTimeInterval i = new IlvTimeInterval(start, duration);
	trimInterval(i, minTime, maxTime, minDuration);
	return i;
    }
    
    /**
     * Trims the interval that starts at <i>start</i> for <i>duration</i>
     * by modifying it to be contained within bounds of <i>minTime</i>
     * and <i>maxTime</i>.  A new time interval is constructed and returned
     * for subsequent use.  The minimum duration is given by
     * DEFAULT_MINIMUM_DURATION.
     */
    public static IlvTimeInterval trimInterval(
	Date start, IlvDuration duration, Date minTime, Date maxTime) {
	IlvTimeInterval i = new IlvTimeInterval(start, duration);
	trimInterval(i, minTime, maxTime, IlvTimeScrollable.DEFAULT_MINIMUM_DURATION);
	return i;
    }
    
    /**
     * Modifies <i>interval</i> to be contained within bounds of
     * <i>scrollable</i>'s minVisibleTime and maxVisibleTime and by
     * guaranteeing that the duration is equal to or greater than
     * minVisibleDuration provided that the result does not exceed
     * the interval between the minimum visible time and the
     * maximum visible time.
     */
    public static void trimInterval(
	IlvTimeScrollable scrollable, IlvTimeInterval interval) {
	IlvTimeScrollUtil.trimInterval(interval,
	    scrollable.getMinVisibleTime(), scrollable.getMaxVisibleTime(),
	    scrollable.getMinVisibleDuration());
    }
    
    /**
     * Modifies the interval that starts at <i>start</i> for <i>duration</i>
     * to be contained within bounds of <i>scrollable</i>'s minVisibleTime
     * and maxVisibleTime and by guaranteeing that the duration is equal to
     * or greater than minVisibleDuration provided that the result does
     * not exceed the interval between the minimum visible time and the
     * maximum visible time.
     * A new time interval is constructed and returned.
     */
    public static IlvTimeInterval trimInterval(
	IlvTimeScrollable scrollable, Date start, IlvDuration duration) {
	return IlvTimeScrollUtil.trimInterval(start, duration, 
	    scrollable.getMinVisibleTime(), scrollable.getMaxVisibleTime(),
	    scrollable.getMinVisibleDuration());
    }
    
}

package ilog.views.gantt;

import ilog.views.gantt.graphic.IlvLinearTimeConverter;
import ilog.views.gantt.graphic.IlvTimeConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;

/**
 * This class manages information for a time ruler or a chart that
 * can be presented with a horizontal scrollbar.  The class computes the
 * transformation functions (time to x, x to time, and time to x11) and
 * associates the window with the model and with the time converter.
 * It can provide information when the model is changed and when the
 * time converter is changed.
 */
public class IlvTimeScrollSupport
    extends IlvTimeScrollController
{
    /**
     * zoomFactor and offset are a cache over the converter, visible time, duration, view and
     * direction. Any change to those inputs must clear zoomValid and/or offsetValid, and
     * ensureComputed rebuilds the cache lazily.
     */
    private IlvTimeConverter timeConverter;
    private double zoomFactor = 1.;
    private double offset = 0;
    private boolean constantZoomFactor = true;
    /**
     * The validity flags are transient, and readObject resets them so the cache is always
     * recomputed after deserialization.
     */
    private transient boolean zoomValid = false;
    private transient boolean offsetValid = false;
    private int viewStart = 0;
    private int viewWidth = 0;
    private boolean leftToRight = true;
    private transient boolean adjustingWidth = false;

    public IlvTimeScrollSupport(IlvTimeScrollable model)
    {
	this.timeConverter = new IlvLinearTimeConverter();
	setOwner(model);
    }

    public IlvTimeScrollSupport()
    {
	this((IlvTimeScrollable)null);
    }

    /**
     * The copy shares the converter and takes the view geometry, but its cache starts invalid.
     */
    public IlvTimeScrollSupport(IlvTimeScrollSupport scrollSupport)
    {
	super(scrollSupport);
	this.timeConverter = scrollSupport.getTimeConverter();
	this.viewStart = scrollSupport.getViewStart();
	this.viewWidth = scrollSupport.getViewWidth();
	this.leftToRight = scrollSupport.isLeftToRight();
	this.constantZoomFactor =
	    scrollSupport.isConstantZoomFactorOnWidthChange();
    }

    void applyVisibleTime(Date newTime) {
	// With a linear converter the zoom depends only on the duration, so moving the start time
	// keeps the zoom. A nonlinear converter changes scale with time.
	if (!getTimeConverter().isLinear())
	    zoomValid = false;
	offsetValid = false;
	super.applyVisibleTime(newTime);
    }

    void applyVisibleDuration(IlvDuration newDuration) {
	// A width change with a constant zoom factor also changes the duration, but keeps the
	// pixels-per-time ratio, so only the offset is invalid.
	if (!adjustingWidth || !isConstantZoomFactorOnWidthChange())
	    zoomValid = false;
	offsetValid = false;
	super.applyVisibleDuration(newDuration);
    }

    void applyVisibleTimeAndDuration(Date newTime,
				     IlvDuration newDuration,
				     boolean duringAdjust,
				     boolean adjustingNewDuration) {
	if (!adjustingWidth || !isConstantZoomFactorOnWidthChange())
	    zoomValid = false;
	offsetValid = false;
	super.applyVisibleTimeAndDuration(newTime, newDuration,
					  duringAdjust,
					  adjustingNewDuration);
    }

    /**
     * Returns the <code>IlvTimeConverter</code> associated with this object.
     * @see #setTimeConverter(IlvTimeConverter)
     */
    public IlvTimeConverter getTimeConverter() {
	return timeConverter;
    }

    /**
     * Sets the <code>IlvTimeConverter</code> used to convert time to abscissa.
     * @exception IllegalArgumentException if <code>newConverter</code> is <code>null</code>
     * @see #getTimeConverter()
     */
    public void setTimeConverter(IlvTimeConverter newConverter) {
	if (newConverter == null) {
	    throw new IllegalArgumentException("time converter cannot be null");
	}
	IlvTimeConverter oldConverter = timeConverter;
	timeConverter = newConverter;
	zoomValid = false;
	offsetValid = false;
	timeConverterChanged(oldConverter, newConverter);
    }

    /**
     * This method is called after the graphic object's time converter has
     * been changed.  Developers can override this method in order to
     * react to the modification.  The default implementation
     * does nothing.
     * @param oldConverter The old <code>IlvTimeConverter</code> that was
     * replaced.
     * @param newConverter The new <code>IlvTimeConverter</code>.
     */
    protected void timeConverterChanged(IlvTimeConverter oldConverter,
					IlvTimeConverter newConverter) {}

    /**
     * Right-to-left charts use a negated zoom, so positions decrease as time increases.
     */
    private void updateZoomFactor() {
	zoomFactor  = IlvTimeScrollUtil.getX11(getTimeConverter(),
					       getVisibleTime(),
					       getVisibleDuration(),
					       getViewWidth());
	if (!isLeftToRight()) {
	    zoomFactor = -zoomFactor;
	}
    }

    /**
     * The offset is derived from zoomFactor, so updateZoomFactor must run first; ensureComputed
     * keeps this order.
     */
    private void updateOffset() {
	offset = IlvTimeScrollUtil.getX0(getTimeConverter(),
					 getVisibleTime(),
					 getViewStart(),
					 getViewWidth(),
					 zoomFactor);
    }

    private void ensureComputed() {
	if (!zoomValid) {
	    updateZoomFactor();
	    zoomValid = true;
	}
	if (!offsetValid) {
	    updateOffset();
	    offsetValid = true;
	}
    }

    /**
     * Returns the location of the first X pixel visible in
     * the visible portion of the chart.
     * @see #getViewWidth()
     * @see #setViewStart(int)
     * @see #setViewWidth(int)
     * @see #setViewWidth(int,boolean)
     */
    public int getViewStart() {
	return viewStart;
    }

    /**
     * Sets the location of the first X pixel visible in
     * the visible part of the chart.
     * @param viewStart The X pixel.
     * @see #getViewStart()
     * @see #getViewWidth()
     * @see #setViewWidth(int)
     * @see #setViewWidth(int,boolean)
     */
    public void setViewStart(int viewStart) {
	if (viewStart == this.viewStart)
	    return;
	this.viewStart = viewStart;
	offsetValid = false;
    }

    /**
     * Returns the width, in pixels of the visible area of the attached 
     * chart.
     * @see #setViewWidth(int)
     * @see #getViewStart()
     * @see #setViewStart(int)
     * @see #isConstantZoomFactorOnWidthChange()
     */
    public int getViewWidth() {
	return viewWidth;
    }

    /**
     * Specifies if the chart is displayed from left to right or not.
     * The default is true.
     * @see #isLeftToRight()
     */
    public void setLeftToRight(boolean flag) {
	leftToRight = flag;
	zoomValid = false;
	offsetValid = false;
    }
    
    /**
     * Returns whether the chart is displayed from left to right.
     * The default value is true.
     * @see #setLeftToRight(boolean)
     */
    public boolean isLeftToRight() {
	return leftToRight;
    }

    /**
     * Returns whether the zoom factor is kept constant when the view width
     * changes.
     * @see #setConstantZoomFactorOnWidthChange(boolean)
     * @see #isConstantZoomFactorOnWidthChange()
     */
    public boolean isConstantZoomFactorOnWidthChange() {
	return constantZoomFactor;
    }

    /**
     * Sets whether the zoom factor needs to be kept constant when the view
     * width changes.
     * If the constant is set to <code>false</code>, the zoom factor is instead 
     * computed to display the same visible duration on the new width.
     * @see #isConstantZoomFactorOnWidthChange()
     */
    public void setConstantZoomFactorOnWidthChange(boolean flag) {
	constantZoomFactor = flag;
    }

    /**
     * Sets the width of the view area, in pixels. 
     * @param width The width.
     * @param duringInteraction If true, the width is set during an interactive
     *     operation.
     * @see #isConstantZoomFactorOnWidthChange()
     */
    public void setViewWidth(int width, boolean duringInteraction) {
	if (width == viewWidth)
	    return;
	// A width of zero or less collapses to 0. It keeps the old zoom when the zoom is meant to stay
	// constant.
	if (width <= 0) {
	    viewWidth = 0;
	    if (!isConstantZoomFactorOnWidthChange()) {
		zoomValid = false;
	    }
	    offsetValid = false;
	    return;
	}
	// A previous width greater than zero is needed to turn the new width into a duration at the
	// current scale. Growing from 0 has no scale, so it only invalidates the cache.
	if (viewWidth > 0) {
	    if (isConstantZoomFactorOnWidthChange()) {
	        Date min = getVisibleTime();
		// The duration is measured with the old cache, before viewWidth changes. For example, at 1
		// hour per 100 pixels, growing from 400 to 600 pixels gives 6 hours.
		IlvDuration duration = IlvTimeUtil.subtract(
		    isLeftToRight() ?
		    getTime(getViewStart() + width) :
		    getTime(getViewStart() + viewWidth - width), min);
		viewWidth = width;
		// If that duration exceeds the allowed min to max time range, the applied duration will be
		// clamped, so the zoom must be recomputed.
		if (getMaxVisibleTime() != null
		    && getMinVisibleTime() != null
		    && duration.compareTo(IlvTimeUtil.subtract(getMaxVisibleTime(),
							       getMinVisibleTime())) > 0) {
		    // keep new duration
		    zoomValid = false;
		}
		offsetValid = false;
		// This flag marks the update as a width adjustment, so applyVisibleDuration keeps the zoom
		// and isAdjusting reports true.
		adjustingWidth = true;
		setVisibleTimeAndDuration(min, duration);
		adjustingWidth = false;
	    }
	    else {
	    	viewWidth = width;
	    	zoomValid = false;
	    	offsetValid = false;
	    }
	}
	else {
	    viewWidth = width;
	    if (!isConstantZoomFactorOnWidthChange()) {
		zoomValid = false;
	    }
	    offsetValid = false;
	}
    }

    /**
     * Sets the width of the view area, in pixels.
     * @param width The width.
     * @see #getViewWidth()
     * @see #setViewWidth(int,boolean)
     * @see #isConstantZoomFactorOnWidthChange()
     */
    public void setViewWidth(int width) {
	setViewWidth(width, false);
    }

    /**
     * Returns the current zoom factor.
     * This factor is used by the companion
     * {@link #getTime(long) } and {@link #getLocation(Date) } methods
     * to implement the optimization of the {@link #IlvTimeScrollSupport()
     * X11 algorithm}.
     * @see #getOffset()
     */
    public double getZoomFactor() {
	ensureComputed();
	return zoomFactor;
    }

    /**
     * Returns the current offset.
     * This offset is used by the companion {@link #getTime(long) } and
     * {@link #getLocation(Date) } methods to implement the optimization of
     * the {@link #IlvTimeScrollSupport() X11 algorithm}.
     * @see #getZoomFactor()
     * @see IlvTimeScrollUtil#getX0(IlvTimeConverter,Date,int,int,double)
     */
    public double getOffset() {
	ensureComputed();
	return offset;
    }

    /**
     * Returns the time matching the position <code>x</code>.
     * @see #getLocation(Date)
     */
    public Date getTime(long x) {
	ensureComputed();
	return IlvTimeScrollUtil.getTime(x, getTimeConverter(),
					 offset, zoomFactor);
    }

    /**
     * Returns the position of a time matching the chart.
     * @see #getTime(long)
     */
    public long getLocation(Date t) {
	ensureComputed();
	return IlvTimeScrollUtil.getPosition(t, getTimeConverter(),
					     offset, zoomFactor);
    }

    /**
     * Computes the time scroll delta defined between two locations, 
     * represented by the parameters <code>from</code> and <code>to</code>.
     * The results is computed so that the time delta furthest
     * from zero is discarded (when applied via x11 and rounding these dates
     * to integer locations, it guarantees that any date located between
     * the two requested locations is visible).
     * If the time converter is not linear, an empirical algorithm is
     * used to converge to an average time value.
     *
     * @param from Start coordinate.
     * @param to End coordinate.
     * @return the new start time.
     */
    public Date computeVisibleTimeScroll(long from, long to) {
	if (from == to)
	    return getVisibleTime();
	IlvTimeConverter tc = getTimeConverter();
	int start = getViewStart();
	int width = getViewWidth();
	boolean leftToRight = isLeftToRight();
	// For a linear converter, scrolling by from - to pixels just shifts the start. Right-to-left
	// charts anchor at the right edge, start + width.
	if (tc.isLinear())
	    return leftToRight ?
		getTime(start + (from - to)) :
		getTime(start + width + (from - to));
	final int MAX_ITER = 10;
	final Date t = getTime(from);
	// When putting t at to, the deltas in location that must be scrolled
	// is wrong because the loc1 is not t but getTime(from) at loc1.
	// On the second step, we'll compute a new time at loc2 and put it
	// at to, then we'll check that the delta is identical and at this
	// point we can stop the iteration.
	// If we do not get a delta of zero or if the delta needs to change
	// the sign, we need to find a time that provides a delta >= to
	// and another delta >= to. We will then need a new time. We compute
	// the average value and keep on going.
	IlvTimeScrollSupport ts = new IlvTimeScrollSupport(this);
	ts.setMinVisibleTime(null);
	ts.setMaxVisibleTime(null);
	Date[] t2 = new Date[MAX_ITER];
	long[] delta = new long[MAX_ITER];
	long minDelta = Long.MAX_VALUE;
	int minIndex = -1;
	long maxDelta = Long.MIN_VALUE;
	int maxIndex = -1;
	boolean converged = false;
	boolean signChanged = false;
	int idx = 0;
	t2[idx] = getVisibleTime();
	delta[idx] = from - to;
	Date nextT = leftToRight ?
	    ts.getTime(start + (from - to)) :
	    ts.getTime(start + width + (from - to));
	if (delta[idx] > 0) {
	    minDelta = delta[idx];
	    minIndex = idx;
	}
	else {
	    maxDelta = delta[idx];
	    maxIndex = idx;
	}
	// Each step puts the candidate start in the copy and measures where t lands relative to to. It
	// stops on an exact hit or after MAX_ITER tries.
	while (!converged && idx < MAX_ITER - 1) {
	    idx++;
	    ts.setVisibleTime(nextT);
	    long loc1 = ts.getLocation(t);
	    long oldDelta = delta[idx - 1];
	    long newDelta = loc1 - to;
	    if (!signChanged) {
		signChanged = (oldDelta < 0) != (newDelta < 0);
	    }
	    t2[idx] = nextT;
	    delta[idx] = newDelta;
	    // minIndex tracks the smallest positive miss and maxIndex the negative miss closest to
	    // zero. Once the sign has flipped, the answer lies between them.
	    if (newDelta > 0) {
		if (newDelta < minDelta) {
		    minDelta = newDelta;
		    minIndex = idx;
		}
	    }
	    else if (newDelta < 0) {
		if (newDelta > maxDelta) {
		    maxDelta = newDelta;
		    maxIndex = idx;
		}
	    }
	    else {
		converged = true;
	    }
	    if (!converged) {
		if (!signChanged) {
		    nextT = leftToRight ?
			ts.getTime(start + newDelta) :
			ts.getTime(start + width + newDelta);
		}
		else {
		    // minIndex and maxIndex are both set here, because a sign change means both a positive
		    // and a negative delta have been recorded.
		    Date d1 = t2[minIndex];
		    Date d2 = t2[maxIndex];
		    long ld1 = d1.getTime();
		    long ld2 = d2.getTime();
		    // Bisection on epoch milliseconds. The sum overflows only for dates near the limits of
		    // the long range.
		    long avg = (ld1 + ld2) / 2;
		    nextT = new Date(avg);
		}
	    }
	}
	// Without convergence, the closest bracketing candidate is used. Without a bracket, the last
	// try is used, and the array is full at that point because the loop ran all MAX_ITER steps.
	if (!converged) {
	    if (signChanged) {
		// We pick the deltas with the smallest difference for now.
		nextT = minDelta < Math.abs(maxDelta) ?
		    t2[minIndex] : t2[maxIndex];
	    }
	    else {
		nextT = t2[t2.length - 1];
	    }
	}
	return nextT;
    }

    /**
     * Width adjustments count as adjusting, just like the parent's own adjusting state.
     */
    boolean isAdjusting() {
	return super.isAdjusting() || adjustingWidth;
    }

    private void readObject(ObjectInputStream stream)
         throws IOException, ClassNotFoundException
    {
        stream.defaultReadObject();
        zoomValid = false;
        offsetValid = false;
        adjustingWidth = false;
    }
}

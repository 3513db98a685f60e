/*
 * Computes the zoom factor and translation for one axis of a print transform, either from times
 * converted to units or from plain float positions. Zoom is the target width divided by the unit
 * range, or 1 when the range is empty, and translation moves the start onto the given offset.
 */
package ilog.views.gantt.print;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.graphic.IlvTimeConverter;

class TransformerUtil
{
    public static double ComputeZoomFactor(java.util.Date startTime,
	    java.util.Date endTime,
	    int width,
	    IlvTimeConverter converter)
    {
	double minUnits = converter.getUnits(startTime);
	double maxUnits = converter.getUnits(endTime);
	if (minUnits == maxUnits)
	    return 1;
	else
	    return width / (maxUnits - minUnits);
    }

    public static double ComputeZoomFactor(java.util.Date startTime,
	    IlvDuration duration,
	    int width,
	    IlvTimeConverter converter)
    {
        return ComputeZoomFactor(startTime,
	                         IlvTimeUtil.add(startTime, duration),
			         width,
			         converter);
    }

    public static double ComputeTranslation(java.util.Date startTime,
	    float translation,
	    double zoomFactor,
	    IlvTimeConverter converter)
    {
	// Example: zoom 2, start at 10 units and offset 36 give 36 + floor(-20) = 16, so the start
	// maps to 2*10 + 16 = 36.
	return (double)translation +
	       Math.floor(-zoomFactor * converter.getUnits(startTime));
    }

    public static double ComputeZoomFactor(float startTime,
	    float endTime,
	    float width)
    {
	if (endTime <= startTime)
	    return 1;
	else
	    return width / (endTime - startTime);
    }

    public static double ComputeTranslation(float startTime,
	    float translation,
	    double zoomFactor)
    {
	return (double)translation + Math.floor(- zoomFactor * startTime);
    }
}

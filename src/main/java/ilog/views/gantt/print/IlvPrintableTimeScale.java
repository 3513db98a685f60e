package ilog.views.gantt.print;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.gantt.scale.IlvTimeScaleVisibilityPolicy;
import ilog.views.util.print.IlvPrintableComponent;
import ilog.views.util.print.IlvUnit;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Date;

/**
 * A printable time scale.
 */
public class IlvPrintableTimeScale
    extends IlvPrintableComponent
{

    /**
     * Constructs a new printable time scale from the given IlvTimeScale component.
     * @param timeScale The time scale to print.
     * @param printableArea The maximum printable area.
     * @param startDate The start time.
     * @param duration The duration of the time scale to print.
     */
    public IlvPrintableTimeScale(IlvTimeScale timeScale, 
                                 IlvUnit.Rectangle printableArea, 
                                 Date startDate, 
                                 IlvDuration duration)
    {
        super(timeScale, printableArea);
        this.timeScale = timeScale;
        IlvUnit.Rectangle pa = getPrintableArea();
        // The paint context is sized to the area but anchored at (0, 0). The page position is
        // applied only when painting. The area is read back from the superclass, not from the
        // argument.
        paintContext = 
            timeScale.createPaintContext(startDate, duration, 
					 new Rectangle(0, 
						       0, 
						       (int)pa.getWidthAs(IlvUnit.POINTS),
						       (int)pa.getHeightAs(IlvUnit.POINTS)));
    }

    /**
     * Renders the time scale.
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) 
	throws PrinterException 
    {
    	IlvUnit.Rectangle printableArea = getPrintableArea();
	Rectangle pa = new Rectangle((int)printableArea.getXAs(IlvUnit.POINTS),
				     (int)printableArea.getYAs(IlvUnit.POINTS),
				     (int)printableArea.getWidthAs(IlvUnit.POINTS),
				     (int)printableArea.getHeightAs(IlvUnit.POINTS));
	IlvTimeScaleVisibilityPolicy policy =
	    timeScale.getVisibilityPolicy();
	if(policy!=null)
	{
	    // Rows are adjusted against the printer graphics, because their visibility can differ from
	    // the screen.
	    policy.adjustRows(g, paintContext);
	    // The adjusted flag is set here and cleared after painting, so a normal return always
	    // leaves it false.
	    timeScale.setVisibilityAdjusted(true);
	}
	timeScale.paint(g, pa, paintContext);
	timeScale.setVisibilityAdjusted(false);
	return Printable.PAGE_EXISTS;
    }

    /**
     * Rebuilds the paint context for the new size while keeping its visible time and duration.
     * This relies on the constructor having already created a context.
     */
    public void setPrintableArea(IlvUnit.Rectangle printableArea)
    {
	super.setPrintableArea(printableArea);
	Rectangle pa = new Rectangle(0, 
				     0, 
				     (int)printableArea.getWidthAs(IlvUnit.POINTS),
				     (int)printableArea.getHeightAs(IlvUnit.POINTS));
        paintContext = 
            timeScale.createPaintContext(paintContext.getVisibleTime(),
                                         paintContext.getVisibleDuration(), 
					 pa);
    }

    public IlvTimeScale.PaintContext getPaintContext()
    {
        return paintContext;
    }

    private IlvTimeScale timeScale;
    private IlvTimeScale.PaintContext paintContext;
}

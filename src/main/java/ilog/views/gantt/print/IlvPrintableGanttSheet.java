package ilog.views.gantt.print;

import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.IlvTimeConverter;
import ilog.views.util.print.IlvPrintableComponent;
import ilog.views.util.print.IlvUnit;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Date;

/**
 * A subclass of IlvPrintableComponent that is able to print
 * IlvGanttSheet.
 */

public class IlvPrintableGanttSheet
    extends IlvPrintableComponent
{

    /**
     * Constructs a new printable gantt sheet. The start time and the width of
     * the printed area on the horizontal scale are defined by the given
     * startVisibleTime and visibleDuration. The vertical range of the printed
     * area is limited by the given minRow and maxRow parameter.
     * @param sheet the IlvGanttSheet to print
     * @param printableArea the maximum area available in the page to print the
     * sheet
     * @param startVisibleTime the time to print on the left of the scale
     * @param visibleDuration the time period to print on the horizontal scale
     * @param minRow the index of the first row to print in the vertical scale
     * @param maxRow the index of the last row to print in the vertical scale
     */
    public IlvPrintableGanttSheet(IlvGanttSheet sheet,
                                  IlvUnit.Rectangle printableArea,
                                  Date startVisibleTime,
                                  IlvDuration visibleDuration,
                                  int minRow,
                                  int maxRow)
    {
        // Row indices become vertical sheet coordinates: the top of minRow and the bottom of
        // maxRow, so both boundary rows are printed whole.
        this(sheet,
             printableArea,
             startVisibleTime,
             visibleDuration,
             sheet.getVisibleGanttRowAt(minRow).getTop(),
             sheet.getVisibleGanttRowAt(maxRow).getBottom());
    }

    /**
     * Constructs a new printable gantt sheet. The start time and the width of
     * the printed area on the horizontal scale are defined by the given
     * startVisibleTime and visibleDuration. The start algo and the end algo of
     * the printed area on the vertical scale are given by the startAlgo and
     * endAlgo parameters
     * @param sheet the IlvGanttSheet to print
     * @param printableArea the maximum area available in the page to print the
     * sheet
     * @param startVisibleTime the time to print on the left of the scale
     * @param visibleDuration the time period to print on the horizontal scale
     * @param startAlgo the algo corresponding to the top of the printed area
     * @param endAlgo the algo corresponding to the bottom of the printed area
     */
    public IlvPrintableGanttSheet(IlvGanttSheet sheet,
                                  IlvUnit.Rectangle printableArea,
                                  Date startVisibleTime,
                                  IlvDuration visibleDuration,
                                  float startAlgo,
                                  float endAlgo)
    {
        super(sheet, printableArea);
        this.sheet = sheet;
        this.startDate = startVisibleTime;
        this.duration = visibleDuration;
        this.top = startAlgo;
        this.bottom = endAlgo;
        // The vertical zoom fits the span from startAlgo to endAlgo into the area height in
        // points. For example, 100 to 400 on 600 points gives a zoom of 2. An empty or reversed
        // span gives 1.
        updateTransformer(printableArea,
                          TransformerUtil.ComputeZoomFactor(startAlgo,
                                                            endAlgo,
                                                (int)printableArea.getHeightAs(IlvUnit.POINTS)));
    }

    /**
     * Builds the transformer from sheet coordinates to page points. The horizontal zoom stretches
     * duration across the area width. The translations put startDate at the area's left edge and
     * top at its upper edge. sheet, startDate, duration and top must be set before this is called.
     */
    private void updateTransformer(IlvUnit.Rectangle printableArea,
                                   double yZoomFactor)
    {
        IlvTimeConverter converter = sheet.getTimeConverter();
        double zoom = TransformerUtil.ComputeZoomFactor(startDate,
                                                        duration,
                                                        (int)printableArea.getWidthAs(IlvUnit.POINTS),
                                                        converter);
        double yZoom = yZoomFactor;
        double xTranslation = TransformerUtil.ComputeTranslation(startDate,
                                                    (int)printableArea.getXAs(IlvUnit.POINTS),
                                                    zoom,
                                                    converter);
        // With top 50, area y 72 and yZoom 2, this gives 72 + floor(-100) = -28, so coordinate 50
        // lands on point 72.
        double yTranslation = TransformerUtil.ComputeTranslation(top,
                                        (int)printableArea.getYAs(IlvUnit.POINTS),
                                        yZoom);
        // There is no shear term, so the horizontal and vertical scales stay independent.
        transformer = new IlvTransformer(zoom, 0, 0, yZoom,
                                         xTranslation, yTranslation);

    }

    /**
     * Constructs a new printable gantt sheet. The start date and the end date
     * on the horizontal scale are given by the startVisibleTime and
     * visibleDuration.
     * @param sheet the IlvGanttSheet to print
     * @param printableArea the maximum area available in the page to print the
     * sheet
     * @param startVisibleTime the time to print on the left of the scale
     * @param visibleDuration the time period to print on the horizontal scale
     * @param firstRow the index of the first row to print in the vertical scale
     * @param zoomFactorAlgo the vertical zoom factor
     */
    public IlvPrintableGanttSheet(IlvGanttSheet sheet,
                                  IlvUnit.Rectangle printableArea,
                                  Date startVisibleTime,
                                  IlvDuration visibleDuration,
                                  int firstRow,
                                  double zoomFactorAlgo)
    {
        // This constructor takes the vertical zoom as given, so the printed row span depends on
        // the zoom and the area height rather than on a last row.
        super(sheet, printableArea);
        this.sheet = sheet;
        this.startDate = startVisibleTime;
        this.duration = visibleDuration;
        // A firstRow past the visible rows starts the print at vertical coordinate 0 instead of
        // failing on a missing row.
        if(firstRow < sheet.getVisibleGanttRowCount())
        {
            top = sheet.getVisibleGanttRowAt(firstRow).getTop();
        }
        else
        {
            top = 0;
        }
        updateTransformer(printableArea, zoomFactorAlgo);
    }

    /**
     * Returns <code>true</code> if the sheet will be printed with its
     * background.
     */
    public boolean isPrintingWithBackground()
    {
        return printingWithBackground;
    }

    /**
     * Allows to print the background of the sheet with the rows, if set to
     * true.
     */
    public void setPrintingWithBackground(boolean printingWithBackground)
    {
        this.printingWithBackground = printingWithBackground;
    }

    /** 
     * Renders this object in g2D.
     * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException 
    {
    	
    	IlvUnit.Rectangle printableArea = getPrintableArea();
    	// Fractional points are truncated, so the sheet gets a whole-point rectangle.
    	java.awt.Rectangle pa = new java.awt.Rectangle((int)printableArea.getXAs(IlvUnit.POINTS),
													   (int)printableArea.getYAs(IlvUnit.POINTS),
													   (int)printableArea.getWidthAs(IlvUnit.POINTS),
													   (int)printableArea.getHeightAs(IlvUnit.POINTS));
    	// The background flag is read on every call, so setPrintingWithBackground affects the next
    	// print without rebuilding the transformer.
    	sheet.print(g,pa,transformer,printingWithBackground);
    	// pageFormat and pageIndex are ignored and PAGE_EXISTS is always returned, so the caller
    	// decides how many pages are printed.
    	return Printable.PAGE_EXISTS;
    }

    private IlvTransformer transformer;
    private IlvGanttSheet sheet;
    private Date startDate;
    private IlvDuration duration;
    private float top;
    private float bottom;
    private boolean printingWithBackground;
}

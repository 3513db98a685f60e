/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.print;

import ilog.views.gantt.IlvHierarchyChart;
import java.awt.*;
import java.awt.print.*;

/** The pages of a printed chart: the chart is cut in bands, each band into pages. */
public class IlvGanttPrintableDocument implements Printable
{
  private final IlvHierarchyChart chart;
  private int pagesPerBand = 1;
  private double dividerPosition = 0.3;
  public IlvGanttPrintableDocument(IlvHierarchyChart chart) { this.chart = chart; }
  public IlvHierarchyChart getChart() { return chart; }
  public int getPagesPerBand() { return pagesPerBand; }
  public void setPagesPerBand(int n) { pagesPerBand = n; }
  public double getDividerPosition() { return dividerPosition; }
  public void setDividerPosition(double p) { dividerPosition = p; }
  /** Prints the chart scaled to the page width, one band of rows per page. */
  public int print(Graphics g, PageFormat pf, int page)
  {
    Dimension d = chart.getSize();
    if (d.width <= 0 || d.height <= 0) return NO_SUCH_PAGE;
    double scale = pf.getImageableWidth() / d.width;
    int bandHeight = (int) (pf.getImageableHeight() / scale);
    // Pages per band and the divider position are only stored; every page here is one full-width
    // band, unlike the library document.
    if (page * bandHeight >= d.height) return NO_SUCH_PAGE;
    Graphics2D g2 = (Graphics2D) g.create();
    g2.translate(pf.getImageableX(), pf.getImageableY());
    g2.scale(scale, scale);
    g2.translate(0, -page * bandHeight);
    g2.clipRect(0, page * bandHeight, d.width, bandHeight);
    chart.printAll(g2);
    g2.dispose();
    return PAGE_EXISTS;
  }
}

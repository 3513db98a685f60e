/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.action;

import ilog.views.gantt.*;
import java.awt.event.ActionEvent;
import java.util.Date;
import javax.swing.AbstractAction;

/** Scales the visible duration of the chart by 0.5 around its middle. */
public class IlvZoomInAction extends AbstractAction
{
  private final IlvHierarchyChart chart;
  public IlvZoomInAction(IlvHierarchyChart chart) { super("ZoomIn"); this.chart = chart; }
  public void actionPerformed(ActionEvent e)
  {
    IlvTimeInterval iv = chart.getVisibleInterval();
    long len = iv.getDuration().getMillis(), mid = iv.getStart().getTime() + len / 2;
    long nl = (long) (len * 0.5);
    chart.setVisibleInterval(new Date(mid - nl / 2), new IlvDuration(nl));
  }
}

/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.action;

import ilog.views.gantt.*;
import java.awt.event.ActionEvent;
import java.util.*;
import javax.swing.*;

/** Shows the whole time span of the chart's activities, with a margin of 5% at each side. */
public class IlvZoomToFitAction extends AbstractAction
{
  private final IlvHierarchyChart chart;
  public IlvZoomToFitAction(IlvHierarchyChart chart) { this(chart, "Zoom to fit", null, null, null); }
  public IlvZoomToFitAction(IlvHierarchyChart chart, String name, KeyStroke key, String shortDescription, String longDescription)
  {
    super(name);
    this.chart = chart;
    putValue(ACCELERATOR_KEY, key);
    putValue(SHORT_DESCRIPTION, shortDescription);
    putValue(LONG_DESCRIPTION, longDescription);
  }
  public void actionPerformed(ActionEvent e)
  {
    IlvGanttModel m = chart.getGanttModel();
    if (m == null || m.getRootActivity() == null) return;
    long min = Long.MAX_VALUE, max = Long.MIN_VALUE;
    for (Iterator it = IlvGanttModelUtil.activityPreorderIterator(m); it.hasNext();) {
      IlvActivity a = (IlvActivity) it.next();
      min = Math.min(min, a.getStartTime().getTime());
      max = Math.max(max, a.getEndTime().getTime());
    }
    long len = Math.max(max - min, IlvDuration.ONE_HOUR.getMillis());
    chart.setVisibleInterval(new Date(min - len / 20), new IlvDuration(len + len / 10));
  }
}

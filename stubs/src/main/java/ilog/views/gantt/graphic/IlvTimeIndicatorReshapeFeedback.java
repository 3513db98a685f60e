/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic;

import java.util.Date;

/** Shows, while an activity graphic is reshaped, where its new start or end falls. */
public class IlvTimeIndicatorReshapeFeedback
{
  private IlvTimeIndicator indicator;
  public IlvTimeIndicator getIndicator() { return indicator; }
  public void show(IlvGanttSheet sheet, Date time)
  {
    if (indicator == null) { indicator = new IlvTimeIndicator(time); sheet.addTimeIndicator(indicator); }
    else indicator.setTime(time);
  }
  public void hide(IlvGanttSheet sheet)
  {
    if (indicator != null) { sheet.removeTimeIndicator(indicator); indicator = null; }
  }
}

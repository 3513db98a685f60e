/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic.timeindicator;

import ilog.views.gantt.graphic.*;
import java.util.Date;

/** Creates time indicators for a sheet. */
public class IlvTimeIndicatorContext
{
  private final IlvGanttSheet sheet;
  public IlvTimeIndicatorContext(IlvGanttSheet sheet) { this.sheet = sheet; }
  public IlvGanttSheet getGanttSheet() { return sheet; }
  public IlvTimeIndicator createTimeIndicator(Date time) { IlvTimeIndicator t = new IlvTimeIndicator(time); sheet.addTimeIndicator(t); return t; }
}

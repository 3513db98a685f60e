/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic;

import com.ibm.icu.util.ULocale;
import ilog.views.*;
import ilog.views.gantt.graphic.grid.IlvGanttGridContext;

/** A grid context seen through another transformer (for printing). */
public class IlvTransformedGanttGridContext implements IlvGanttGridContext
{
  private final IlvGanttGridContext context;
  private final IlvTransformer transformer;
  public IlvTransformedGanttGridContext(IlvGanttGridContext context, IlvTransformer t) { this.context = context; this.transformer = t; }
  public ULocale getULocale() { return context.getULocale(); }
  public IlvTransformer getTransformer() { return transformer; }
  public IlvTimeConverter getTimeConverter() { return context.getTimeConverter(); }
  public int getVisibleGanttRowCount() { return context.getVisibleGanttRowCount(); }
  public IlvGanttRow getVisibleGanttRowAt(int i) { return context.getVisibleGanttRowAt(i); }
  public IlvGanttRow getVisibleGanttRowAt(IlvPoint p) { return context.getVisibleGanttRowAt(p); }
}

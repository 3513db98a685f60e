/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic;

/** The adapter of a schedule sheet: one row per resource, holding its reservations. */
public class IlvActivityGraphicLayerScheduleAdapter extends IlvActivityGraphicLayerExpandableAdapter
{
  public IlvActivityGraphicLayerScheduleAdapter(IlvGanttSheet sheet, IlvActivityGraphicLayer layer) { super(sheet, layer, true); }
}

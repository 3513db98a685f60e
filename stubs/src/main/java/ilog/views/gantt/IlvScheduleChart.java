/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt;

import ilog.views.IlvGraphic;
import ilog.views.gantt.graphic.*;
import ilog.views.gantt.property.*;
import ilog.views.gantt.swing.*;
import java.util.*;

/** A hierarchy chart with one row per resource, showing its reservations. */
public class IlvScheduleChart extends IlvHierarchyChart
{
  public IlvScheduleChart() { super(IlvGanttConfiguration.RESOURCE_ROWS); }

  protected void createColumns(IlvJTable table)
  {
    table.addColumn(new IlvTreeColumn("Name", "Name"));
    table.addColumn(new IlvStringColumn("ID", new IlvResourceIDProperty()));
    table.addColumn(new IlvStringColumn("Qty", new IlvResourceQuantityProperty()));
  }

  public IlvActivityLayout getActivityLayout() { return getGanttSheet().getActivityLayout(); }
  public void setActivityLayout(IlvActivityLayout layout) { getGanttSheet().setActivityLayout(layout); }

  public IlvReservation[] getSelectedReservations()
  {
    List<IlvReservation> l = new ArrayList<IlvReservation>();
    for (IlvGraphic g : getSelectedGraphics())
      if (g instanceof IlvReservationGraphic) l.add(((IlvReservationGraphic) g).getReservation());
    return l.toArray(new IlvReservation[0]);
  }

  public IlvResource[] getSelectedResources()
  {
    List<IlvResource> l = new ArrayList<IlvResource>();
    for (IlvHierarchyNode n : getSelectedRows()) l.add((IlvResource) n);
    return l.toArray(new IlvResource[0]);
  }
}

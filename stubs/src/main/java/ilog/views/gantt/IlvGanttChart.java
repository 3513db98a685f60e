/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt;

import ilog.views.IlvGraphic;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.graphic.*;
import ilog.views.gantt.property.*;
import ilog.views.gantt.swing.*;
import java.util.*;

/** A hierarchy chart with one row per activity. */
public class IlvGanttChart extends IlvHierarchyChart
{
  public IlvGanttChart() { super(IlvGanttConfiguration.ACTIVITY_ROWS); }

  protected void createColumns(IlvJTable table)
  {
    table.addColumn(new IlvTreeColumn("Name", "Name"));
    table.addColumn(new IlvStringColumn("Start", new IlvActivityFormattedStartTimeProperty()));
    table.addColumn(new IlvStringColumn("End", new IlvActivityFormattedEndTimeProperty()));
    table.addColumn(new IlvStringColumn("ID", new IlvActivityIDProperty()));
    table.addColumn(new IlvStringColumn("Resources", new ReservationsProperty()));
  }

  /** The names of the resources that an activity reserves. */
  private class ReservationsProperty extends IlvAbstractStringProperty
  {
    protected Object getValueImpl(Object node)
    {
      StringBuilder b = new StringBuilder();
      IlvGanttModel m = getGanttModel();
      if (m != null)
        for (Iterator<IlvReservation> it = m.reservationIterator((IlvActivity) node); it.hasNext();)
          b.append(b.length() == 0 ? "" : ", ").append(it.next().getResource().getName());
      return b.toString();
    }
    protected void setValueImpl(Object node, Object value) { }
    public Class getEventClass() { return ReservationEvent.class; }
  }

  public IlvActivity[] getSelectedActivities()
  {
    List<IlvActivity> l = new ArrayList<IlvActivity>();
    for (IlvGraphic g : getSelectedGraphics())
      if (g instanceof IlvActivityGraphic) l.add(((IlvActivityGraphic) g).getActivity());
    return l.toArray(new IlvActivity[0]);
  }

  public IlvConstraint[] getSelectedConstraints()
  {
    List<IlvConstraint> l = new ArrayList<IlvConstraint>();
    for (IlvGraphic g : getSelectedGraphics())
      if (g instanceof IlvConstraintGraphic) l.add(((IlvConstraintGraphic) g).getConstraint());
    return l.toArray(new IlvConstraint[0]);
  }
}

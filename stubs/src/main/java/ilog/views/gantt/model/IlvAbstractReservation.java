/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.model;

import ilog.views.gantt.*;
import ilog.views.gantt.event.*;
import java.util.*;

/** Holds the model of a reservation and fires its events through that model. */
public abstract class IlvAbstractReservation implements IlvReservation
{
  private transient IlvGanttModel model;

  public IlvGanttModel getGanttModel() { return model; }
  public void setGanttModelImpl(IlvGanttModel model) { this.model = model; }

  protected void fireReservationEvent(ReservationEvent e)
  {
    if (model instanceof IlvAbstractGanttModel) ((IlvAbstractGanttModel) model).fireReservationEvent(e);
  }
  protected ReservedResourceEvent fireReservedResourceAboutToChange(IlvResource newResource)
  {
    ReservedResourceEvent e = new ReservedResourceEvent(this, newResource); e.setOldResource(getResource()); fireReservationEvent(e); return e;
  }
  protected void fireReservedResourceChanged(IlvResource oldResource)
  {
    ReservedResourceEvent e = new ReservedResourceEvent(this, getResource()); e.setOldResource(oldResource); e.setChangedEvent(); fireReservationEvent(e);
  }
}

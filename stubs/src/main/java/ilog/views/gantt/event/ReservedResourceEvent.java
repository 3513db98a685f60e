/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ReservedResourceEvent extends ReservationEvent
{
  private boolean aboutToChange = true;
  private boolean vetoed;
  private IlvResource oldResource, newResource;
  public ReservedResourceEvent(IlvReservation reservation, IlvResource newResource) { super(reservation); this.newResource = newResource; }
  public boolean isAboutToChangeEvent() { return aboutToChange; }
  public boolean isChangedEvent() { return !aboutToChange; }
  public void setChangedEvent() { aboutToChange = false; }
  public boolean isVetoed() { return vetoed; }
  public void setVetoed(boolean vetoed) { if (aboutToChange) this.vetoed = vetoed; }
  public void veto() { setVetoed(true); }
  public IlvResource getOldResource() { return oldResource; }
  public void setOldResource(IlvResource r) { oldResource = r; }
  public IlvResource getNewResource() { return newResource; }
  public void setNewResource(IlvResource r) { if (aboutToChange) newResource = r; }
}

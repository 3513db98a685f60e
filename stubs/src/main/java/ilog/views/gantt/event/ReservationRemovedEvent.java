/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ReservationRemovedEvent extends ReservationEvent
{
  private boolean removingActivity, removingResource;
  public ReservationRemovedEvent(IlvReservation reservation, boolean removingActivity, boolean removingResource)
  { super(reservation); this.removingActivity = removingActivity; this.removingResource = removingResource; }
  public boolean isRemovingActivity() { return removingActivity; }
  public boolean isRemovingResource() { return removingResource; }
}

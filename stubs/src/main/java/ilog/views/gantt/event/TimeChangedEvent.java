/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class TimeChangedEvent extends EventObject
{
  private final Date time;
  public TimeChangedEvent(Object source, Date time) { super(source); this.time = time; }
  public Date getTime() { return time; }
}

/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class VisibleTimeChangedEvent extends EventObject
{
  private final Date time;
  private final boolean adjusting;
  public VisibleTimeChangedEvent(Object source, Date time, boolean adjusting) { super(source); this.time = time; this.adjusting = adjusting; }
  public Date getTime() { return time; }
  public boolean isAdjusting() { return adjusting; }
}

/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class VisibleDurationChangedEvent extends EventObject
{
  private final IlvDuration duration;
  private final boolean adjusting;
  public VisibleDurationChangedEvent(Object source, IlvDuration duration, boolean adjusting) { super(source); this.duration = duration; this.adjusting = adjusting; }
  public VisibleDurationChangedEvent(Object source, IlvDuration duration) { this(source, duration, false); }
  public IlvDuration getDuration() { return duration; }
  public boolean isAdjusting() { return adjusting; }
}

/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ActivityTimeIntervalEvent extends ActivityPropertyEvent
{
  private IlvTimeInterval oldValue;
  private IlvTimeInterval newValue;
  public ActivityTimeIntervalEvent(IlvActivity activity, IlvTimeInterval newValue) { super(activity); this.newValue = newValue; }
  public IlvTimeInterval getOldTimeInterval() { return oldValue; }
  public IlvTimeInterval getNewTimeInterval() { return newValue; }
  public void setNewTimeInterval(IlvTimeInterval value) { if (isAboutToChangeEvent()) newValue = value; }
  public void setOldTimeInterval(IlvTimeInterval value) { oldValue = value; }
}

/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class GanttModelPropertyEvent extends EventObject
{
  private final String name;
  private final Object oldValue, newValue;
  public GanttModelPropertyEvent(IlvGanttModel model, String name, Object oldValue, Object newValue)
  { super(model); this.name = name; this.oldValue = oldValue; this.newValue = newValue; }
  public String getPropertyName() { return name; }
  public Object getOldValue() { return oldValue; }
  public Object getNewValue() { return newValue; }
}

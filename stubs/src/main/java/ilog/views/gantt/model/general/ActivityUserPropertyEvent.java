/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.model.general;

import ilog.views.gantt.*;
import ilog.views.gantt.event.*;
import ilog.views.gantt.model.*;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import java.util.*;

public class ActivityUserPropertyEvent extends ActivityPropertyEvent
{
  private final String propertyName;
  private final Object oldValue;
  private Object newValue;
  public ActivityUserPropertyEvent(IlvActivity source, String propertyName, Object oldValue, Object newValue)
  { super(source); this.propertyName = propertyName; this.oldValue = oldValue; this.newValue = newValue; }
  public String getPropertyName() { return propertyName; }
  public Object getOldValue() { return oldValue; }
  public Object getNewValue() { return newValue; }
  public void setNewValue(Object value) { if (isAboutToChangeEvent()) newValue = value; }
}

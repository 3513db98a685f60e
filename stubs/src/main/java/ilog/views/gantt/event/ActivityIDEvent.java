/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ActivityIDEvent extends ActivityPropertyEvent
{
  private String oldValue;
  private String newValue;
  public ActivityIDEvent(IlvActivity activity, String newValue) { super(activity); this.newValue = newValue; }
  public String getOldID() { return oldValue; }
  public String getNewID() { return newValue; }
  public void setNewID(String value) { if (isAboutToChangeEvent()) newValue = value; }
  public void setOldID(String value) { oldValue = value; }
}

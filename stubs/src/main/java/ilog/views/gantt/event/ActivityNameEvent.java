/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ActivityNameEvent extends ActivityPropertyEvent
{
  private String oldValue;
  private String newValue;
  public ActivityNameEvent(IlvActivity activity, String newValue) { super(activity); this.newValue = newValue; }
  public String getOldName() { return oldValue; }
  public String getNewName() { return newValue; }
  public void setNewName(String value) { if (isAboutToChangeEvent()) newValue = value; }
  public void setOldName(String value) { oldValue = value; }
}

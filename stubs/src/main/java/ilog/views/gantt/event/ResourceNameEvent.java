/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ResourceNameEvent extends ResourcePropertyEvent
{
  private String oldValue;
  private String newValue;
  public ResourceNameEvent(IlvResource resource, String newValue) { super(resource); this.newValue = newValue; }
  public String getOldName() { return oldValue; }
  public String getNewName() { return newValue; }
  public void setNewName(String value) { if (isAboutToChangeEvent()) newValue = value; }
  public void setOldName(String value) { oldValue = value; }
}

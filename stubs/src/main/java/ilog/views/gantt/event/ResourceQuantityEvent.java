/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ResourceQuantityEvent extends ResourcePropertyEvent
{
  private float oldValue;
  private float newValue;
  public ResourceQuantityEvent(IlvResource resource, float newValue) { super(resource); this.newValue = newValue; }
  public float getOldQuantity() { return oldValue; }
  public float getNewQuantity() { return newValue; }
  public void setNewQuantity(float value) { if (isAboutToChangeEvent()) newValue = value; }
  public void setOldQuantity(float value) { oldValue = value; }
}

/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.util.event;

import java.util.*;

/** A property change of a source; the about-to-change event comes first. */
public class IlvPropertyEvent extends EventObject
{
  private boolean aboutToChange = true;
  public IlvPropertyEvent(Object source) { super(source); }
  public boolean isAboutToChangeEvent() { return aboutToChange; }
  public boolean isChangedEvent() { return !aboutToChange; }
  public void setChangedEvent() { aboutToChange = false; }
}

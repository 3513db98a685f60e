/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ActivityPropertyEvent extends ActivityEvent
{
  private boolean aboutToChange = true;
  private boolean vetoed;
  public ActivityPropertyEvent(IlvActivity activity) { super(activity); }
  public boolean isAboutToChangeEvent() { return aboutToChange; }
  public boolean isChangedEvent() { return !aboutToChange; }
  public void setChangedEvent() { aboutToChange = false; }
  public boolean isVetoed() { return vetoed; }
  public void setVetoed(boolean vetoed) { if (aboutToChange) this.vetoed = vetoed; }
  public void veto() { setVetoed(true); }
}

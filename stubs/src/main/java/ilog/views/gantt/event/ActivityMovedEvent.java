/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ActivityMovedEvent extends ActivityEvent
{
  private IlvActivity oldParent, newParent;
  private int oldIndex, newIndex;
  public ActivityMovedEvent(IlvActivity node, IlvActivity oldParent, int oldIndex, IlvActivity newParent, int newIndex)
  { super(node); this.oldParent = oldParent; this.oldIndex = oldIndex; this.newParent = newParent; this.newIndex = newIndex; }
  public IlvActivity getOldParent() { return oldParent; }
  public int getOldIndex() { return oldIndex; }
  public IlvActivity getNewParent() { return newParent; }
  public int getNewIndex() { return newIndex; }
}

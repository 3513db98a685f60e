/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ResourceMovedEvent extends ResourceEvent
{
  private IlvResource oldParent, newParent;
  private int oldIndex, newIndex;
  public ResourceMovedEvent(IlvResource node, IlvResource oldParent, int oldIndex, IlvResource newParent, int newIndex)
  { super(node); this.oldParent = oldParent; this.oldIndex = oldIndex; this.newParent = newParent; this.newIndex = newIndex; }
  public IlvResource getOldParent() { return oldParent; }
  public int getOldIndex() { return oldIndex; }
  public IlvResource getNewParent() { return newParent; }
  public int getNewIndex() { return newIndex; }
}

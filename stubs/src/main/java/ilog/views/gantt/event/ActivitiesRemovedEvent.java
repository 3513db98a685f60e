/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ActivitiesRemovedEvent extends ActivityEvent
{
  private List<IlvActivity> children;
  private int[] indices;
  private IlvActivity parent;
  public ActivitiesRemovedEvent(IlvActivity parent, List children, int[] indices) { super(parent == null ? (IlvActivity) children.get(0) : parent); this.parent = parent; this.children = (List<IlvActivity>) children; this.indices = indices; }
  public IlvActivity getActivity() { return parent; }
  public List<IlvActivity> getChildren() { return children; }
  public int[] getChildIndices() { return indices; }
}

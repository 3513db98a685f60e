/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ActivitiesInsertedEvent extends ActivityEvent
{
  private List<IlvActivity> children;
  public ActivitiesInsertedEvent(IlvActivity parent, List children) { super(parent == null ? (IlvActivity) children.get(0) : parent); this.parent = parent; this.children = (List<IlvActivity>) children; }
  private IlvActivity parent;
  public IlvActivity getActivity() { return parent; }
  public List<IlvActivity> getChildren() { return children; }
}

/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class RootRowVisibilityChangedEvent extends EventObject
{
  private final IlvHierarchyNode root;
  private final boolean visible;
  public RootRowVisibilityChangedEvent(IlvGanttConfiguration source, IlvHierarchyNode root, boolean visible)
  { super(source); this.root = root; this.visible = visible; }
  public IlvHierarchyNode getRootRow() { return root; }
  public boolean getNewRootVisible() { return visible; }
}

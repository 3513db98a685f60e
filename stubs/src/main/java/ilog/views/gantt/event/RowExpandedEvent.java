/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class RowExpandedEvent extends EventObject
{
  private final IlvHierarchyNode node;
  private final int first, last;
  private final IlvHierarchyNode[] visibleNodes;
  public RowExpandedEvent(IlvGanttConfiguration source, IlvHierarchyNode node, int first, int last, IlvHierarchyNode[] visibleNodes)
  { super(source); this.node = node; this.first = first; this.last = last; this.visibleNodes = visibleNodes; }
  public IlvHierarchyNode getExpandedNode() { return node; }
  public int getFirstVisibleRow() { return first; }
  public int getLastVisibleRow() { return last; }
  public IlvHierarchyNode[] getVisibleNodes() { return visibleNodes; }
}

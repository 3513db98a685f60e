/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class RowCollapsedEvent extends EventObject
{
  private final IlvHierarchyNode node;
  private final int first, last;
  public RowCollapsedEvent(IlvGanttConfiguration source, IlvHierarchyNode node, int first, int last)
  { super(source); this.node = node; this.first = first; this.last = last; }
  public IlvHierarchyNode getCollapsedNode() { return node; }
  public int getFirstHiddenRow() { return first; }
  public int getLastHiddenRow() { return last; }
}

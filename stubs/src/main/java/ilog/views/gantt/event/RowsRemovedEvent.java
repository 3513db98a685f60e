/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class RowsRemovedEvent extends EventObject
{
  private final IlvHierarchyNode parent;
  private final IlvHierarchyNode[] children;
  private final int[] indices;
  private final int[] hiddenRowCounts;
  private final int[] childRows;
  public RowsRemovedEvent(IlvGanttConfiguration source, IlvHierarchyNode parent, IlvHierarchyNode[] children, int[] indices, int[] childRows, int[] hiddenRowCounts)
  { super(source); this.parent = parent; this.children = children; this.indices = indices; this.childRows = childRows; this.hiddenRowCounts = hiddenRowCounts; }
  public IlvGanttModel getGanttModel() { return ((IlvGanttConfiguration) getSource()).getGanttModel(); }
  public IlvHierarchyNode getParent() { return parent; }
  public IlvHierarchyNode[] getChildren() { return children; }
  public int[] getChildIndices() { return indices; }
  public int[] getChildRows() { return childRows; }
  public int[] getHiddenRowCounts() { return hiddenRowCounts; }
}

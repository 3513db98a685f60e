/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class RowsInsertedEvent extends EventObject
{
  private final IlvHierarchyNode parent;
  private final IlvHierarchyNode[] children;
  private final int[] indices;
  private final IlvHierarchyNode[] visibleNodes;
  private final int[] visibleRows;
  public RowsInsertedEvent(IlvGanttConfiguration source, IlvHierarchyNode parent, IlvHierarchyNode[] children, int[] indices, IlvHierarchyNode[] visibleNodes, int[] visibleRows)
  { super(source); this.parent = parent; this.children = children; this.indices = indices; this.visibleNodes = visibleNodes; this.visibleRows = visibleRows; }
  public IlvGanttModel getGanttModel() { return ((IlvGanttConfiguration) getSource()).getGanttModel(); }
  public IlvHierarchyNode getParent() { return parent; }
  public IlvHierarchyNode[] getChildren() { return children; }
  public int[] getChildIndices() { return indices; }
  public IlvHierarchyNode[] getVisibleNodes() { return visibleNodes; }
  public int getVisibleRowCount() { return visibleNodes.length; }
  public int[] getVisibleRows() { return visibleRows; }
}

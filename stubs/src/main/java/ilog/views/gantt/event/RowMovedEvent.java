/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class RowMovedEvent extends EventObject
{
  private final IlvHierarchyNode node, oldParent, newParent;
  private final int oldIndex, newIndex;
  private final IlvRowRange oldRange, newRange;
  private final IlvHierarchyNode[] newVisibleNodes;
  public RowMovedEvent(IlvGanttConfiguration source, IlvHierarchyNode node, IlvHierarchyNode oldParent, int oldIndex, IlvRowRange oldRange,
                       IlvHierarchyNode newParent, int newIndex, IlvRowRange newRange, IlvHierarchyNode[] newVisibleNodes)
  {
    super(source); this.node = node; this.oldParent = oldParent; this.oldIndex = oldIndex; this.oldRange = oldRange;
    this.newParent = newParent; this.newIndex = newIndex; this.newRange = newRange; this.newVisibleNodes = newVisibleNodes;
  }
  public IlvGanttModel getGanttModel() { return ((IlvGanttConfiguration) getSource()).getGanttModel(); }
  public IlvHierarchyNode getNode() { return node; }
  public IlvHierarchyNode getOldParent() { return oldParent; }
  public IlvHierarchyNode getNewParent() { return newParent; }
  public int getOldIndex() { return oldIndex; }
  public int getNewIndex() { return newIndex; }
  public IlvRowRange getOldRowRange() { return oldRange; }
  public IlvRowRange getNewRowRange() { return newRange; }
  public IlvHierarchyNode[] getNewVisibleNodes() { return newVisibleNodes; }
}

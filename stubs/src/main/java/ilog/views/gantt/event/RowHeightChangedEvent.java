/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class RowHeightChangedEvent extends EventObject
{
  private final IlvHierarchyNode row;
  private final int oldHeight, newHeight;
  public RowHeightChangedEvent(IlvGanttConfiguration source, IlvHierarchyNode row, int oldHeight, int newHeight)
  { super(source); this.row = row; this.oldHeight = oldHeight; this.newHeight = newHeight; }
  public IlvHierarchyNode getRow() { return row; }
  public int getOldRowHeight() { return oldHeight; }
  public int getNewRowHeight() { return newHeight; }
}

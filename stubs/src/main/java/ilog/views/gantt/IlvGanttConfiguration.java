/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt;

import ilog.views.gantt.event.*;
import ilog.views.gantt.util.event.GenericEventListener;
import java.awt.Rectangle;
import java.util.EventListener;
import java.util.Iterator;

/** The rows of a hierarchy chart: which nodes are visible, expanded, selected and how high. */
public interface IlvGanttConfiguration
{
  int ACTIVITY_ROWS = 0;
  int RESOURCE_ROWS = 1;
  IlvGanttModel getGanttModel();
  int getRowType();
  IlvHierarchyNode getRootRow();
  boolean isRootRowVisible();
  int getVisibleRowCount();
  IlvHierarchyNode getRow(int index);
  int getRowIndex(IlvHierarchyNode node);
  Iterator<IlvHierarchyNode> visibleRowsIterator(IlvHierarchyNode start);
  boolean isRowVisible(IlvHierarchyNode node);
  boolean isRowExpanded(IlvHierarchyNode node);
  void expandRow(IlvHierarchyNode node);
  void collapseRow(IlvHierarchyNode node);
  boolean isFixedRowHeight();
  int getRowHeight();
  int getRowHeight(IlvHierarchyNode node);
  void setRowHeight(IlvHierarchyNode node, int height);
  void validateRowHeights();
  Rectangle getVisibleRowBounds(IlvHierarchyNode node);
  IlvHierarchyNode getDisplayedRowAtPosition(int y);
  int getVerticalPosition();
  Iterator<IlvHierarchyNode> selectedRowsIterator();
  void cacheAllReservations();
  void addVerticalExpandable(IlvVerticalExpandable e);
  void removeVerticalExpandable(IlvVerticalExpandable e);
  void addVerticalScrollListener(VerticalScrollListener l);
  void removeVerticalScrollListener(VerticalScrollListener l);
  void addGanttModelListener(GanttModelListener l);
  void removeGanttModelListener(GanttModelListener l);
  void addActivityListener(ActivityListener l);
  void addConstraintListener(ConstraintListener l);
  void addListener(GenericEventListener l, Class eventClass);
  void removeListener(EventListener l);
}

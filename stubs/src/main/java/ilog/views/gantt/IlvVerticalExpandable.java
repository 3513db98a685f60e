/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt;

import ilog.views.gantt.event.*;

/** A component that follows the rows of a Gantt configuration. */
public interface IlvVerticalExpandable
{
  void setExpandableGanttConfigurationImpl(IlvGanttConfiguration config);
  void ganttModelChanged(GanttModelChangedEvent event);
  void validateRowHeights();
  void rowsInserted(RowsInsertedEvent event);
  void rowsRemoved(RowsRemovedEvent event);
  void rowMoved(RowMovedEvent event);
  void rowExpanded(RowExpandedEvent event);
  void rowCollapsed(RowCollapsedEvent event);
  void rowHeightChanged(RowHeightChangedEvent event);
  void rootRowVisibilityChanged(RootRowVisibilityChangedEvent event);
}

/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic;

import ilog.views.gantt.*;
import ilog.views.gantt.event.*;

/** Keeps the activity graphic layer in step with the rows and the activities of the configuration. */
public class IlvActivityGraphicLayerExpandableAdapter implements IlvVerticalExpandable, ActivityListener, ActivityHierarchyListener, ReservationListener
{
  private final IlvGanttSheet sheet;
  private final IlvActivityGraphicLayer layer;
  private IlvGanttConfiguration config;

  public IlvActivityGraphicLayerExpandableAdapter(IlvGanttSheet sheet, IlvActivityGraphicLayer layer) { this(sheet, layer, false); }
  IlvActivityGraphicLayerExpandableAdapter(IlvGanttSheet sheet, IlvActivityGraphicLayer layer, boolean reservationRows)
  {
    this.sheet = sheet;
    this.layer = layer;
    layer.attach(sheet, reservationRows);
  }

  private void listen(IlvGanttModel m, boolean add)
  {
    if (m == null) return;
    if (add) { m.addActivityListener(this); m.addActivityHierarchyListener(this); m.addReservationListener(this); }
    else { m.removeActivityListener(this); m.removeActivityHierarchyListener(this); m.removeReservationListener(this); }
  }

  public void setExpandableGanttConfigurationImpl(IlvGanttConfiguration c)
  {
    if (config != null) listen(config.getGanttModel(), false);
    config = c;
    if (config != null) listen(config.getGanttModel(), true);
    layer.g();
  }
  public void ganttModelChanged(GanttModelChangedEvent e)
  {
    if (e.isAboutToChangeEvent()) listen(e.getOldGanttModel(), false);
    else { listen(e.getNewGanttModel(), true); layer.g(); }
  }
  public void validateRowHeights() { layer.g(); }
  public void rowsInserted(RowsInsertedEvent e) { layer.g(); }
  public void rowsRemoved(RowsRemovedEvent e) { layer.g(); }
  public void rowMoved(RowMovedEvent e) { layer.g(); }
  public void rowExpanded(RowExpandedEvent e) { layer.g(); }
  public void rowCollapsed(RowCollapsedEvent e) { layer.g(); }
  public void rowHeightChanged(RowHeightChangedEvent e) { layer.g(); }
  public void rootRowVisibilityChanged(RootRowVisibilityChangedEvent e) { layer.g(); }
  public void activityChanged(ActivityEvent e)
  {
    if (e instanceof ActivityPropertyEvent && ((ActivityPropertyEvent) e).isChangedEvent()) layer.g();
  }
  public void activitiesInserted(ActivitiesInsertedEvent e) { }
  public void activitiesRemoved(ActivitiesRemovedEvent e) { }
  public void activityMoved(ActivityMovedEvent e) { }
  public void reservationChanged(ReservationEvent e) { layer.g(); }
}

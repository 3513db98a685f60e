/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.model.filter;

import ilog.views.gantt.*;
import ilog.views.gantt.event.*;
import ilog.views.gantt.model.IlvAbstractGanttModel;
import java.util.*;

/**
 * A model that shows another ("filtered") model. Queries and edits go to the filtered model;
 * its events come back through the handlers made by the create...EventHandler methods and are
 * passed on to this model's listeners.
 */
public class IlvFilterGanttModel extends IlvAbstractGanttModel
{
  private IlvGanttModel filteredModel;
  private ActivityListener activityHandler;
  private ActivityHierarchyListener activityHierarchyHandler;
  private ResourceListener resourceHandler;
  private ResourceHierarchyListener resourceHierarchyHandler;
  private ConstraintListener constraintHandler;
  private ReservationListener reservationHandler;

  /** Passes activity events on. */
  protected class ActivityEventHandler implements ActivityListener
  {
    public void activityChanged(ActivityEvent event) { fireActivityEvent(event); }
  }

  /** Passes activity hierarchy events on. */
  protected class ActivityHierarchyEventHandler implements ActivityHierarchyListener
  {
    public void activitiesInserted(ActivitiesInsertedEvent event) { fireActivitiesInserted(event.getActivity(), event.getChildren()); }
    public void activitiesRemoved(ActivitiesRemovedEvent event) { fireActivitiesRemoved(event.getActivity(), event.getChildren(), event.getChildIndices()); }
    public void activityMoved(ActivityMovedEvent event)
    {
      fireActivityMoved(event.getActivity(), event.getOldParent(), event.getOldIndex(), event.getNewParent(), event.getNewIndex());
    }
  }

  /** Passes resource events on. */
  protected class ResourceEventHandler implements ResourceListener
  {
    public void resourceChanged(ResourceEvent event) { fireResourceEvent(event); }
  }

  /** Passes resource hierarchy events on. */
  protected class ResourceHierarchyEventHandler implements ResourceHierarchyListener
  {
    public void resourcesInserted(ResourcesInsertedEvent event) { fireResourcesInserted(event.getResource(), event.getChildren()); }
    public void resourcesRemoved(ResourcesRemovedEvent event) { fireResourcesRemoved(event.getResource(), event.getChildren(), event.getChildIndices()); }
    public void resourceMoved(ResourceMovedEvent event)
    {
      fireResourceMoved(event.getResource(), event.getOldParent(), event.getOldIndex(), event.getNewParent(), event.getNewIndex());
    }
  }

  /** Passes constraint events on. */
  protected class ConstraintEventHandler implements ConstraintListener
  {
    public void constraintChanged(ConstraintEvent event) { fireConstraintEvent(event); }
  }

  /** Passes reservation events on. */
  protected class ReservationEventHandler implements ReservationListener
  {
    public void reservationChanged(ReservationEvent event) { fireReservationEvent(event); }
  }

  public IlvFilterGanttModel(IlvGanttModel model)
  {
    setFilteredModel(model);
  }

  public IlvGanttModel getFilteredModel() { return filteredModel; }

  public void setFilteredModel(IlvGanttModel model)
  {
    if (filteredModel != null) {
      filteredModel.removeActivityListener(activityHandler);
      filteredModel.removeActivityHierarchyListener(activityHierarchyHandler);
      filteredModel.removeResourceListener(resourceHandler);
      filteredModel.removeResourceHierarchyListener(resourceHierarchyHandler);
      filteredModel.removeConstraintListener(constraintHandler);
      filteredModel.removeReservationListener(reservationHandler);
    }
    filteredModel = model;
    if (model != null) {
      if (activityHandler == null) {
        activityHandler = createActivityEventHandler();
        activityHierarchyHandler = createActivityHierarchyEventHandler();
        resourceHandler = createResourceEventHandler();
        resourceHierarchyHandler = createResourceHierarchyEventHandler();
        constraintHandler = createConstraintEventHandler();
        reservationHandler = createReservationEventHandler();
      }
      model.addActivityListener(activityHandler);
      model.addActivityHierarchyListener(activityHierarchyHandler);
      model.addResourceListener(resourceHandler);
      model.addResourceHierarchyListener(resourceHierarchyHandler);
      model.addConstraintListener(constraintHandler);
      model.addReservationListener(reservationHandler);
    }
  }

  protected ActivityListener createActivityEventHandler() { return new ActivityEventHandler(); }
  protected ActivityHierarchyListener createActivityHierarchyEventHandler() { return new ActivityHierarchyEventHandler(); }
  protected ResourceListener createResourceEventHandler() { return new ResourceEventHandler(); }
  protected ResourceHierarchyListener createResourceHierarchyEventHandler() { return new ResourceHierarchyEventHandler(); }
  protected ConstraintListener createConstraintEventHandler() { return new ConstraintEventHandler(); }
  protected ReservationListener createReservationEventHandler() { return new ReservationEventHandler(); }

  private IlvGanttModel m()
  {
    if (filteredModel == null) throw new IllegalStateException("No filtered model");
    return filteredModel;
  }

  public IlvActivity getRootActivity() { return filteredModel == null ? null : filteredModel.getRootActivity(); }
  public void setRootActivity(IlvActivity root) { m().setRootActivity(root); }
  /**
   * Queries here return the filtered model's answer unchanged, so every activity and resource of
   * that model shows through this one; the library's filter model can instead hide activities and
   * resources that its filters reject, and this stub has no filters.
   */
  public IlvActivity getParentActivity(IlvActivity a) { return m().getParentActivity(a); }
  public int getChildActivityCount(IlvActivity a) { return m().getChildActivityCount(a); }
  public IlvActivity getChildActivity(IlvActivity a, int i) { return m().getChildActivity(a, i); }
  public int getChildActivityIndex(IlvActivity p, IlvActivity c) { return m().getChildActivityIndex(p, c); }
  public void addActivity(IlvActivity child, IlvActivity parent, int index) { m().addActivity(child, parent, index); }
  public void removeActivity(IlvActivity a) { m().removeActivity(a); }
  public void moveActivity(IlvActivity a, IlvActivity p, int index) { m().moveActivity(a, p, index); }
  public IlvResource getRootResource() { return filteredModel == null ? null : filteredModel.getRootResource(); }
  public void setRootResource(IlvResource root) { m().setRootResource(root); }
  public IlvResource getParentResource(IlvResource r) { return m().getParentResource(r); }
  public int getChildResourceCount(IlvResource r) { return m().getChildResourceCount(r); }
  public IlvResource getChildResource(IlvResource r, int i) { return m().getChildResource(r, i); }
  public int getChildResourceIndex(IlvResource p, IlvResource c) { return m().getChildResourceIndex(p, c); }
  public void addResource(IlvResource child, IlvResource parent, int index) { m().addResource(child, parent, index); }
  public void removeResource(IlvResource r) { m().removeResource(r); }
  public void moveResource(IlvResource r, IlvResource p, int index) { m().moveResource(r, p, index); }
  public boolean contains(IlvHierarchyNode n) { return filteredModel != null && filteredModel.contains(n); }
  public boolean contains(IlvConstraint c) { return filteredModel != null && filteredModel.contains(c); }
  public boolean contains(IlvReservation r) { return filteredModel != null && filteredModel.contains(r); }
  public void addConstraint(IlvConstraint c) { m().addConstraint(c); }
  public void removeConstraint(IlvConstraint c) { m().removeConstraint(c); }
  public Iterator<IlvConstraint> constraintIterator() { return m().constraintIterator(); }
  public void addReservation(IlvReservation r) { m().addReservation(r); }
  public void removeReservation(IlvReservation r) { m().removeReservation(r); }
  public Iterator<IlvReservation> reservationIterator() { return m().reservationIterator(); }
}

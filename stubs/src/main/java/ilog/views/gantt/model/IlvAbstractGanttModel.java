/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.model;

import ilog.views.gantt.*;
import ilog.views.gantt.event.*;
import java.util.*;

/** Listener lists, event firing and the node-generic accessors shared by the models. */
public abstract class IlvAbstractGanttModel implements IlvGanttModel
{
  private final List<ActivityListener> activityListeners = new ArrayList<ActivityListener>();
  private final List<ActivityHierarchyListener> activityHierarchyListeners = new ArrayList<ActivityHierarchyListener>();
  private final List<ResourceListener> resourceListeners = new ArrayList<ResourceListener>();
  private final List<ResourceHierarchyListener> resourceHierarchyListeners = new ArrayList<ResourceHierarchyListener>();
  private final List<ConstraintListener> constraintListeners = new ArrayList<ConstraintListener>();
  private final List<ReservationListener> reservationListeners = new ArrayList<ReservationListener>();

  private final List<GanttModelPropertyListener> propertyListeners = new ArrayList<GanttModelPropertyListener>();
  private int batchDepth;

  public void addGanttModelPropertyListener(GanttModelPropertyListener l) { propertyListeners.add(l); }
  public void removeGanttModelPropertyListener(GanttModelPropertyListener l) { propertyListeners.remove(l); }
  public boolean isBatching() { return batchDepth > 0; }
  /** Opens a batch of changes; the listeners hear "batching" turn on at the outermost one. */
  public void startBatch() { if (batchDepth++ == 0) fireBatching(false, true); }
  public void endBatch() { if (batchDepth > 0 && --batchDepth == 0) fireBatching(true, false); }
  private void fireBatching(boolean oldValue, boolean newValue)
  {
    GanttModelPropertyEvent e = new GanttModelPropertyEvent(this, "batching", oldValue, newValue);
    for (GanttModelPropertyListener l : new ArrayList<GanttModelPropertyListener>(propertyListeners)) l.propertyChanged(e);
  }
  public Iterator activityPreorderIterator(IlvActivity root) { return IlvGanttModelUtil.preorderIterator(this, root); }

  public void addActivityListener(ActivityListener l) { activityListeners.add(l); }
  public void removeActivityListener(ActivityListener l) { activityListeners.remove(l); }
  public void addActivityHierarchyListener(ActivityHierarchyListener l) { activityHierarchyListeners.add(l); }
  public void removeActivityHierarchyListener(ActivityHierarchyListener l) { activityHierarchyListeners.remove(l); }
  public void addResourceListener(ResourceListener l) { resourceListeners.add(l); }
  public void removeResourceListener(ResourceListener l) { resourceListeners.remove(l); }
  public void addResourceHierarchyListener(ResourceHierarchyListener l) { resourceHierarchyListeners.add(l); }
  public void removeResourceHierarchyListener(ResourceHierarchyListener l) { resourceHierarchyListeners.remove(l); }
  public void addConstraintListener(ConstraintListener l) { constraintListeners.add(l); }
  public void removeConstraintListener(ConstraintListener l) { constraintListeners.remove(l); }
  public void addReservationListener(ReservationListener l) { reservationListeners.add(l); }
  public void removeReservationListener(ReservationListener l) { reservationListeners.remove(l); }

  public void fireActivityEvent(ActivityEvent e)
  {
    for (ActivityListener l : new ArrayList<ActivityListener>(activityListeners)) l.activityChanged(e);
  }
  public void fireResourceEvent(ResourceEvent e)
  {
    for (ResourceListener l : new ArrayList<ResourceListener>(resourceListeners)) l.resourceChanged(e);
  }
  public void fireConstraintEvent(ConstraintEvent e)
  {
    for (ConstraintListener l : new ArrayList<ConstraintListener>(constraintListeners)) l.constraintChanged(e);
  }
  public void fireReservationEvent(ReservationEvent e)
  {
    for (ReservationListener l : new ArrayList<ReservationListener>(reservationListeners)) l.reservationChanged(e);
  }
  public void fireActivitiesInserted(IlvActivity parent, List children)
  {
    ActivitiesInsertedEvent e = new ActivitiesInsertedEvent(parent, children);
    for (ActivityHierarchyListener l : new ArrayList<ActivityHierarchyListener>(activityHierarchyListeners)) l.activitiesInserted(e);
  }
  public void fireActivityInserted(IlvActivity parent, IlvActivity child) { fireActivitiesInserted(parent, Collections.singletonList(child)); }
  public void fireActivitiesRemoved(IlvActivity parent, List children, int[] indices)
  {
    ActivitiesRemovedEvent e = new ActivitiesRemovedEvent(parent, children, indices);
    for (ActivityHierarchyListener l : new ArrayList<ActivityHierarchyListener>(activityHierarchyListeners)) l.activitiesRemoved(e);
  }
  public void fireActivityRemoved(IlvActivity parent, IlvActivity child, int index) { fireActivitiesRemoved(parent, Collections.singletonList(child), new int[] { index }); }
  public void fireActivityMoved(IlvActivity activity, IlvActivity oldParent, int oldIndex, IlvActivity newParent, int newIndex)
  {
    ActivityMovedEvent e = new ActivityMovedEvent(activity, oldParent, oldIndex, newParent, newIndex);
    for (ActivityHierarchyListener l : new ArrayList<ActivityHierarchyListener>(activityHierarchyListeners)) l.activityMoved(e);
  }
  public void fireResourcesInserted(IlvResource parent, List children)
  {
    ResourcesInsertedEvent e = new ResourcesInsertedEvent(parent, children);
    for (ResourceHierarchyListener l : new ArrayList<ResourceHierarchyListener>(resourceHierarchyListeners)) l.resourcesInserted(e);
  }
  public void fireResourceInserted(IlvResource parent, IlvResource child) { fireResourcesInserted(parent, Collections.singletonList(child)); }
  public void fireResourcesRemoved(IlvResource parent, List children, int[] indices)
  {
    ResourcesRemovedEvent e = new ResourcesRemovedEvent(parent, children, indices);
    for (ResourceHierarchyListener l : new ArrayList<ResourceHierarchyListener>(resourceHierarchyListeners)) l.resourcesRemoved(e);
  }
  public void fireResourceRemoved(IlvResource parent, IlvResource child, int index) { fireResourcesRemoved(parent, Collections.singletonList(child), new int[] { index }); }
  public void fireResourceMoved(IlvResource resource, IlvResource oldParent, int oldIndex, IlvResource newParent, int newIndex)
  {
    ResourceMovedEvent e = new ResourceMovedEvent(resource, oldParent, oldIndex, newParent, newIndex);
    for (ResourceHierarchyListener l : new ArrayList<ResourceHierarchyListener>(resourceHierarchyListeners)) l.resourceMoved(e);
  }

  public void addActivity(IlvActivity child, IlvActivity parent) { addActivity(child, parent, Integer.MAX_VALUE); }
  public void addResource(IlvResource child, IlvResource parent) { addResource(child, parent, Integer.MAX_VALUE); }
  public void removeActivity(IlvActivity parent, int index) { removeActivity(getChildActivity(parent, index)); }
  public void removeResource(IlvResource parent, int index) { removeResource(getChildResource(parent, index)); }
  public int getParentActivityIndex(IlvActivity a)
  {
    IlvActivity p = getParentActivity(a);
    return p == null ? -1 : getChildActivityIndex(p, a);
  }
  public int getParentResourceIndex(IlvResource r)
  {
    IlvResource p = getParentResource(r);
    return p == null ? -1 : getChildResourceIndex(p, r);
  }
  public Iterator childActivityIterator(IlvActivity a)
  {
    List l = new ArrayList();
    for (int i = 0, n = getChildActivityCount(a); i < n; i++) l.add(getChildActivity(a, i));
    return l.iterator();
  }
  public Iterator childResourceIterator(IlvResource r)
  {
    List l = new ArrayList();
    for (int i = 0, n = getChildResourceCount(r); i < n; i++) l.add(getChildResource(r, i));
    return l.iterator();
  }
  public IlvHierarchyNode getParent(IlvHierarchyNode n)
  {
    return n instanceof IlvActivity ? getParentActivity((IlvActivity) n) : getParentResource((IlvResource) n);
  }
  public int getParentIndex(IlvHierarchyNode n)
  {
    return n instanceof IlvActivity ? getParentActivityIndex((IlvActivity) n) : getParentResourceIndex((IlvResource) n);
  }
  public int getChildCount(IlvHierarchyNode n)
  {
    return n instanceof IlvActivity ? getChildActivityCount((IlvActivity) n) : getChildResourceCount((IlvResource) n);
  }
  public IlvHierarchyNode getChild(IlvHierarchyNode n, int i)
  {
    return n instanceof IlvActivity ? getChildActivity((IlvActivity) n, i) : getChildResource((IlvResource) n, i);
  }
  public int getChildIndex(IlvHierarchyNode p, IlvHierarchyNode c)
  {
    return p instanceof IlvActivity ? getChildActivityIndex((IlvActivity) p, (IlvActivity) c)
        : getChildResourceIndex((IlvResource) p, (IlvResource) c);
  }
  public Iterator<IlvConstraint> constraintIteratorFromActivity(IlvActivity a)
  {
    List<IlvConstraint> l = new ArrayList<IlvConstraint>();
    for (Iterator<IlvConstraint> i = constraintIterator(); i.hasNext();) { IlvConstraint c = i.next(); if (c.getFromActivity() == a) l.add(c); }
    return l.iterator();
  }
  public Iterator<IlvConstraint> constraintIteratorToActivity(IlvActivity a)
  {
    List<IlvConstraint> l = new ArrayList<IlvConstraint>();
    for (Iterator<IlvConstraint> i = constraintIterator(); i.hasNext();) { IlvConstraint c = i.next(); if (c.getToActivity() == a) l.add(c); }
    return l.iterator();
  }
  public Iterator<IlvReservation> reservationIterator(IlvActivity a)
  {
    List<IlvReservation> l = new ArrayList<IlvReservation>();
    for (Iterator<IlvReservation> i = reservationIterator(); i.hasNext();) { IlvReservation r = i.next(); if (r.getActivity() == a) l.add(r); }
    return l.iterator();
  }
  public Iterator<IlvReservation> reservationIterator(IlvResource res)
  {
    List<IlvReservation> l = new ArrayList<IlvReservation>();
    for (Iterator<IlvReservation> i = reservationIterator(); i.hasNext();) { IlvReservation r = i.next(); if (r.getResource() == res) l.add(r); }
    return l.iterator();
  }
}

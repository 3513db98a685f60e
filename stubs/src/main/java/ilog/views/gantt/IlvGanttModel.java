/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt;

import ilog.views.gantt.event.*;
import java.util.*;

public interface IlvGanttModel
{
  IlvActivity getRootActivity();
  void setRootActivity(IlvActivity root);
  IlvActivity getParentActivity(IlvActivity activity);
  int getParentActivityIndex(IlvActivity activity);
  int getChildActivityCount(IlvActivity activity);
  IlvActivity getChildActivity(IlvActivity activity, int index);
  int getChildActivityIndex(IlvActivity parent, IlvActivity child);
  Iterator childActivityIterator(IlvActivity activity);
  void addActivity(IlvActivity child, IlvActivity parent);
  void addActivity(IlvActivity child, IlvActivity parent, int index);
  void removeActivity(IlvActivity activity);
  void removeActivity(IlvActivity parent, int index);
  void moveActivity(IlvActivity activity, IlvActivity newParent, int index);
  IlvResource getRootResource();
  void setRootResource(IlvResource root);
  IlvResource getParentResource(IlvResource resource);
  int getParentResourceIndex(IlvResource resource);
  int getChildResourceCount(IlvResource resource);
  IlvResource getChildResource(IlvResource resource, int index);
  int getChildResourceIndex(IlvResource parent, IlvResource child);
  Iterator childResourceIterator(IlvResource resource);
  void addResource(IlvResource child, IlvResource parent);
  void addResource(IlvResource child, IlvResource parent, int index);
  void removeResource(IlvResource resource);
  void removeResource(IlvResource parent, int index);
  void moveResource(IlvResource resource, IlvResource newParent, int index);
  IlvHierarchyNode getParent(IlvHierarchyNode node);
  int getParentIndex(IlvHierarchyNode node);
  int getChildCount(IlvHierarchyNode node);
  IlvHierarchyNode getChild(IlvHierarchyNode node, int index);
  int getChildIndex(IlvHierarchyNode parent, IlvHierarchyNode child);
  boolean contains(IlvHierarchyNode node);
  boolean contains(IlvConstraint constraint);
  boolean contains(IlvReservation reservation);
  void addConstraint(IlvConstraint constraint);
  void removeConstraint(IlvConstraint constraint);
  Iterator<IlvConstraint> constraintIterator();
  Iterator<IlvConstraint> constraintIteratorFromActivity(IlvActivity activity);
  Iterator<IlvConstraint> constraintIteratorToActivity(IlvActivity activity);
  void addReservation(IlvReservation reservation);
  void removeReservation(IlvReservation reservation);
  Iterator<IlvReservation> reservationIterator();
  Iterator<IlvReservation> reservationIterator(IlvActivity activity);
  Iterator<IlvReservation> reservationIterator(IlvResource resource);
  Iterator activityPreorderIterator(IlvActivity root);
  boolean isBatching();
  void addGanttModelPropertyListener(GanttModelPropertyListener listener);
  void removeGanttModelPropertyListener(GanttModelPropertyListener listener);
  void addActivityListener(ActivityListener listener);
  void removeActivityListener(ActivityListener listener);
  void addActivityHierarchyListener(ActivityHierarchyListener listener);
  void removeActivityHierarchyListener(ActivityHierarchyListener listener);
  void addResourceListener(ResourceListener listener);
  void removeResourceListener(ResourceListener listener);
  void addResourceHierarchyListener(ResourceHierarchyListener listener);
  void removeResourceHierarchyListener(ResourceHierarchyListener listener);
  void addConstraintListener(ConstraintListener listener);
  void removeConstraintListener(ConstraintListener listener);
  void addReservationListener(ReservationListener listener);
  void removeReservationListener(ReservationListener listener);
}

/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.model;

import ilog.views.gantt.*;
import ilog.views.gantt.event.*;
import java.util.*;

/** The in-memory Gantt model: activity and resource trees, constraints and reservations. */
public class IlvDefaultGanttModel extends IlvAbstractGanttModel
{
  private IlvActivity rootActivity;
  private IlvResource rootResource;
  private final Map<IlvHierarchyNode, IlvHierarchyNode> parents = new HashMap<IlvHierarchyNode, IlvHierarchyNode>();
  private final Map<IlvHierarchyNode, List<IlvHierarchyNode>> children = new HashMap<IlvHierarchyNode, List<IlvHierarchyNode>>();
  private final List<IlvConstraint> constraints = new ArrayList<IlvConstraint>();
  private final List<IlvReservation> reservations = new ArrayList<IlvReservation>();

  public IlvDefaultGanttModel() { }

  /** The four numbers are capacity hints for activities, resources, constraints and reservations. */
  public IlvDefaultGanttModel(int activities, int resources, int constraints, int reservations) { }

  private List<IlvHierarchyNode> kids(IlvHierarchyNode n)
  {
    List<IlvHierarchyNode> l = children.get(n);
    return l == null ? Collections.<IlvHierarchyNode>emptyList() : l;
  }

  private void addNode(IlvHierarchyNode child, IlvHierarchyNode parent, int index)
  {
    if (child == null) throw new IllegalArgumentException("Null node");
    if (contains(child)) throw new IllegalArgumentException("Node already in the model");
    if (!contains(parent)) throw new IllegalArgumentException("Parent not in the model");
    List<IlvHierarchyNode> l = children.get(parent);
    if (l == null) children.put(parent, l = new ArrayList<IlvHierarchyNode>());
    l.add(Math.max(0, Math.min(index, l.size())), child);
    parents.put(child, parent);
  }

  // removes node and its subtree from the maps, collecting removed nodes in preorder
  private void dropSubtree(IlvHierarchyNode node, List<IlvHierarchyNode> removed)
  {
    removed.add(node);
    for (IlvHierarchyNode c : new ArrayList<IlvHierarchyNode>(kids(node))) dropSubtree(c, removed);
    children.remove(node);
    parents.remove(node);
  }

  public boolean contains(IlvHierarchyNode node)
  {
    return node != null && (node == rootActivity || node == rootResource || parents.containsKey(node));
  }

  // activities
  public IlvActivity getRootActivity() { return rootActivity; }

  public void setRootActivity(IlvActivity root)
  {
    IlvActivity old = rootActivity;
    if (old != null) removeActivity(old);
    rootActivity = root;
    if (root != null) {
      root.setGanttModelImpl(this);
      fireActivityInserted(null, root);
    }
  }

  public IlvActivity getParentActivity(IlvActivity a) { return (IlvActivity) parents.get(a); }
  public int getChildActivityCount(IlvActivity a) { return kids(a).size(); }
  public IlvActivity getChildActivity(IlvActivity a, int i) { return (IlvActivity) kids(a).get(i); }
  public int getChildActivityIndex(IlvActivity p, IlvActivity c) { return kids(p).indexOf(c); }

  public void addActivity(IlvActivity child, IlvActivity parent, int index)
  {
    addNode(child, parent, index);
    child.setGanttModelImpl(this);
    fireActivityInserted(parent, child);
  }

  public void removeActivity(IlvActivity activity)
  {
    if (activity == null || !contains(activity)) throw new IllegalArgumentException("Activity not in the model");
    IlvActivity parent = getParentActivity(activity);
    int index = parent == null ? 0 : getChildActivityIndex(parent, activity);
    List<IlvHierarchyNode> removed = new ArrayList<IlvHierarchyNode>();
    dropSubtree(activity, removed);
    if (parent != null) children.get(parent).remove(activity);
    else rootActivity = null;
    for (IlvConstraint c : new ArrayList<IlvConstraint>(constraints))
      if (removed.contains(c.getFromActivity()) || removed.contains(c.getToActivity())) removeConstraint(c, true);
    for (IlvReservation r : new ArrayList<IlvReservation>(reservations))
      if (removed.contains(r.getActivity())) removeReservation(r, true, false);
    for (IlvHierarchyNode n : removed) ((IlvActivity) n).setGanttModelImpl(null);
    fireActivityRemoved(parent, activity, index);
  }

  public void moveActivity(IlvActivity activity, IlvActivity newParent, int index)
  {
    IlvActivity oldParent = getParentActivity(activity);
    if (oldParent == null) throw new IllegalArgumentException("The root activity cannot be moved");
    for (IlvHierarchyNode n = newParent; n != null; n = parents.get(n))
      if (n == activity) throw new IllegalArgumentException("Cannot move an activity below itself");
    int oldIndex = getChildActivityIndex(oldParent, activity);
    children.get(oldParent).remove(activity);
    parents.remove(activity);
    List<IlvHierarchyNode> l = children.get(newParent);
    if (l == null) children.put(newParent, l = new ArrayList<IlvHierarchyNode>());
    index = Math.max(0, Math.min(index, l.size()));
    l.add(index, activity);
    parents.put(activity, newParent);
    fireActivityMoved(activity, oldParent, oldIndex, newParent, index);
  }

  // resources
  public IlvResource getRootResource() { return rootResource; }

  public void setRootResource(IlvResource root)
  {
    IlvResource old = rootResource;
    if (old != null) removeResource(old);
    rootResource = root;
    if (root != null) {
      root.setGanttModelImpl(this);
      fireResourceInserted(null, root);
    }
  }

  public IlvResource getParentResource(IlvResource r) { return (IlvResource) parents.get(r); }
  public int getChildResourceCount(IlvResource r) { return kids(r).size(); }
  public IlvResource getChildResource(IlvResource r, int i) { return (IlvResource) kids(r).get(i); }
  public int getChildResourceIndex(IlvResource p, IlvResource c) { return kids(p).indexOf(c); }

  public void addResource(IlvResource child, IlvResource parent, int index)
  {
    addNode(child, parent, index);
    child.setGanttModelImpl(this);
    fireResourceInserted(parent, child);
  }

  public void removeResource(IlvResource resource)
  {
    if (resource == null || !contains(resource)) throw new IllegalArgumentException("Resource not in the model");
    IlvResource parent = getParentResource(resource);
    int index = parent == null ? 0 : getChildResourceIndex(parent, resource);
    List<IlvHierarchyNode> removed = new ArrayList<IlvHierarchyNode>();
    dropSubtree(resource, removed);
    if (parent != null) children.get(parent).remove(resource);
    else rootResource = null;
    for (IlvReservation r : new ArrayList<IlvReservation>(reservations))
      if (removed.contains(r.getResource())) removeReservation(r, false, true);
    for (IlvHierarchyNode n : removed) ((IlvResource) n).setGanttModelImpl(null);
    fireResourceRemoved(parent, resource, index);
  }

  public void moveResource(IlvResource resource, IlvResource newParent, int index)
  {
    IlvResource oldParent = getParentResource(resource);
    if (oldParent == null) throw new IllegalArgumentException("The root resource cannot be moved");
    for (IlvHierarchyNode n = newParent; n != null; n = parents.get(n))
      if (n == resource) throw new IllegalArgumentException("Cannot move a resource below itself");
    int oldIndex = getChildResourceIndex(oldParent, resource);
    children.get(oldParent).remove(resource);
    List<IlvHierarchyNode> l = children.get(newParent);
    if (l == null) children.put(newParent, l = new ArrayList<IlvHierarchyNode>());
    index = Math.max(0, Math.min(index, l.size()));
    l.add(index, resource);
    parents.put(resource, newParent);
    fireResourceMoved(resource, oldParent, oldIndex, newParent, index);
  }

  // constraints
  public boolean contains(IlvConstraint c) { return constraints.contains(c); }
  public Iterator<IlvConstraint> constraintIterator() { return new ArrayList<IlvConstraint>(constraints).iterator(); }

  public void addConstraint(IlvConstraint c)
  {
    if (c == null || !contains(c.getFromActivity()) || !contains(c.getToActivity()))
      throw new IllegalArgumentException("Constraint activities must be in the model");
    if (constraints.contains(c)) return;
    constraints.add(c);
    c.setGanttModelImpl(this);
    fireConstraintEvent(new ConstraintInsertedEvent(c));
  }

  public void removeConstraint(IlvConstraint c) { removeConstraint(c, false); }

  private void removeConstraint(IlvConstraint c, boolean removingActivity)
  {
    if (!constraints.remove(c)) throw new IllegalArgumentException("Constraint not in the model");
    c.setGanttModelImpl(null);
    fireConstraintEvent(new ConstraintRemovedEvent(c, removingActivity));
  }

  // reservations
  public boolean contains(IlvReservation r) { return reservations.contains(r); }
  public Iterator<IlvReservation> reservationIterator() { return new ArrayList<IlvReservation>(reservations).iterator(); }

  public void addReservation(IlvReservation r)
  {
    if (r == null || !contains(r.getActivity()) || !contains(r.getResource()))
      throw new IllegalArgumentException("Reservation activity and resource must be in the model");
    if (reservations.contains(r)) return;
    reservations.add(r);
    r.setGanttModelImpl(this);
    fireReservationEvent(new ReservationInsertedEvent(r));
  }

  public void removeReservation(IlvReservation r) { removeReservation(r, false, false); }

  private void removeReservation(IlvReservation r, boolean removingActivity, boolean removingResource)
  {
    if (!reservations.remove(r)) throw new IllegalArgumentException("Reservation not in the model");
    r.setGanttModelImpl(null);
    fireReservationEvent(new ReservationRemovedEvent(r, removingActivity, removingResource));
  }

  /** Passes the event to the listeners, then to the parent if its child filter accepts it. */
  public void fireActivityEvent(ActivityEvent e)
  {
    super.fireActivityEvent(e);
    IlvActivity parent = getParentActivity(e.getActivity());
    if (parent != null && parent.getChildEventFilter().evaluate(e)) parent.processChildEvent(e);
  }

  public void fireResourceEvent(ResourceEvent e)
  {
    super.fireResourceEvent(e);
    IlvResource parent = getParentResource(e.getResource());
    if (parent != null && parent.getChildEventFilter().evaluate(e)) parent.processChildEvent(e);
  }
}

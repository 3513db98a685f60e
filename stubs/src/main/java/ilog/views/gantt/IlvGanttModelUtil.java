/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt;

import ilog.views.gantt.*;
import ilog.views.gantt.event.*;
import java.util.*;

/** Tree walks and argument checks over an IlvGanttModel. */
public final class IlvGanttModelUtil
{
  private IlvGanttModelUtil() { }

  public static boolean hasChildren(IlvGanttModel m, IlvHierarchyNode n) { return m.getChildCount(n) > 0; }

  public static boolean isDescendant(IlvGanttModel m, IlvHierarchyNode ancestor, IlvHierarchyNode node)
  {
    for (IlvHierarchyNode n = node; n != null; n = m.getParent(n))
      if (n == ancestor) return true;
    return false;
  }

  public static int getDepth(IlvGanttModel m, IlvHierarchyNode node)
  {
    int d = -1;
    for (IlvHierarchyNode n = node; n != null; n = m.getParent(n)) d++;
    return d;
  }

  public static Iterator childIterator(IlvGanttModel m, IlvHierarchyNode node)
  {
    List l = new ArrayList();
    for (int i = 0, c = m.getChildCount(node); i < c; i++) l.add(m.getChild(node, i));
    return l.iterator();
  }

  private static void preorder(IlvGanttModel m, IlvHierarchyNode n, List l)
  {
    l.add(n);
    for (int i = 0, c = m.getChildCount(n); i < c; i++) preorder(m, m.getChild(n, i), l);
  }

  private static void postorder(IlvGanttModel m, IlvHierarchyNode n, List l)
  {
    for (int i = 0, c = m.getChildCount(n); i < c; i++) postorder(m, m.getChild(n, i), l);
    l.add(n);
  }

  public static Iterator preorderIterator(IlvGanttModel m, IlvHierarchyNode root)
  {
    List l = new ArrayList();
    if (root != null) preorder(m, root, l);
    return l.iterator();
  }

  public static Iterator activityPreorderIterator(IlvGanttModel m) { return preorderIterator(m, m.getRootActivity()); }
  public static Iterator resourcePreorderIterator(IlvGanttModel m) { return preorderIterator(m, m.getRootResource()); }

  public static Iterator activityPostorderIterator(IlvGanttModel m)
  {
    List l = new ArrayList();
    if (m.getRootActivity() != null) postorder(m, m.getRootActivity(), l);
    return l.iterator();
  }

  public static Iterator resourcePostorderIterator(IlvGanttModel m)
  {
    List l = new ArrayList();
    if (m.getRootResource() != null) postorder(m, m.getRootResource(), l);
    return l.iterator();
  }

  public static void checkValidNonNullActivity(IlvActivity a)
  {
    if (a == null) throw new IllegalArgumentException("Activity cannot be null");
  }

  public static void checkValidNonNullResource(IlvResource r)
  {
    if (r == null) throw new IllegalArgumentException("Resource cannot be null");
  }

  public static void checkValidMemberActivity(IlvActivity a, IlvGanttModel m)
  {
    checkValidNonNullActivity(a);
    if (!m.contains(a)) throw new IllegalArgumentException("Activity " + a.getID() + " is not in the model");
  }

  public static void checkValidNonRootMemberActivity(IlvActivity a, IlvGanttModel m)
  {
    checkValidMemberActivity(a, m);
    if (a == m.getRootActivity()) throw new IllegalArgumentException("Activity " + a.getID() + " is the root activity");
  }

  public static void checkValidMemberResource(IlvResource r, IlvGanttModel m)
  {
    checkValidNonNullResource(r);
    if (!m.contains(r)) throw new IllegalArgumentException("Resource " + r.getID() + " is not in the model");
  }

  /** Makes the node a child of its previous sibling. */
  public static void demote(IlvGanttModel m, IlvHierarchyNode node)
  {
    int i = m.getParentIndex(node);
    if (i <= 0) return;
    IlvHierarchyNode sibling = m.getChild(m.getParent(node), i - 1);
    if (node instanceof IlvActivity)
      m.moveActivity((IlvActivity) node, (IlvActivity) sibling, Integer.MAX_VALUE);
    else
      m.moveResource((IlvResource) node, (IlvResource) sibling, Integer.MAX_VALUE);
  }

  /** Makes the node the next sibling of its parent. */
  public static void promote(IlvGanttModel m, IlvHierarchyNode node)
  {
    IlvHierarchyNode parent = m.getParent(node);
    if (parent == null) return;
    IlvHierarchyNode grand = m.getParent(parent);
    if (grand == null) return;
    int i = m.getParentIndex(parent) + 1;
    if (node instanceof IlvActivity)
      m.moveActivity((IlvActivity) node, (IlvActivity) grand, i);
    else
      m.moveResource((IlvResource) node, (IlvResource) grand, i);
  }
}

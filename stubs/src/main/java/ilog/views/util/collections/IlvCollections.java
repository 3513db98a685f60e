/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.collections;

import java.util.*;

public final class IlvCollections
{
  private static final IlvUnaryPredicate FALSE = new IlvUnaryPredicate() { public boolean evaluate(Object o) { return false; } };
  private IlvCollections() { }
  public static <T> IlvUnaryPredicate<T> falseUnaryPredicate() { return FALSE; }
  public static <T> Iterator<T> emptyIterator() { return Collections.<T>emptyList().iterator(); }
  public static Object[] toArray(Iterator it)
  {
    List l = new ArrayList();
    while (it.hasNext()) l.add(it.next());
    return l.toArray();
  }
  /** The remaining elements in an array of the given component type. */
  public static Object[] toArray(Iterator it, Class type, boolean exact)
  {
    List l = new ArrayList();
    while (it.hasNext()) l.add(it.next());
    return l.toArray((Object[]) java.lang.reflect.Array.newInstance(type, l.size()));
  }
  public static <T> T[] toArray(Iterator<? extends T> it, T[] a)
  {
    List<T> l = new ArrayList<T>();
    while (it.hasNext()) l.add(it.next());
    return l.toArray(a);
  }
}

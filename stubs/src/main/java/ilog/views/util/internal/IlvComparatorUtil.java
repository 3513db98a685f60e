/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.internal;

public final class IlvComparatorUtil
{
  private IlvComparatorUtil() { }
  /** Nulls first; comparable values by their order, others by their text. */
  public static int compare(Object a, Object b)
  {
    if (a == b) return 0;
    if (a == null) return -1;
    if (b == null) return 1;
    if (a instanceof Comparable && a.getClass().isInstance(b)) return ((Comparable) a).compareTo(b);
    return a.toString().compareTo(b.toString());
  }
}

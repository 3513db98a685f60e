/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.collections.internal;

import java.util.*;

public class IlvArrayIterator<T> implements Iterator<T>
{
  private final T[] items;
  private int next;
  public IlvArrayIterator(T[] items) { this.items = items; }
  public boolean hasNext() { return next < items.length; }
  public T next() { if (next >= items.length) throw new NoSuchElementException(); return items[next++]; }
  public void remove() { throw new UnsupportedOperationException(); }
}

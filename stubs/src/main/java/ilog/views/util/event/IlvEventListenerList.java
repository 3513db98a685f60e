/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.event;

import java.util.*;

/** Listeners kept in insertion order; iteration works on a copy. */
public class IlvEventListenerList<T extends EventListener> implements IlvEventListenerCollection<T>
{
  private final List<T> listeners = new ArrayList<T>();
  public void addListener(T l) { listeners.add(l); }
  public void removeListener(T l) { listeners.remove(l); }
  public boolean contains(T l) { return listeners.contains(l); }
  public Iterator<T> getListeners() { return new ArrayList<T>(listeners).iterator(); }
  public int size() { return listeners.size(); }
}

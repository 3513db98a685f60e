/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.event;

import java.util.*;

public interface IlvEventListenerCollection<T extends EventListener>
{
  void addListener(T listener);
  void removeListener(T listener);
  boolean contains(T listener);
  Iterator<T> getListeners();
  int size();
}

/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.util.event;

import java.util.*;

public interface GenericEventListener extends EventListener
{
  void inform(EventObject event);
}

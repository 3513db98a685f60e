/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public interface TimeScrollListener extends EventListener
{
  void minVisibleTimeChanged(TimeChangedEvent event);
  void maxVisibleTimeChanged(TimeChangedEvent event);
  void visibleTimeChanged(VisibleTimeChangedEvent event);
  void visibleDurationChanged(VisibleDurationChangedEvent event);
}

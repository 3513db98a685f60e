/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public interface VerticalScrollListener extends EventListener
{
  void verticalPositionChanged(VerticalScrollEvent event);
  void maxVerticalPositionChanged(VerticalScrollEvent event);
  void verticalExtentChanged(VerticalScrollEvent event);
}

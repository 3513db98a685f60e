/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.event;

import java.util.*;

public interface ManagerLayerListener extends EventListener
{
  void layerInserted(ManagerLayerInsertedEvent event);
  void layerRemoved(ManagerLayerRemovedEvent event);
  void layerMoved(ManagerLayerMovedEvent event);
  void layerChanged(ManagerLayerEvent event);
}

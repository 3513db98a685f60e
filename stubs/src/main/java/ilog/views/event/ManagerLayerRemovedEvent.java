/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.event;

import ilog.views.*;

public class ManagerLayerRemovedEvent extends ManagerLayerEvent
{
  public ManagerLayerRemovedEvent(IlvManager source, IlvManagerLayer layer) { super(source, layer); }
}

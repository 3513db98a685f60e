/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.event;

import ilog.views.*;

public class ManagerLayerInsertedEvent extends ManagerLayerEvent
{
  public ManagerLayerInsertedEvent(IlvManager source, IlvManagerLayer layer) { super(source, layer); }
}

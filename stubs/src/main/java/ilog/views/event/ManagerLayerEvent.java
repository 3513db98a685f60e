/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.event;

import ilog.views.*;
import java.util.*;

public class ManagerLayerEvent extends EventObject
{
  private final IlvManagerLayer layer;
  public ManagerLayerEvent(IlvManager source, IlvManagerLayer layer) { super(source); this.layer = layer; }
  public IlvManagerLayer getLayer() { return layer; }
  public IlvManager getManager() { return (IlvManager) getSource(); }
}

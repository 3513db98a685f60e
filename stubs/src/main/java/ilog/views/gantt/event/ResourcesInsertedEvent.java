/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ResourcesInsertedEvent extends ResourceEvent
{
  private List<IlvResource> children;
  public ResourcesInsertedEvent(IlvResource parent, List children) { super(parent == null ? (IlvResource) children.get(0) : parent); this.parent = parent; this.children = (List<IlvResource>) children; }
  private IlvResource parent;
  public IlvResource getResource() { return parent; }
  public List<IlvResource> getChildren() { return children; }
}

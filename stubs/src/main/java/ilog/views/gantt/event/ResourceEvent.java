/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ResourceEvent extends EventObject
{
  public ResourceEvent(IlvResource resource) { super(resource); }
  public IlvResource getResource() { return (IlvResource) getSource(); }
}

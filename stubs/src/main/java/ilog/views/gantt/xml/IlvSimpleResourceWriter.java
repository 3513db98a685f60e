/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.*;
import org.w3c.dom.Element;

/** Writes the attributes id, name and quantity of a resource. */
public class IlvSimpleResourceWriter implements IlvResourceWriter
{
  public void writeResource(Element element, IlvResource resource, IlvGanttDocumentWriter.Context context)
  {
    element.setAttribute("id", resource.getID());
    element.setAttribute("name", resource.getName());
    element.setAttribute("quantity", Float.toString(resource.getQuantity()));
  }
}

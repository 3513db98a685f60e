/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.*;
import org.w3c.dom.Element;
import ilog.views.gantt.model.IlvSimpleResource;

/** Reads a resource from the attributes id, name and quantity. */
public class IlvSimpleResourceReader implements IlvResourceReader
{
  public IlvResource readResource(Element element, IlvGanttDocumentReader.Context context) throws IlvGanttReaderException
  {
    String id = element.getAttribute("id");
    if (id.length() == 0) throw new IlvGanttReaderException(element, "Attribute \"id\" not found");
    String q = element.getAttribute("quantity");
    float quantity;
    try { quantity = q.length() == 0 ? 1f : Float.parseFloat(q); }
    catch (NumberFormatException e) { throw new IlvGanttReaderException(element, "Incorrect quantity.", e); }
    return createResource(id, element.getAttribute("name"), quantity);
  }
  protected IlvResource createResource(String id, String name, float quantity) { return new IlvSimpleResource(id, name, quantity); }
}

/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.*;
import org.w3c.dom.Element;
import ilog.views.gantt.model.IlvSimpleReservation;

/** Reads a reservation from the ids in its attributes resource and activity. */
public class IlvSimpleReservationReader implements IlvReservationReader
{
  public IlvReservation readReservation(Element element, IlvGanttDocumentReader.Context context) throws IlvGanttReaderException
  {
    IlvResource resource = context.getResource(element.getAttribute("resource"));
    if (resource == null) throw new IlvGanttReaderException(element, "Resource \"" + element.getAttribute("resource") + "\" not found.");
    IlvActivity activity = context.getActivity(element.getAttribute("activity"));
    if (activity == null) throw new IlvGanttReaderException(element, "Activity \"" + element.getAttribute("activity") + "\" not found.");
    return createReservation(resource, activity);
  }
  protected IlvReservation createReservation(IlvResource resource, IlvActivity activity) { return new IlvSimpleReservation(resource, activity); }
}

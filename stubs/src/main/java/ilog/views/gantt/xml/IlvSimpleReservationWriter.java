/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.*;
import org.w3c.dom.Element;

/** Writes the ids of the resource and the activity of a reservation. */
public class IlvSimpleReservationWriter implements IlvReservationWriter
{
  public void writeReservation(Element element, IlvReservation reservation, IlvGanttDocumentWriter.Context context)
  {
    element.setAttribute("resource", reservation.getResource().getID());
    element.setAttribute("activity", reservation.getActivity().getID());
  }
}

/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;

/** The graphic of a reservation in a schedule sheet. */
public class IlvReservationGraphic extends IlvActivityGraphic
{
  private final IlvReservation reservation;
  public IlvReservationGraphic(IlvGanttSheet sheet, IlvReservation reservation, IlvActivityRenderer renderer)
  {
    super(sheet, reservation.getActivity(), renderer);
    this.reservation = reservation;
  }
  public IlvReservation getReservation() { return reservation; }
}

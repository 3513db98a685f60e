package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvReservationFactory;
import ilog.views.gantt.IlvResource;

/**
 * Factory to create simple reservations for the default implementation of IlvGanttModel.
 * 
 */
public class IlvSimpleReservationFactory implements IlvReservationFactory {

  /**
   * Creates a simple reservation.
   * @param resource The reserved resource.
   * @param activity The activity with the reservation.
   * @return an object representing the reservation.
   */
  public IlvReservation createReservation(IlvResource resource,
                                          IlvActivity activity) {
    // Returns a new reservation on every call. Arguments are not checked here.
    return new IlvSimpleReservation(resource, activity);
  }
}

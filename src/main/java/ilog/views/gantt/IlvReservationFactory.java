package ilog.views.gantt;

/**
 * A class that implements <code>IlvReservationFactory</code>
 * provides a mechanism for creating reservations that connect activities
 * and resources.
 * 
 * @see IlvGanttModel
 * @see IlvReservation
 */
public interface IlvReservationFactory {
    
    /**
     * Creates a new reservation linking a given activity and a given resource.
     *     
     * @param resource the given resource
     * @param activity the given activity
     */
    public IlvReservation createReservation(IlvResource resource,
                                        IlvActivity activity);
}

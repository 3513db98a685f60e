package ilog.views.gantt;

/**
 * The <code>IlvReservation</code> interface is the reservation representation 
 * in the Gantt model. A reservation associates an <code>IlvActivity</code>
 * with an <code>IlvResource</code>.
 * 
 * @see IlvActivity
 * @see IlvResource
 */
public interface IlvReservation {
        
    /**
     * Returns the reservation's resource.
     */
    public IlvResource getResource();

    /**
     * Sets the reservation's resource.
     */
    public void setResource(IlvResource resource);

    /**
     * Returns the reservation's activity.
     */
    public IlvActivity getActivity();

    /**
     * Sets the Gantt model of this reservation.
     */
    public void setGanttModelImpl(IlvGanttModel model);
}

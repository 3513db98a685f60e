/*
 * Pairs one activity with the resource it reserves. The activity is fixed at construction.
 * setResource validates the new resource, fires a vetoable about-to-change event, stores the
 * resource carried by the event, and then fires a changed event with the old resource.
 */
package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ReservedResourceEvent;

/**
 * Simple implementation of IlvReservation.
 * 
 */
public class IlvSimpleReservation extends IlvAbstractReservation {
  private IlvResource resource;
  private IlvActivity activity;
  
  /**
   * Creates a simple reservation.
   * 
   * @param resource The resource.
   * @param activity The activity.
   */
  public IlvSimpleReservation(IlvResource resource,
                              IlvActivity activity) {
    super();
    this.resource = resource;
    this.activity = activity;
  }

  public IlvResource getResource() {
    return resource;
  }

  public void setResource(IlvResource newResource) {
    // Reference identity, not equals, decides whether anything changed.
    if (resource == newResource)
      return;

    IlvGanttModel model = getGanttModel();
    // Which check runs depends on whether a model owns the reservation. With a model, the resource
    // is checked against that model.
    if (model == null)
      IlvGanttModelUtil.checkValidNonNullResource(newResource);
    else
      IlvGanttModelUtil.checkValidMemberResource(newResource, model);

    ReservedResourceEvent event = fireReservedResourceAboutToChange(newResource);
    if (event.isVetoed()) return;
    IlvResource oldResource = resource;
    // The resource is read back from the event, so a value the event holds after listeners ran
    // replaces the argument.
    resource = event.getNewResource();
    fireReservedResourceChanged(oldResource);
  }

  public IlvActivity getActivity() {
    return activity;
  }
}

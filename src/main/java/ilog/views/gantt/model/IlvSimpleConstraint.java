/*
 * Holds a link from a predecessor activity to a successor activity, together with its constraint
 * type. The two activities are fixed at construction, and only the type can change. setType fires
 * a vetoable about-to-change event, stores the type that the event carries, and then fires a
 * changed event with the old type.
 */
package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.event.ConstraintTypeEvent;

/**
 * Simple implementation of IlvConstraint.
 * 
 */
public class IlvSimpleConstraint extends IlvAbstractConstraint {
  private IlvActivity fromActivity;
  private IlvActivity toActivity;
  private IlvConstraintType type;

  /**
   * Creates a simple constraint.
   * 
   * @param fromActivity The predecessor activity.
   * @param toActivity   The successor activity.
   * @param type         The constraint type.
   */
  public IlvSimpleConstraint(IlvActivity fromActivity,
                             IlvActivity toActivity,
                             IlvConstraintType type) {
    super();
    this.fromActivity = fromActivity;
    this.toActivity = toActivity;
    this.type = type;
  }

  public IlvActivity getFromActivity() {
    return fromActivity;
  }
    
  public IlvActivity getToActivity() {
    return toActivity;
  }
    
  public IlvConstraintType getType() {
    return type;
  }

  public void setType(IlvConstraintType newType) {
    // equals is called on the current type, so the type must not be null here. An equal type
    // returns without firing any event.
    if (type.equals(newType))
      return;

    ConstraintTypeEvent event = fireTypeAboutToChange(newType);
    if (event.isVetoed()) return;
    IlvConstraintType oldType = type;
    // The stored value comes from the event rather than the argument, so whatever type the event
    // holds after listeners ran wins.
    type = event.getNewType();
    fireTypeChanged(oldType);
  }
}

package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintFactory;
import ilog.views.gantt.IlvConstraintType;

/**
 * Factory to create a simple constraint for the default implementation of IlvGanttModel.
 * 
 */
public class IlvSimpleConstraintFactory implements IlvConstraintFactory {

  /**
   * Creates a simple constraint.
   * @param fromActivity   The predecessor activity of the constraint.
   * @param toActivity     The successor activity of the constraint.
   * @param type           The type of the constraint.
   * @return an object representing the constraint.
   */
  public IlvConstraint createConstraint(IlvActivity fromActivity,
                                        IlvActivity toActivity,
                                        IlvConstraintType type) {
    // Returns a new instance on every call. Arguments are passed through without checks here.
    return new IlvSimpleConstraint(fromActivity, toActivity, type);
  }
}

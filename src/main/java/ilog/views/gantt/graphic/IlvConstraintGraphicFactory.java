package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvConstraint;

/**
 * This interface is used by a Gantt view to create the graphics used
 * to represent scheduling constraints.
 * @see ilog.views.gantt.graphic.IlvGanttSheet#getConstraintGraphicFactory()
 */   
public interface IlvConstraintGraphicFactory {
    /**
     * Creates a graphic to represent visually a scheduling constraint between two
     * activities.
     * @param from The graphic representing the activity at the start of the constraint
     * @param to The graphic representing the activity at the end of the constraint.
     * @param constraint The scheduling constraint.
     * @see ilog.views.IlvLinkImage
     */
    public IlvConstraintGraphic createConstraintGraphic(IlvActivityGraphic from,
                                                        IlvActivityGraphic to,
                                                        IlvConstraint constraint);
}

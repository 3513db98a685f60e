package ilog.views.gantt.graphic;

import ilog.views.gantt.event.ConstraintPropertyEvent;

/**
 * Layer policy for all {@link IlvGanttSheet} constraint graphic layers.
 * An instance of this class is used to add the graphic constraints to the
 * Gantt sheet.
 */
public class IlvConstraintGraphicLayerPolicy
{

    /**
     * The Gantt sheet on which constraint graphics are displayed.
     */
    private IlvGanttSheet ganttSheet;

    /**
     * Creation of a layer policy for the Gantt sheet.
     * @param ganttSheet The Gantt sheet on which constraint graphics are
     * displayed.
     */
    public IlvConstraintGraphicLayerPolicy(IlvGanttSheet ganttSheet)
    {
        // The sheet is fixed for the lifetime of the policy; there is no setter, so subclasses
        // reach it only through getGanttSheet.
        this.ganttSheet = ganttSheet;
    }
    
    /**
     * Returns the Gantt sheet of this policy. 
     * @return The Gantt sheet of this policy.
     */
    protected IlvGanttSheet getGanttSheet()
    {
        return ganttSheet;
    }

    /**
     * Adds a constraint graphic to the Gantt sheet.
     * 
     * @param graph The new constraint graphic.
     * 
     * @see #removeAllConstraintGraphics
     * @see #updateConstraintGraphic
     */
    public void addConstraintGraphic(IlvConstraintGraphic graph)
    {
        // Adding is delegated through the sheet. This policy keeps no record of the graphics
        // itself.
        this.getGanttSheet().getDefaultConstraintGraphicLayer().addConstraintGraphic(graph);
    }

    /**
     * Updates a constraint graphic in response to a change on the underlying
     * constraint data item. The default implementation does nothing.
     * 
     * @param constraintGtc The constraint graphic whose data constraint was changed.
     * @param event         An description of the constraint property change that occured.
     */
    public void updateConstraintGraphic(IlvConstraintGraphic constraintGtc, ConstraintPropertyEvent event)
    {
    }

    /**
     * Removes all constraint graphics from the Gantt sheet.
     * 
     * @see #addConstraintGraphic
     * @see #updateConstraintGraphic
     */
    public void removeAllConstraintGraphics()
    {
        // Clearing also goes through the sheet. This policy stores nothing, so there is no local
        // state to reset.
        this.getGanttSheet().getDefaultConstraintGraphicLayer().removeAllConstraintGraphics();
    }
}

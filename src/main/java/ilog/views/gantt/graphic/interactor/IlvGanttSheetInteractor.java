package ilog.views.gantt.graphic.interactor;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.graphic.IlvGanttSheet;

/**
 * This class is the super-class for all interactors that work on a Gantt
 * sheet.
 * @see ilog.views.gantt.graphic.IlvGanttSheet
 */
public class IlvGanttSheetInteractor
    extends IlvManagerViewInteractor
{
    
    /**
     * Returns the Gantt sheet in which this interactor is attached.
     * @return The Gantt sheet.
     * @throws IllegalStateException If the interactor is not set on a
     * {@link IlvGanttSheet} object.
     */
    public final IlvGanttSheet getGanttSheet()
    {
        IlvManagerView sheet = getManagerView();
        // A null view is allowed and gives null. Only a view of another type throws.
        if (sheet != null && !(sheet instanceof IlvGanttSheet))
            throw new IllegalStateException("Interactor must be set on a Gantt sheet");
        return (IlvGanttSheet)sheet;
    }

    /**
     * Returns the Gantt model of the Gantt sheet in which this interactor
     * is attached.
     * @return The Gantt model.
     * @throws IllegalStateException If the interactor is not set on a
     * {@link IlvGanttSheet} object.
     */
    public final IlvGanttModel getGanttModel()
    {
        IlvGanttSheet gs = getGanttSheet();
        // Null when the interactor is not attached to any view.
        return gs != null ? gs.getGanttModel() : null;
    }
}

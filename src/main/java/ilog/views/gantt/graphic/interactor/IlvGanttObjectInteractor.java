package ilog.views.gantt.graphic.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvObjectInteractor;
import ilog.views.IlvObjectInteractorContext;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.graphic.IlvGanttSheet;

import java.awt.AWTEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;

/**
 * This class represents the interactors that always work on a Gantt
 * graphic representation (activities, constraints).
 * @see ilog.views.gantt.graphic.IlvGanttSheet
 */
public abstract class IlvGanttObjectInteractor
    extends IlvObjectInteractor
{
    /**
     * Transient, and non-null only while processEvent runs. It is set from the first view of the
     * graphic and cleared afterwards.
     */
    private transient IlvGanttSheet ganttSheet;

    /**
     * Creates an interactor associated with some Gantt graphics.
     */
    protected IlvGanttObjectInteractor()
    {
    }

    /**
     * Returns the Gantt sheet corresponding to the Gantt graphic on which this
     * interactor is working. The graphic is accessible via the
     * {@link ilog.views.IlvObjectInteractorContext} parameter provided in the
     * {@link #processEventImpl(IlvGraphic,AWTEvent,IlvObjectInteractorContext)} method.
     * It's first the {@link #processEvent(IlvGraphic,AWTEvent,IlvObjectInteractorContext)}
     * that initializes the Gantt sheet, from the graphic, so this method is correct
     * only when working in the context of processEventImpl.
     * @return The Gantt sheet.
     */
    public final IlvGanttSheet getGanttSheet()
    {
        return ganttSheet;
    }

    /**
     * Returns the Gantt model of the Gantt sheet in which the associated graphic
     * is attached. The graphic we are dealing with is accessible via the
     * {@link ilog.views.IlvObjectInteractorContext} parameter provided in the
     * {@link #processEventImpl(IlvGraphic,AWTEvent,IlvObjectInteractorContext)} method.
     * It's first the
     * {@link #processEvent(IlvGraphic,AWTEvent,IlvObjectInteractorContext)}
     * that initializes the Gantt sheet, so this method is correct only when working
     * in the context of processEventImpl.
     * @return The Gantt model.
     */
    public final IlvGanttModel getGanttModel()
    {
        IlvGanttSheet gs = getGanttSheet();
        return gs != null ? gs.getGanttModel() : null;
    }
    
    protected abstract boolean processEventImpl(IlvGraphic graphic,
                                                AWTEvent evt, 
                                                IlvObjectInteractorContext context);
    
    public final boolean processEvent(IlvGraphic graphic,
                                      AWTEvent evt,
                                      IlvObjectInteractorContext context)
    {
        // The sheet is taken from the first view of the graphic's manager, and any further views
        // are ignored. The casts require the bag to be an IlvManager and that view to be an
        // IlvGanttSheet.
        Enumeration views = ((IlvManager)graphic.getGraphicBag()).getViews();
        if (views.hasMoreElements()) {
            ganttSheet = (IlvGanttSheet)views.nextElement();
            try {
                // The finally block clears the sheet even if processEventImpl throws. Outside
                // event handling, getGanttSheet therefore returns null.
                return processEventImpl(graphic, evt, context);
            }
            finally {
                ganttSheet = null;
            }
        }
        else {
            // A graphic whose manager has no view is not handled, and processEventImpl is not
            // called.
            return false;
        }
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Reset explicitly after deserialization, so a deserialized interactor starts with no
        // sheet.
        ganttSheet = null;
    }
}

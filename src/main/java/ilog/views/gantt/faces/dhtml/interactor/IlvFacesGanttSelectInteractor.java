package ilog.views.gantt.faces.dhtml.interactor;

import ilog.views.faces.dhtml.interactor.IlvFacesSelectInteractor;

/**
 * This class extends the <code>IlvFacesSelectInteractor</code> class for use
 * with a Gantt chart.
 */
public class IlvFacesGanttSelectInteractor
    extends IlvFacesSelectInteractor {

    /**
     * Returns the family of this component.
     * 
     * @return the family of this component.
     */
    public String getFamily() {
        // Family and component type both return the fully qualified class name, so the two values
        // are always equal for this interactor.
        return IlvFacesGanttSelectInteractor.class.getName();
    }

    /**
     * Returns the component type of this interactor.
     * 
     * @return the component type of this interactor.
     */
    public static String getComponentType() {
        return IlvFacesGanttSelectInteractor.class.getName();
    }
}

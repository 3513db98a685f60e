package ilog.views.gantt.faces.dhtml.interactor;

import ilog.views.faces.dhtml.interactor.IlvObjectSelectInteractor;
import ilog.views.faces.dhtml.interactor.IlvObjectSelectedFinder;
import ilog.views.gantt.faces.dhtml.IlvFacesDHTMLGanttConstants;

/**
 * This class extends the <code>IlvObjectSelectInteractor</code> class
 * to select the nodes of a Gantt chart. By default it uses an
 * <code>IlvGanttObjectSelectedFinder</code>.
 */
public class IlvFacesNodeSelectInteractor 
    extends IlvObjectSelectInteractor 
    implements IlvFacesDHTMLGanttConstants {

    /**
     * Returns the family of this component.
     * 
     * @return the family of this component.
     */
    public String getFamily() {
        // Family and component type both return this class's fully qualified name.
        return IlvFacesNodeSelectInteractor.class.getName();
    }
    
    /**
     * Returns the component type of this component.
     * @return The component type.
     */
    public static String getComponentType() {
        return IlvFacesNodeSelectInteractor.class.getName();
    }

    /**
     * Returns the default <code>IlvObjectSelectedFinder</code>.
     * @return The default <code>IlvObjectSelectedFinder</code>.
     */
    protected IlvObjectSelectedFinder getDefaultObjectSelectedFinder() {
        // Each call builds a new finder, so no finder instance is shared between interactors. The
        // finder maps a y position to the visible row of the chart.
        return new IlvGanttObjectSelectedFinder();
    }
}

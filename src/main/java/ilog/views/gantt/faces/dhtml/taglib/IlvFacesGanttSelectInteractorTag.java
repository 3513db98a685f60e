package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.faces.dhtml.taglib.IlvFacesSelectInteractorTag;
import ilog.views.gantt.faces.IlvFacesGanttConstants;
import ilog.views.gantt.faces.dhtml.interactor.IlvFacesGanttSelectInteractor;
import ilog.views.gantt.faces.dhtml.renderkit.IlvFacesGanttSelectInteractorRenderer;

/**
 *  Tag class for {@link ilog.views.gantt.faces.dhtml.interactor.IlvFacesGanttSelectInteractor}.
 */
public class IlvFacesGanttSelectInteractorTag
    extends IlvFacesSelectInteractorTag
    implements IlvFacesGanttConstants {


    /**
     * Return the component type.
     * @return the component type
     */
    public String getComponentType() {
	// Only the component and renderer types change here; all tag attributes and setProperties come
	// from IlvFacesSelectInteractorTag.
	return IlvFacesGanttSelectInteractor.getComponentType();
    }

    /**
     * Return the renderer type.
     * @return the renderer type
     */
    public String getRendererType() {
	return IlvFacesGanttSelectInteractorRenderer.getRendererType();
    }

}

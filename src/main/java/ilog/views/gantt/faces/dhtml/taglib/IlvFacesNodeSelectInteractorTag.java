package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.faces.dhtml.interactor.IlvObjectSelectedFinder;
import ilog.views.faces.dhtml.taglib.IlvObjectSelectInteractorTag;
import ilog.views.gantt.faces.dhtml.IlvFacesDHTMLGanttConstants;
import ilog.views.gantt.faces.dhtml.interactor.IlvFacesNodeSelectInteractor;
import ilog.views.gantt.faces.dhtml.interactor.IlvGanttObjectSelectedFinder;
import ilog.views.gantt.faces.dhtml.renderkit.IlvFacesNodeSelectInteractorRenderer;

import javax.faces.component.UIComponent;

/**
 *  Tag class for {@link ilog.views.gantt.faces.dhtml.interactor.IlvFacesNodeSelectInteractor}.
 */
public class IlvFacesNodeSelectInteractorTag
    extends IlvObjectSelectInteractorTag
    implements IlvFacesDHTMLGanttConstants {

    /**
     * Return the component type.
     * @return the component type
     */
    public String getComponentType() {
	return IlvFacesNodeSelectInteractor.getComponentType();
    }

    /**
     * Return the renderer type.
     * @return the renderer type
     */
    public String getRendererType() {
	return IlvFacesNodeSelectInteractorRenderer.getRendererType();
    }

    /**
     * Set the properties for the select interactor.
     * @param uicomponent UIComponent to be associated with this tag
     */
    protected void setProperties(UIComponent uicomponent) {
        // Adds nothing to the inherited properties.
        super.setProperties(uicomponent);
    }
    
    /**
     * Replaces the inherited default finder with the Gantt-specific one. Each call returns a new
     * instance.
     */
    protected IlvObjectSelectedFinder getDefaultObjectSelectedFinder() {
	return new IlvGanttObjectSelectedFinder();
    }
}

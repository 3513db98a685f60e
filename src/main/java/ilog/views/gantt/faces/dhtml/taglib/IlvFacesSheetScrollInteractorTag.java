package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.faces.taglib.IlvInteractorTag;
import ilog.views.gantt.faces.IlvFacesGanttConstants;
import ilog.views.gantt.faces.dhtml.renderkit.IlvFacesSheetScrollInteractorRenderer;
import ilog.views.gantt.faces.interactor.IlvFacesSheetScrollInteractor;

import javax.faces.component.UIComponent;

/** Tag corresponding to the IlvFacesSheetScrollInteractor interactor.
 * This interactor is not parameterized
 */
public class IlvFacesSheetScrollInteractorTag extends IlvInteractorTag
    implements IlvFacesGanttConstants {

    /**
     * Return the type of the component used in the current taglib.
     * @return the type of the component
     */
    public String getComponentType() {
        return IlvFacesSheetScrollInteractor.getComponentType();
    }


    /**
     * Return the type of the renderer used by the current taglib
     * @return The type of the renderer
     */
    public String getRendererType() {
        return IlvFacesSheetScrollInteractorRenderer.getRendererType();
    }

    /**
     * Set the properties for the sheet scroll interactor.
     * @param uicomponent UIComponent to be associated with this tag
     */
    protected void setProperties(UIComponent uicomponent) {
	// Only the inherited interactor properties are set, because this tag defines no attributes of
	// its own.
	super.setProperties(uicomponent);
    }

}

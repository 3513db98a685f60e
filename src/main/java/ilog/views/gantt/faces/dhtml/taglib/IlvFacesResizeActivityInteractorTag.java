package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.faces.dhtml.IlvDHTMLConstants;
import ilog.views.faces.taglib.IlvInteractorTag;
import ilog.views.gantt.faces.dhtml.renderkit.IlvFacesResizeActivityInteractorRenderer;
import ilog.views.gantt.faces.interactor.IlvFacesResizeActivityInteractor;

import javax.faces.component.UIComponent;

/** Tag corresponding to the IlvFacesResizeActivityInteractor interactor.
 */
public class IlvFacesResizeActivityInteractorTag extends IlvInteractorTag
    implements IlvDHTMLConstants {

    /**
     * Inherited interactor properties are set first. actionName is then stored through setProperty
     * without conversion.
     */
    protected void setProperties(UIComponent uicomponent) {
	super.setProperties(uicomponent);
	setProperty(uicomponent, "actionName", getActionName());
    }

    /**
     * Return the type of the component used in the current taglib.
     * @return the type of the component
     */
    public String getComponentType() {
        return IlvFacesResizeActivityInteractor.getComponentType();
    }


    /**
     * Return the type of the renderer used by the current taglib
     * @return The type of the renderer
     */
    public String getRendererType() {
	return IlvFacesResizeActivityInteractorRenderer.getRendererType();
    }

    /** Define an action name. The action name determines which actions will
     * be performed when the interactor is selected.
     * @param actionName New action name
     */
    public void setActionName(String actionName) {
	this.actionName = actionName;
    }

    /**
     * Returns the raw action name, which is null when the tag attribute was not set.
     */
    public String getActionName() {
	return actionName;
    }


    //ATTRIBUTES
    private String actionName;

}

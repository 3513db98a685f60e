package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.faces.taglib.IlvInteractorTag;
import ilog.views.gantt.faces.IlvFacesGanttConstants;
import ilog.views.gantt.faces.dhtml.renderkit.IlvFacesRowExpandCollapseInteractorRenderer;
import ilog.views.gantt.faces.interactor.IlvFacesRowExpandCollapseInteractor;

import javax.faces.component.UIComponent;

/**
 * The tag corresponding to the IlvFacesRowExpandCollapseInteractor interactor
 * @see ilog.views.gantt.faces.interactor.IlvFacesRowExpandCollapseInteractor
 */
public class IlvFacesRowExpandCollapseInteractorTag extends IlvInteractorTag
    implements IlvFacesGanttConstants{

    /**
     * Return the type of the component used in the current taglib.
     * @return the type of the component
     */
    public String getComponentType() {
        return IlvFacesRowExpandCollapseInteractor.getComponentType();
    }


    /**
     * Return the type of the renderer used by the current taglib
     * @return The type of the renderer
     */
    public String getRendererType() {
        return IlvFacesRowExpandCollapseInteractorRenderer.getRendererType();
    }

    /**
     * Set the properties for the expand/collapse interactor.
     * @param uicomponent UIComponent to be associated with this tag
     */
    protected void setProperties(UIComponent uicomponent) {
        super.setProperties(uicomponent);

        // actionName is the only attribute this tag adds. It is stored through setProperty after
        // the inherited interactor properties, without conversion.
        setProperty(uicomponent, "actionName", getActionName());
    }

    /**
     * Get the action name of the interactor
     * @return the action name
     * */
    public String getActionName() {
        // Null until setActionName is called.
        return actionName;
    }

    /**
     * Defines an action name. The action name determines which action will
     * be performed when the interactor is selected.
     * @param actionName The new action name
     */
    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    // ATTRIBUTES
    private String actionName;
}

package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.faces.dhtml.taglib.IlvFacesSelectionManagerTag;
import ilog.views.gantt.faces.dhtml.component.IlvFacesGanttSelectionManager;
import ilog.views.gantt.faces.dhtml.renderkit.IlvFacesGanttSelectionManagerRenderer;

import javax.faces.component.UIComponent;

/**
 * The tag customizer for {@link ilog.views.gantt.faces.dhtml.component.IlvFacesGanttSelectionManager} component.
 */

public class IlvFacesGanttSelectionManagerTag
    extends IlvFacesSelectionManagerTag{

    /**
     * Return the component type.
     * @return the component type
     */
    public String getComponentType() {
	return IlvFacesGanttSelectionManager.getComponentType();
    }


    /**
     * Return the renderer type.
     * @return the renderer type
     */
    public String getRendererType() {
	return IlvFacesGanttSelectionManagerRenderer.getRendererType();
    }

    /**
     * Set the properties for the selection manager.
     * @param uicomponent UIComponent to be associated with this tag
     */
    protected void setProperties(UIComponent uicomponent) {
	super.setProperties(uicomponent);
        // Runs after the inherited selection manager properties. The result of setVBProperty is
        // ignored, so no literal fallback is stored for propertyAccessor.
        setVBProperty(uicomponent, "propertyAccessor", getPropertyAccessor());
    }

    /**
     * Get the property accessor.
     * @return the value binding of the property accessor
     */
    public String getPropertyAccessor() {
        return propertyAccessor;
    }

    /**
     * Set the property accessor.
     * @param propertyAccessor the value binding of the property accessor
     */
    public void setPropertyAccessor(String propertyAccessor) {
        // Holds the raw attribute string, which the getter documents as a value binding.
        this.propertyAccessor = propertyAccessor;
    }

    private String propertyAccessor;
}

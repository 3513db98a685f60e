package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.faces.component.IlvFacesContextualMenu;
import ilog.views.faces.taglib.IlvContextualMenuTag;
import ilog.views.gantt.faces.dhtml.renderkit.IlvFacesGanttContextualMenuRenderer;

/**
 * The custom tag link to {@link ilog.views.faces.component.IlvFacesContextualMenu}.
 */
public class IlvFacesGanttContextualMenuTag
    extends IlvContextualMenuTag {

    /** Return the component type.
     * @return the component type
     */
    public String getComponentType() {
	// Reuses the generic contextual menu component type and changes only the renderer to the
	// Gantt-specific one below.
	return IlvFacesContextualMenu.getComponentType();
    }

    /** Return the renderer type.
     * @return the renderer type
     */
    public String getRendererType() {
	return IlvFacesGanttContextualMenuRenderer.getRendererType();
    }
}

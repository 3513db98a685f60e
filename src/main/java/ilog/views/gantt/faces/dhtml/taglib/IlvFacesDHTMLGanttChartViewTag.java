package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.gantt.faces.dhtml.component.IlvFacesDHTMLGanttChartView;
import ilog.views.gantt.faces.dhtml.renderkit.IlvFacesDHTMLHierarchyChartViewRenderer;

/**
 *  Tag class for {@link ilog.views.gantt.faces.dhtml.component.IlvFacesDHTMLGanttChartView}.
 */
public class IlvFacesDHTMLGanttChartViewTag
    extends IlvFacesDHTMLHierarchyChartViewTag {

    /**
     * Return the component type.
     * @return the component type
     */
    public String getComponentType() {
	// Pairs the Gantt chart component type with the hierarchy chart view renderer. The schedule
	// chart view tag returns the same renderer type.
	return IlvFacesDHTMLGanttChartView.getComponentType();
    }

    /**
     * Return the renderer type.
     * @return the renderer type
     */
    public String getRendererType() {
	// This renderer type is shared with the schedule chart view tag, so the component type alone
	// tells the two views apart.
	return IlvFacesDHTMLHierarchyChartViewRenderer.getRendererType();
    }
}

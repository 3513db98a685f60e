package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.gantt.faces.dhtml.component.IlvFacesDHTMLScheduleChartView;
import ilog.views.gantt.faces.dhtml.renderkit.IlvFacesDHTMLHierarchyChartViewRenderer;

/**
 *  Tag class for {@link ilog.views.gantt.faces.dhtml.component.IlvFacesDHTMLScheduleChartView}.
 */
public class IlvFacesDHTMLScheduleChartViewTag
    extends IlvFacesDHTMLHierarchyChartViewTag {

    /**
     * Return the component type.
     * @return the component type
     */
    public String getComponentType() {
	// Differs from the Gantt chart view tag only in the component type; both tags use the
	// hierarchy chart view renderer.
	return IlvFacesDHTMLScheduleChartView.getComponentType();
    }

    /**
     * Return the renderer type.
     * @return the renderer type
     */
    public String getRendererType() {
	return IlvFacesDHTMLHierarchyChartViewRenderer.getRendererType();
    }

}

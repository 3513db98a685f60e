package ilog.views.gantt.faces.dhtml.renderkit;

import ilog.views.gantt.faces.dhtml.IlvFacesDHTMLGanttConstants;

/**
 * A fake Gantt data source renderer. This renderer does not create proxy on
 * client side as the dataSource is only used on server side.
 */
public class IlvFacesGanttXMLDataSourceRenderer 
    extends IlvFacesGanttDataSourceRenderer
    implements IlvFacesDHTMLGanttConstants {

    /**
     * The XML variant is registered under its own renderer type, while all decode and encode
     * behavior comes from the parent renderer.
     */
    public static String getRendererType() {
        return IlvFacesGanttXMLDataSourceRenderer.class.getName();
    }
}

package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.faces.IlvFacesPageIdUtil;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLUtil;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.faces.component.data.IlvFacesGanttXMLDataSource;
import ilog.views.gantt.faces.dhtml.IlvFacesDHTMLGanttConstants;
import ilog.views.gantt.faces.dhtml.renderkit.IlvFacesGanttXMLDataSourceRenderer;

import javax.faces.component.UIComponent;

/**
 * The custom tag link to the data iterator in the dhtml implementation
 * {@link ilog.views.gantt.faces.component.data.IlvFacesGanttXMLDataSource}.
 */

public class IlvFacesGanttXMLDataSourceTag
    extends IlvFacesGanttDataSourceTag
    implements IlvFacesDHTMLGanttConstants {

    /**
     * Return the name of the component type.
     * @return the name of the component type
     */
    public String getComponentType() {
	return IlvFacesGanttXMLDataSource.getComponentType();
    }

    /**
     * Return the name of the renderer type.
     * @return the name of the renderer type
     */
    public String getRendererType() {
	return IlvFacesGanttXMLDataSourceRenderer.getRendererType();
    }

    /**
     * Set the properties for the component.
     * @param uicomponent UIComponent to be associated with this tag
     */
    protected void setProperties(UIComponent uicomponent) {
        super.setProperties(uicomponent);
        // Looks up a Gantt model kept in the session under a key built from the page id and this
        // component's JavaScript reference. The cast throws ClassCastException if that attribute
        // holds another type.
        IlvGanttModel bean = (IlvGanttModel) IlvFacesPageIdUtil.getSessionAttributeWithPageId(IlvDHTMLUtil.getJSRef(uicomponent));
        // Must follow super.setProperties, which always sets refreshData to true. When a model is
        // found in the session, the flag is overwritten with false.
        if (bean != null){
            uicomponent.getAttributes().put("refreshData",
                                            Boolean.valueOf(false));
        }


        // filename is stored through setProperty only, without conversion.
        setProperty(uicomponent, "filename", getFilename());
    }

    /**
     * Get the name of the XML file containing the gantt data
     * @return the name of the file
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Set the name of the file
     * @param filename the name of the file
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    private String filename;

}

package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.faces.taglib.IlvBaseTag;
import ilog.views.gantt.faces.IlvFacesGanttConstants;
import ilog.views.gantt.faces.component.data.IlvFacesGanttDataSource;
import ilog.views.gantt.faces.dhtml.renderkit.IlvFacesGanttDataSourceRenderer;

import javax.faces.component.UIComponent;

/**
 * The custom tag link to the data iterator in the dhtml implementation
 * {@link ilog.views.gantt.faces.component.data.IlvFacesGanttDataSource}.
 */

public class IlvFacesGanttDataSourceTag
    extends IlvBaseTag
    implements IlvFacesGanttConstants {

    /**
     * Return the component type.
     * @return the the component type
     */
    public String getComponentType() {
	return IlvFacesGanttDataSource.getComponentType();
    }

    /**
     * Return the renderer type.
     * @return the renderer type
     */
    public String getRendererType() {
	return IlvFacesGanttDataSourceRenderer.getRendererType();
    }

    /**
     * Set the properties for the component.
     * @param uicomponent UIComponent to be associated with this tag
     */
    protected void setProperties(UIComponent uicomponent) {
        super.setProperties(uicomponent);
	// value is only handed to setVBProperty. Its result is ignored, so no literal fallback is
	// stored.
	setVBProperty(uicomponent, "value", getValue());
        // Always requests a data refresh. Subclasses that call this method first may overwrite the
        // flag, as the XML data source tag does when a model already exists.
        uicomponent.getAttributes().put("refreshData",
                                        Boolean.valueOf(true));
    }

    /**
     * Return the value of this tag.
     * @return the value
     */
    public String getValue(){
        return value;
    }

    /**
     * Set the value of this tag.
     */
    public void setValue(String value){
        this.value = value;
    }

     private String value;

}

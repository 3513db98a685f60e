/*
 * Renders the DHTML hierarchy chart view by adding Gantt-specific properties to the client-side
 * script proxy and reading the same property names back from the request. emitJSSetProperties lets
 * the parent class write its properties first, then adds update interval, messages, capability
 * flags, accessibility, hotkeys and a handler run before the session expires. decode likewise runs
 * the parent decode before decoding these parameters into the component.
 */
package ilog.views.gantt.faces.dhtml.renderkit;

import ilog.views.faces.dhtml.renderkit.IlvDHTMLDecoder;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLResponseWriter;
import ilog.views.gantt.faces.dhtml.IlvFacesDHTMLGanttConstants;
import ilog.views.gantt.faces.dhtml.component.IlvFacesDHTMLGanttSupportImpl;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * The renderer of a DHTML hierarchy chart view component. 
 */
public class IlvFacesDHTMLHierarchyChartViewRenderer 
    extends IlvFacesHierarchyChartViewRenderer    
    implements IlvFacesDHTMLGanttConstants {

    /**
     * Constructor.
     */
    public IlvFacesDHTMLHierarchyChartViewRenderer() {}


    /**
     * Returns the renderer type of this renderer.
     */
    public static String getRendererType() {
        return IlvFacesDHTMLHierarchyChartViewRenderer.class.getName();
    }

    /**
     * @inheritdoc
     */
    protected void emitJSSetProperties(FacesContext context,
                                       UIComponent component) 
        throws IOException {

        // Parent properties are written first, and the Gantt-specific ones are added after them.
        super.emitJSSetProperties(context, component);
        IlvDHTMLResponseWriter writer = 
            new IlvDHTMLResponseWriter(context, component);
        // For primitive properties, the third argument is the default-value constant that
        // IlvFacesDHTMLGanttSupportImpl defines for that same attribute.
        writer.writeJSPrimitiveProperty("updateInterval", 
                                        IlvFacesDHTMLGanttSupportImpl.  
                                        UPDATE_INTERVAL_DEFAULT_VALUE);
        // String properties are written by name only, with no default constant.
        writer.writeJSStringProperty("errorMessage");
        writer.writeJSPrimitiveProperty("autoUpdateCapabilities", 
                                        IlvFacesDHTMLGanttSupportImpl.  
                                        AUTO_UPDATE_CAPABILITIES_DEFAULT_VALUE);
        writer.writeJSStringProperty("columnResizeMessage");
        writer.writeJSPrimitiveProperty("resizable",
                                        IlvFacesDHTMLGanttSupportImpl.
                                        RESIZABLE_DEFAULT_VALUE);
        writer.writeJSPrimitiveProperty("accessible", 
                                        IlvFacesDHTMLGanttSupportImpl.
                                        ACCESSIBLE_DEFAULT_VALUE); 
        writer.writeJSStringProperty("hotkeys");
        // The handler is written as a handler property, not as a string value.
        writer.writeJSHandlerProperty("beforeSessionExpirationHandler"); 
    }

    /**
     * @inheritdoc
     */
    public void decode(FacesContext context, UIComponent component) {
      // The parent decode runs first, so the base view properties are set before these
      // Gantt-specific ones.
      super.decode(context, component);
      
      // The decoder reads this component's request parameters and stores each decoded value on the
      // component, using the given type per property.
      IlvDHTMLDecoder decoder =
          new IlvDHTMLDecoder(getParameterMap(context, component),
                              component);
      decoder.decodeIntegerProperty("updateInterval");
      decoder.decodeStringProperty("errorMessage");
      decoder.decodeBooleanProperty("autoUpdateCapabilities");      
      decoder.decodeStringProperty("columnResizeMessage");
      decoder.decodeBooleanProperty("resizable");
      decoder.decodeBooleanProperty("accessible");
      decoder.decodeBooleanProperty("hotkeys");
    }
}

package ilog.views.gantt.faces.dhtml.renderkit;

import ilog.views.faces.dhtml.interactor.IlvFacesSelectInteractor;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLDecoder;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLResponseWriter;
import ilog.views.faces.dhtml.renderkit.IlvInteractorRenderer;
import ilog.views.faces.dhtml.renderkit.IlvScriptDescriptor;
import ilog.views.gantt.faces.IlvFacesGanttConstants;
import ilog.views.gantt.faces.dhtml.renderkit.internal.IlvFacesGanttScriptDescriptor;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;

/**
 * The renderer of the Gantt select interactor.
 */
public class IlvFacesGanttSelectInteractorRenderer
    extends IlvInteractorRenderer
    implements IlvFacesGanttConstants {

    /**
     * The script descriptor associated to this renderer.
     * @return the script descriptor of the Gantt component
     */
    public IlvScriptDescriptor getScriptDescriptor() {
        return IlvFacesGanttScriptDescriptor.instance;
    }

    /**
     * Returns the renderer type of this renderer.
     * @return The renderer type.
     */
    public static String getRendererType() {
        return IlvFacesGanttSelectInteractorRenderer.class.getName();
    }
    
    /**
     * Emits the JavaScript creation statement of an
     * <code>IlvGanttSelectInteractorProxy</code>, passing the expression of
     * the info provider method binding if there is one.
     * @param context The Faces Context.
     * @param component The related component.
     */
    protected void emitJSCreation(FacesContext context, UIComponent component)
        throws IOException {
        IlvDHTMLResponseWriter writer = 
            new IlvDHTMLResponseWriter(context, component);
        
        Map atts = component.getAttributes();

        // The info provider binding is optional.
        MethodBinding mb = (MethodBinding) 
            atts.get("infoProviderMethodBinding");

        // Without a binding, the argument array stays null when the proxy is created.
        String[] args = null;
        if (mb != null) {
            // Only the EL expression text is sent to the client, not the bound method itself.
            args = new String[] { mb.getExpressionString() };
        }
        writer.writeJSProxyCreation("IlvGanttSelectInteractorProxy", args);
    }
    
    /**
     * Emits the JavaScript statements to set the properties of the related
     * script proxy.
     * @param context The Faces Context.
     * @param component The related component.
     * @exception IOException If any I/O exception occurs.
     */
    protected void emitJSSetProperties(FacesContext context, 
                                       UIComponent component) 
        throws IOException {
        super.emitJSSetProperties(context, component);
        IlvDHTMLResponseWriter out = 
            new IlvDHTMLResponseWriter(context, component);
        out.writeJSPrimitiveProperty("moveAllowed", 
                                     IlvFacesSelectInteractor.
                                     MOVE_ALLOWED_DEFAULT_VALUE);
        // The client handler receives the new selection through a parameter named selection. A
        // missing onSelectionChanged attribute is passed as null.
        out.writeJSHandler("onSelectionChanged",
                           (String) component.
                           getAttributes().
                           get("onSelectionChanged"),
                           new String[] {"selection"});
    }

    /**
     * @inheritdoc
     */
    public void decode(FacesContext context, UIComponent component) {
        super.decode(context, component);
        IlvDHTMLDecoder decoder =
            new IlvDHTMLDecoder(getParameterMap(context, component),
                                component);
        // Only moveAllowed is read back here. onSelectionChanged is written to the client but
        // never decoded.
        decoder.decodeBooleanProperty("moveAllowed");
    }
}

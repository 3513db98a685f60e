package ilog.views.gantt.faces.dhtml.renderkit;

import ilog.views.faces.dhtml.renderkit.IlvDHTMLResponseWriter;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLUtil;
import ilog.views.faces.dhtml.renderkit.IlvDependencyManager;
import ilog.views.faces.dhtml.renderkit.IlvFacesContextualMenuRenderer;
import ilog.views.faces.dhtml.renderkit.IlvScriptDescriptor;
import ilog.views.faces.internalutil.IlvRendererUtil;
import ilog.views.gantt.faces.component.IlvFacesHierarchyChartView;
import ilog.views.gantt.faces.dhtml.renderkit.internal.IlvFacesGanttScriptDescriptor;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * The renderer of a contextual menu for the Dhtml Gantt component.
 */
public class IlvFacesGanttContextualMenuRenderer
    extends IlvFacesContextualMenuRenderer {
    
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
        return IlvFacesGanttContextualMenuRenderer.class.getName();
    }
    
    
    /**
     * Emits the JavaScript creation statement of an
     * <code>IlvGanttContextualMenuProxy</code>, passing the client id of
     * the enclosing form.
     * @param context The Faces Context.
     * @param component The related component.
     */
    protected void emitJSCreation(FacesContext context, UIComponent component)
        throws IOException {
        IlvDHTMLResponseWriter writer = 
            new IlvDHTMLResponseWriter(context, component);
        
        // The proxy receives the client id of the enclosing form as its only constructor argument.
        writer.writeJSProxyCreation("IlvGanttContextualMenuProxy", 
                                    new String[]{
                                    IlvRendererUtil.getFormClientId(context, component)});
    }

    /**
     * Empty body: this renderer writes nothing in this step, whatever the parent would write.
     */
    protected void emitJSToHTML(ResponseWriter writer, UIComponent comp) 
        throws IOException {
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
        // The popup menu is attached only when the direct parent is a hierarchy chart view. Under
        // any other parent, no popupMenu property is written.
        UIComponent gantt = component.getParent();
        if (gantt instanceof IlvFacesHierarchyChartView) {
            // This writer is bound to the parent rather than the menu. As a result, popupMenu is
            // set on the chart's proxy and holds the JavaScript reference of this menu's proxy.
            IlvDHTMLResponseWriter out = 
                new IlvDHTMLResponseWriter(context, component.getParent());
            out.writeJSProperty("popupMenu", IlvDHTMLUtil.getJSRef(component));
        }
    }


    /**
     * No dependencies to resolve.
     */
    protected void resolveDependencies(UIComponent component, 
                                       IlvDependencyManager dependencies) {
        
    }
    

    /**
     * Returns the FORM element which enclosing this component
     * @param component The component
     * @return The UIForm element in the hierarchy of the component or
     * null if no form component was found. 
     */
    protected UIForm getParentForm(UIComponent component) {
        // The search starts at the parent, so a component that is itself a UIForm is not returned.
        // Reaching the root without finding a form yields null.
        UIComponent parent = component.getParent();
        while (parent != null && !(parent instanceof UIForm)) {
            parent = parent.getParent();
        }
        return (UIForm) parent;
    }
}

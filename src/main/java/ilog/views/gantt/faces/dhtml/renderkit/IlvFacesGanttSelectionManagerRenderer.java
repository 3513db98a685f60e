/*
 * Renders the Gantt selection manager by emitting a creation call for a client-side
 * IlvGanttSelectionManagerProxy. The manager must be a facet of its parent. The facet name decides
 * whether the proxy gets a getter for the parent's table view or for its sheet view. Any other
 * facet name, or no facet at all, stops rendering with a localized FacesException. An optional
 * property accessor is also passed as an EL expression, taken either from its value binding or
 * from a session attribute that this renderer stores itself.
 */
package ilog.views.gantt.faces.dhtml.renderkit;

import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLResponseWriter;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLUtil;
import ilog.views.faces.dhtml.renderkit.IlvFacesSelectionManagerRenderer;
import ilog.views.faces.dhtml.renderkit.IlvScriptDescriptor;
import ilog.views.gantt.faces.dhtml.renderkit.internal.IlvFacesGanttScriptDescriptor;
import ilog.views.util.IlvResourceUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * The renderer of the Gantt selection manager.
 */
public class IlvFacesGanttSelectionManagerRenderer 
    extends IlvFacesSelectionManagerRenderer {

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
        return IlvFacesGanttSelectionManagerRenderer.class.getName();
    }
    
    protected void emitJSCreation(FacesContext context, UIComponent component) 
        throws IOException {
        IlvDHTMLResponseWriter writer = 
            new IlvDHTMLResponseWriter(context, component);
        // Proxy arguments in order: the view getter expression, then the accessor expression if
        // there is one.
        List<Object> args = new ArrayList<Object>();

        // The table view getter or sheet view getter
        StringBuffer tableViewGetter = 
            new StringBuffer(IlvDHTMLUtil.getJSRef(component.getParent()));

        // For example, if the parent's JavaScript reference is gantt1 and this component is its
        // tableSelectionManager facet, the getter becomes gantt1.getTableView().
        String facetName = getFacetName(component);
        if ("tableSelectionManager".
            equals(facetName)) {
            tableViewGetter.append(".getTableView()");
        } else if ("sheetSelectionManager".
            equals(facetName)) {
            tableViewGetter.append(".getSheetView()");
        } else {
            // A facet under an unrecognized name gets the unknownFacetName message, formatted with
            // that name. A component that is not a facet at all falls through to
            // selectionManagerMustbeFacet.
            if (facetName != null) {
                String errorMessage = 
                    IlvResourceUtil.getCurrentLocaleString(IlvFacesGanttSelectionManagerRenderer.class,
                                                           "unknownFacetName");
                throw new FacesException(MessageFormat.format(errorMessage,
                                                              new Object[] {facetName}));
            }
            String errorMessage = 
                IlvResourceUtil.getCurrentLocaleString(IlvFacesGanttSelectionManagerRenderer.class, 
                                                       "selectionManagerMustbeFacet"); 
            throw new FacesException(errorMessage);
        }

        // The StringBuffer itself is added, and its text at this point is the getter expression.
        args.add(tableViewGetter);
               
        Map attributes = component.getAttributes();
        // The raw attribute is checked first, so an accessor given either as a literal or through
        // a value binding turns on this branch.
        Object propertyAccessor = attributes.get("propertyAccessor");

        if (propertyAccessor != null) {
            ValueBinding vb = 
                component.getValueBinding("propertyAccessor");
            
            // A value binding is passed on as its own expression string, so the client refers to
            // the same bean.
            if (vb != null) {
                args.add(vb.getExpressionString());                
            } else {
                // With a literal accessor, the object is stored in the session under the
                // component's JavaScript reference plus "__propertyAccessor", and the proxy gets a
                // sessionScope expression that points to it.
                String propName = IlvDHTMLUtil.getJSRef(component) + 
                    "__propertyAccessor";
                
                IlvFacesUtil.setSessionAttribute(propName, 
                                                 propertyAccessor,
                                                 2,
                                                 true);

                args.add("#{sessionScope." + propName + "}");
            }
        }
        writer.writeJSProxyCreation("IlvGanttSelectionManagerProxy", 
                                    args.toArray());
    }
   
    /**
     * Returns the name of the facet associated to the given component.
     * @param component The component.
     * @return The name of the facet associated to the given component.
     */
    private String getFacetName(UIComponent component) {
        // The facets come from the parent, because the facet name is recorded in the parent's
        // facet map, not on the component itself.
        Map facets = component.getParent().getFacets();
        // A null map returns null, which emitJSCreation treats as "not a facet".
        if (facets == null) {
            return null;
        }

        Iterator iterator = facets.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Comparison is by identity, so only the facet entry that holds this very instance
            // matches. The first match wins.
            if (entry.getValue() == component) {
                return ((String) entry.getKey());
            }
        }
        return null;
    }
}

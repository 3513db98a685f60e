/*
 * Server-side renderer for a Gantt data source. It creates no client proxy, resolves no
 * dependencies and has no script descriptor. Instead it keeps the Gantt model in the session
 * between requests. encodeEnd stores the data source value under a page-scoped session key built
 * from the component's JavaScript reference, but only when the refreshData attribute is set.
 * decode reads that same key and either puts the model back into the data source or, when nothing
 * is stored, sets the mustReload attribute.
 */
package ilog.views.gantt.faces.dhtml.renderkit;

import ilog.views.faces.IlvFacesPageIdUtil;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLRenderer;
import ilog.views.faces.dhtml.renderkit.IlvDHTMLUtil;
import ilog.views.faces.dhtml.renderkit.IlvDependencyManager;
import ilog.views.faces.dhtml.renderkit.IlvScriptDescriptor;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.faces.IlvFacesGanttConstants;
import ilog.views.gantt.faces.component.data.IlvFacesGanttDataSource;

import java.beans.Beans;
import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * A fake Gantt data source renderer. This renderer does not create proxy on
 * client side as the dataSource is only used on server side.
 */
public class IlvFacesGanttDataSourceRenderer 
    extends IlvDHTMLRenderer
    implements IlvFacesGanttConstants {

    /**
     * Left empty because this renderer emits no client script that could depend on other proxies.
     */
    protected void resolveDependencies(UIComponent component,
                                       IlvDependencyManager dependencies) {

    }

    public static String getRendererType() {
        return IlvFacesGanttDataSourceRenderer.class.getName();
    }
    
    /**
     * Empty so that no client-side proxy is created for the data source.
     */
    protected void emitJSCreation(FacesContext context, 
                                  UIComponent component) throws IOException {
    }


    /**
     * This renderer has no script descriptor.
     * @return <code>null</code>. 
     */
    public IlvScriptDescriptor getScriptDescriptor() {
        return null;
    }
    
    public void decode(FacesContext context, UIComponent component) {

        IlvFacesGanttDataSource dataSource = 
            (IlvFacesGanttDataSource) component;
        // The key is the component's JavaScript reference qualified by page id, the same key
        // encodeEnd writes, so each page keeps its own model.
        IlvGanttModel model = 
            (IlvGanttModel) 
            IlvFacesPageIdUtil.getSessionAttributeWithPageId(IlvDHTMLUtil.getJSRef(component));
        // With no stored model, mustReload tells the data source to load its data again instead of
        // keeping a value.
        if (model == null) {
            // No model stored for this page: the data must be reloaded
            component.getAttributes().put("mustReload", 
                                          Boolean.TRUE);
        } else {
            // Reuse the model stored for this page
            dataSource.setValue(model);
        }
    }

    public void encodeEnd(FacesContext context, UIComponent component)
        throws IOException {
        
        // The parent encodeEnd runs before the session store.
        super.encodeEnd(context, component);
        Boolean refresh = (Boolean) component.
            getAttributes().get("refreshData");

        // At design time nothing is written and the model is not stored.
        if (!Beans.isDesignTime()) {

            ResponseWriter writer = context.getResponseWriter();

            emitScriptsLoad(writer);
            // Only when refreshData is true is the current value saved, which the next decode on
            // this page then restores.
            if (refresh) {
                IlvFacesGanttDataSource dataSource = 
                    (IlvFacesGanttDataSource) component;
                IlvFacesPageIdUtil.setSessionAttributeWithPageId(IlvDHTMLUtil.getJSRef(component),
                                           dataSource.getValue());
            }
        }
    }
}

/*
 * Bridges a DiaViewer panel and the parsed diagram element tree. Source text is parsed through a
 * DiaElementDeliverer, the diagram node is picked out, dimming and authorization passes run over
 * it, and the resulting container goes back to the viewer. Outgoing needs such as images,
 * alternatives, categories, text, multimedia and linked diagrams are packed into a small sElement
 * context holding a type and a name, then forwarded to the viewer's signal methods. The parsed
 * tree, the current diagram node and the shown container are kept in fields. So createView must
 * run before createNavigationChildren, and a container must be set before setZoom.
 */
package com.calravio.dem.client.processviewer;

import com.calravio.dem.client.processviewer.vcomponents.vDiagramContainer;
import com.calravio.dem.client.processviewer.velements.DiaElementDeliverer;
import com.calravio.dem.client.processviewer.velements.DiagramChildren;
import com.calravio.dem.client.processviewer.velements.VDiagram;
import com.calravio.dem.client.processviewer.velements.sAuthorizationFunction;
import com.calravio.dem.client.processviewer.velements.sDimmerFunction;
import com.calravio.dem.client.processviewer.velements.sElementDeliverer;
import com.calravio.dem.client.processviewer.velements.sRemoveIsDimmedFunction;
import com.calravio.dem.client.processviewer.velements.vCommonKeys;
import com.calravio.dem.client.processviewer.velements.vSyncToGrapher;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sFinder;
import com.calravio.dem.client.spods.sValue;

import java.awt.Component;
import java.awt.Image;
import java.io.BufferedReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Connector implements vCommonKeys {
    private DiaViewer m_bean;
    private sElementDeliverer m_deliverer;
    /**
     * Root of the tree from the most recent parse in doCreateView.
     */
    private sElement m_newElement;
    /**
     * Diagram node found inside m_newElement by createView; navigation children are built from it.
     */
    private sElement m_currentElement;

    private vCompInfoManager m_manager;
    private vSyncToGrapher m_graphsyncer;
    private vDiagramContainer m_diagram;
    /**
     * Parsed alternatives and categories keyed by file base name; created lazily by
     * getAltFilesNames.
     */
    private Hashtable m_altFilesNames;

    public Connector(DiaViewer a_view) {
        m_bean = a_view;
        m_manager = new vCompInfoManager();
        m_graphsyncer = new vSyncToGrapher();
        m_deliverer = new DiaElementDeliverer(this);
        m_deliverer.setConnector(this);
    }

    /**
     * Parses the reader into m_newElement; when the deliverer returns nothing the field becomes
     * null and the language and syncer passes are skipped.
     */
    private void doCreateView(BufferedReader a_breader) {
        if (m_deliverer != null) {
            m_newElement = m_deliverer.getElement(a_breader);
        }

        if (m_newElement != null) {
            // Finds an element of type language in the new tree; its data, if present, goes to
            // DiaViewer.setLanguage, which matches it against the multi-byte list.
            sFinder languageFind = new sFinder(new sElement(), sElement.name2type("language"), 0);
            m_newElement.recurse(languageFind);
            sElement languageElement = languageFind.getResult();
            if (languageElement != null) {
                if (languageElement.hasElementData()) {
                    m_bean.setLanguage(languageElement.getElementData());
                }
            }
            // The graph syncer visits the whole parsed tree, not only the diagram node chosen
            // later in createView.
            m_newElement.recurse(m_graphsyncer);
        }
    }

    public void fetchMeta(BufferedReader a_br) {
        if (m_deliverer != null) {
            m_deliverer.fetchMeta(a_br); 
        }
    }

    // retrieved when needed
    public void setImage(String a_name, Image a_img) {
        m_manager.addImage(a_name, a_img);
    }

    /**
     * The name is first passed through the manager's checkName and the returned form is used as
     * the key for both lookups, so a cached image is returned without any request.
     */
    public Image getImage(String a_imgName) {
        sElement context = new sElement();

        a_imgName = m_manager.checkName(a_imgName);
        if (m_manager.isImageStored(a_imgName)) {
            return m_manager.getImage(a_imgName);
        }

        // Not cached: listeners get an image request, and the second lookup below only finds the
        // image if a listener stored it through DiaViewer.addImage during that dispatch.
        context.setValue(s_typeKey, new sValue("image"));
        context.setValue(s_nameKey, new sValue(a_imgName));
        signalBeanForImageRequest(context);
        return m_manager.getImage(a_imgName);
    }

    public void signalBeanForImageRequest(sElement context) {
        m_bean.signalImageRequest(context);
    }

    public DiaViewer getBean() {
        return m_bean;
    }

    /**
     * Parses the source, then finds the node of type s_GEDiagramType; returns null and leaves
     * m_diagram as it was when no such node exists.
     */
    public vDiagramContainer createView(BufferedReader breader, String a_evaluate) {
        doCreateView(breader);

        sFinder find = new sFinder(new sElement(), s_GEDiagramType, 0);
        m_newElement.recurse(find);
        m_currentElement = find.getResult();

        if (m_currentElement != null) {

            // Only the exact string "true" turns on evaluate mode; any other value, including
            // null, runs sRemoveIsDimmedFunction over the diagram instead.
            if ("true".equals(a_evaluate)) {
                sDimmerFunction dimm = new sDimmerFunction(m_currentElement);
                m_currentElement.recurse(dimm);
            }
            else {
                sRemoveIsDimmedFunction removeDimm = new sRemoveIsDimmedFunction();
                m_currentElement.recurse(removeDimm);
            }

            // The viewer's id list is read at this point, so a later setIdList call does not
            // affect this tree's authorization pass.
            sAuthorizationFunction auth = new sAuthorizationFunction(m_bean.getIdList());
            m_currentElement.recurse(auth);

            // Caches the container so that setZoom and getDiagram act on the diagram just built.
            return m_diagram = ((VDiagram)m_currentElement).getDiagramContainer();
        } 

        return null;
    }

    /**
     * Factors from 0 to 2 inclusive are applied; anything else is ignored silently, e.g. 2.5 or -1
     * leave the current zoom in place.
     */
    public void setZoom(double factor) {
        if (factor < 0) {
            return;
        }
        else if (factor > 2) {
            return;
        }
        m_diagram.zoom(factor);
    }

    public vDiagramContainer getDiagram() {
        return m_diagram;
    }

    public void setDiagram(Component aDiagram) {
        if (aDiagram instanceof vDiagramContainer) {
            m_diagram = (vDiagramContainer) aDiagram;          
        }
    }

    /**
     * Records elem with the deliverer as the fallback, then asks listeners for fileName with a
     * context of type alternatives.
     */
    public void signalAlternativesRequest(String fileName,sElement elem) {
        sElement context = new sElement();

        ((DiaElementDeliverer)m_deliverer).setAltCatFallback(elem);
        
        context.setValue(s_typeKey, new sValue("alternatives"));
        context.setValue(s_nameKey, new sValue(fileName));

        m_bean.signalAlternativesRequest(context);
    }
    
    public void signalConstraintsRequest(String fileName, sElement elem) {
        sElement context = new sElement();

        ((DiaElementDeliverer)m_deliverer).setAltCatFallback(elem);
        
        context.setValue(s_typeKey, new sValue("alternatives"));
        context.setValue(s_nameKey, new sValue(fileName));

        m_bean.signalConstraintsRequest(context);
    }
    
    
    /**
     * Same flow as signalAlternativesRequest, but the context type is categories and the category
     * listeners are called.
     */
    public void signalCategoryRequest(String fileName, sElement elem) {
        sElement context = new sElement();      

        ((DiaElementDeliverer)m_deliverer).setAltCatFallback(elem);
        
        context.setValue(s_typeKey, new sValue("categories"));
        context.setValue(s_nameKey, new sValue(fileName));

        m_bean.signalCategoryRequest(context);
    }

    /**
     * Parses br and stores the result under the text before the first dot, e.g. "steps.alt"
     * becomes key "steps". A later file with the same base name replaces the earlier entry. A null
     * reader or failed parse stores nothing, and a name with no token makes nextToken throw
     * NoSuchElementException.
     */
    public void createAltCatElement(String name, BufferedReader br) {
        if (br != null) {
            sElement altcat = ((DiaElementDeliverer)m_deliverer).createAltCatElement(br);
            if (altcat != null) {
                StringTokenizer st = new StringTokenizer(name, ".");
                String sttmp = st.nextToken();
                getAltFilesNames().put(sttmp, altcat);
            }
        }
    }

    /**
     * Creates the map on first use, so every caller gets the same non-null table.
     */
    public Hashtable getAltFilesNames() {
        if (m_altFilesNames == null) {
            m_altFilesNames = new Hashtable();
        }
        return m_altFilesNames;
    }

    /**
     * Lower-cases the type, e.g. "Process" becomes "process", and swaps the name for a fresh
     * sValue with the same text. Only then does the context go to the diagram request listeners.
     */
    public void createDiagram(sElement aContext) {
        sValue tmpval = aContext.getValue(s_typeKey);
        aContext.setValue(s_typeKey, new sValue(tmpval.getString().toLowerCase()));
        tmpval = aContext.getValue(s_nameKey);
        aContext.setValue(s_nameKey, new sValue(tmpval.getString()));

        m_bean.signalDiagramRequest(aContext);
    }

    public void signalClick(sElement context, String aTypeName, boolean activate) {
        m_bean.signalDiagramClick(context, aTypeName, activate);
    }

    public void signalTextRequest(sElement context) {
        m_bean.signalTextRequest(context);
    }

    /**
     * Contexts typed exactly "webpage" go to the web page channel; every other type goes to the
     * multimedia listeners.
     */
    public void signalMMRequest(sElement context) {
        if (context.getValue(s_typeKey).getString().equals("webpage")) {
            signalWebPageRequest(context);
        }
        else {
            m_bean.signalMMRequest(context);
        }
    }

    public void signalWebPageRequest(sElement context) {
        m_bean.signalWebPageRequest(context);
    }

    public void signalListItemDisplayRequest(sElement context) {
        m_bean.signalListItemDisplayRequest(context);
    }
    
    /**
     * Walks the current diagram node with DiagramChildren; m_currentElement is only set once
     * createView has run.
     */
    public void createNavigationChildren() {
        DiagramChildren children = new DiagramChildren(this);
        m_currentElement.recurse(children);
    }

    public void signalNewNavigationChild(sElement context) {
        m_bean.signalNewNavigationChild(context);
    }
}

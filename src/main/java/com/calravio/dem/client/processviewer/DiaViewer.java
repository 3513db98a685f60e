/*
 * Swing panel that shows one diagram container at a time and turns the diagram's needs into events
 * for registered listeners. addDiagram passes source text to its Connector, swaps the returned
 * container into the panel, and announces it to DiagramListeners. The other add methods feed
 * images, categories, alternatives and metadata to the same Connector. Connector calls back into
 * the protected signal methods. Each one copies one listener Vector under the panel's lock and
 * then notifies every listener in the copy.
 */
package com.calravio.dem.client.processviewer;

import com.calravio.dem.client.processviewer.event.DiagramEvent;
import com.calravio.dem.client.processviewer.event.DiagramListener;
import com.calravio.dem.client.processviewer.event.ViewerElementEvent;
import com.calravio.dem.client.processviewer.event.ViewerElementListener;
import com.calravio.dem.client.processviewer.event.ViewerRequestEvent;
import com.calravio.dem.client.processviewer.event.ViewerRequestListener;
import com.calravio.dem.client.processviewer.event.WebtopKeyListener;
import com.calravio.dem.client.processviewer.vcomponents.vDiagramContainer;
import com.calravio.dem.client.processviewer.velements.VDiagram;
import com.calravio.dem.client.spods.sElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class DiaViewer extends JPanel {
    private Vector m_viewerRequestListeners;
    private Vector m_viewerElementListeners;
    private Vector m_diagramListeners;
    /**
     * Mouse listeners are kept here instead of in the AWT list, so they only hear what
     * signalMouseEvent forwards.
     */
    private Vector m_mouseListeners;
    private Vector m_keyListeners;
 
    private Connector m_connector;
    private vDiagramContainer m_currentDiagram;
    /**
     * Last factor passed to setZoom while a diagram was shown.
     */
    private double m_zoom = 1.0;
    /**
     * Ids parsed by setIdList; Connector reads this list for its authorization pass.
     */
    private Vector m_idList;
    /**
     * Set when setLanguage sees one of the entries in s_languageVector; nothing in this class
     * clears it.
     */
    private boolean m_hasMultiByteLanguage = false;
    /**
     * Language strings that mark a multi-byte language, compared by exact equality including their
     * surrounding spaces.
     */
    private static Vector s_languageVector = new Vector();
    
    static {
        s_languageVector.addElement(" j (Japanese) ");
        s_languageVector.addElement(" k (Korean) ");
        s_languageVector.addElement(" o (Simplified Chinese) ");
        s_languageVector.addElement(" n (Traditional Chinese) ");
    }

    public DiaViewer() {
        m_viewerRequestListeners = new Vector();
        setLayout(new BorderLayout());
        m_viewerElementListeners = new Vector();
        m_diagramListeners = new Vector();
        m_mouseListeners = new Vector();
        m_keyListeners = new Vector();
        // The Connector keeps this panel, so its signal calls land in the protected methods below.
        m_connector = new Connector(this);
        m_idList = new Vector();
    }
    
    /**
     * "RequestListener" is given a sElement when the viewer needs information
     *
     * @param l com.calravio.dem.client.processviewer.event.ViewerRequestListener
     */
    public void addViewerRequestListener (ViewerRequestListener l) throws java.util.TooManyListenersException {
        m_viewerRequestListeners.addElement(l);
    }
    
     public void addWebtopKeyListener(WebtopKeyListener a_listener) {
        m_keyListeners.addElement(a_listener);
    }
    
    /**
     * Removes a RequestListener
     * @param l com.calravio.dem.client.processviewer.event.ViewerRequestListener
     */
    public void removeViewerRequestListener (ViewerRequestListener l) {
        m_viewerRequestListeners.removeElement(l);
    }

    /**
     * Adds a MouseListener
     * @param l java.awt.event.MouseListener
     */
    @Override
    public void addMouseListener (MouseListener l) {
        // Does not call super, so the component never registers l with AWT and l hears only
        // signalMouseEvent.
        m_mouseListeners.addElement(l);
    }

    /**
     * removes a Mouse Listener
     * @param l java.awt.event.MouseListener
     */
    @Override
    public void removeMouseListener (MouseListener l) {
        m_mouseListeners.removeElement(l);
    }

    /**
     * adds a ViewerElementListener
     * @param l com.calravio.dem.client.processviewer.event.ViewerElementListener
     */
    public void addViewerElementListener (ViewerElementListener l) {
        m_viewerElementListeners.addElement(l);
    }

    /**
     * removes a ViewerElementListener
     * @param l com.calravio.dem.client.processviewer.event.ViewerElementListener
     */
    public void removeViewerElementListener (ViewerElementListener l) {
        m_viewerElementListeners.removeElement(l);
    }

    /**
     *  adds a DiagramListener
     *  @param l com.calravio.dem.client.processviewer.event.DiagramListener
     */
    public void addDiagramListener (DiagramListener l) {
        m_diagramListeners.addElement(l);
    }
    /**
     * Removes a DiagramListener
     * @param l com.calravio.dem.client.processviewer.event.DiagramListener
     */
    public void removeDiagramListener (DiagramListener l) {
        m_diagramListeners.removeElement(l);
    }

    protected void signalTextRequest(sElement elem) {
        ViewerRequestEvent vre = new ViewerRequestEvent(this, elem);
        Vector l = null;
        int x;
        // Copying the list under the lock means a listener can add or remove listeners while being
        // notified without disturbing this loop.
        synchronized (this) {
            l = (Vector) m_viewerRequestListeners.clone();
            x=0;
        }
        for (; x < l.size(); x++){
            ViewerRequestListener vrl = (ViewerRequestListener) l.elementAt(x);
            vrl.textRequested(vre);
        }
    }

    /**
     * ACTIVATE true sends elementActionPerformed, false sends elementSelected, to each listener of
     * the copied list.
     */
    protected void signalDiagramClick(sElement elem, String aTypeName, boolean ACTIVATE) {
        ViewerElementEvent ve = new ViewerElementEvent(this, elem, aTypeName);
        Vector l = null;
        int x;
        synchronized (this) {
            l = (Vector) m_viewerElementListeners.clone();
            x=0;
        }
        for (; x < l.size(); x++){
            ViewerElementListener vl = (ViewerElementListener) l.elementAt(x);
            if (ACTIVATE) {
                vl.elementActionPerformed(ve);
            }
            else {
                vl.elementSelected(ve);
            }
        }
    }

    protected void signalNewNavigationChild(sElement aCont) {
        ViewerRequestEvent vre = new ViewerRequestEvent(this, aCont);
        Vector l = null;
        int x;
        synchronized (this) {
            l = (Vector) m_viewerRequestListeners.clone();
            x=0;
        }
        for (; x < l.size(); x++){
            ViewerRequestListener vrl = (ViewerRequestListener) l.elementAt(x);
            vrl.childDisplay(vre);
        }
    }

    /**
     * Builds the tree context from the diagram's VDiagram listener and has the connector create
     * navigation children before any DiagramListener hears diagramCreated; m_currentDiagram must
     * already be set.
     */
    private void signalDiagramCreated() {
        sElement currentContext = ((VDiagram)m_currentDiagram.getListener()).createTreeContext();
        m_connector.createNavigationChildren();
        DiagramEvent de = new DiagramEvent(this, m_currentDiagram.getListener(), currentContext);
        Vector l = null;
        int x;
        synchronized (this) {
            l = (Vector) m_diagramListeners.clone();
            x=0;
        }
        for (; x < l.size(); x++){
            DiagramListener vl = (DiagramListener) l.elementAt(x);
            vl.diagramCreated(de);
        }
    }

    /**
     *
     * @param a_source diagram source to parse and show
     * @param a_evaluate "true" if evaluate mode is on
     */
    public void addDiagram(String a_source, String a_evaluate) {
        // A null source is ignored; nothing is parsed or replaced.
        if (a_source == null) return;

        vDiagramContainer newDiag = m_connector.createView(new BufferedReader(new StringReader(a_source)), a_evaluate);
        // Null when the text holds no diagram element; the diagram already shown then stays and no
        // event is sent.
        if (newDiag != null) {
            addDiagramToViewer(newDiag);
            setBackground(getBackgroundColor());
            signalDiagramCreated();
        }
    }

    /**
     *   parameters:
     *      a_image - image to store
     *      a_name  - name that image will be stored under
     * @param a_image javax.swing.ImageIcon
     * @param a_name String
     */
    public void addImage(ImageIcon a_image, String a_name) {
        if (a_image != null && a_name != null) {
            m_connector.setImage(a_name, a_image.getImage());
        }
    }

    /**
     * A null source is ignored; otherwise the connector stores the parsed element under the base
     * name of fileName.
     */
    public void addCategory(String fileName, String a_source)  {
        if (a_source == null) return;
        m_connector.createAltCatElement(fileName, new BufferedReader(new StringReader(a_source)));
    }

    /**
     * Alternatives take the category path, so both land in the connector's map keyed by base file
     * name.
     */
    public void addAlternatives(String filename, String source) {
        addCategory(filename, source);
    }

    private static String strip(String urlfile) {
        String file = null;
        StringTokenizer st = new StringTokenizer(urlfile, "\\/");
        while (st.hasMoreTokens()) { 
            file = st.nextToken();
        }
        return file;
    }

    public void addDiagramMetaData(String a_source) {
        if (a_source == null) return;
        m_connector.fetchMeta(new BufferedReader(new StringReader(a_source)));
    }

    protected void signalImageRequest(sElement aCont) {
        ViewerRequestEvent vre = new ViewerRequestEvent(this, aCont);
        Vector l = null;
        int x;
        synchronized (this) {
            l = (Vector) m_viewerRequestListeners.clone();
            x=0;
        }
        for (; x < l.size(); x++){
            ViewerRequestListener vrl = (ViewerRequestListener) l.elementAt(x);
            vrl.imageRequested(vre);
        }
    }

    protected void signalCategoryRequest(sElement aCont) {
        ViewerRequestEvent vre = new ViewerRequestEvent(this, aCont);
        Vector l = null;
        int x;
        synchronized (this) {
            l = (Vector) m_viewerRequestListeners.clone();
            x = 0;
        }
        for (; x < l.size(); x++) {
            ViewerRequestListener vrl = (ViewerRequestListener) l.elementAt(x);
            vrl.categoryRequested(vre);
        }
    }

    protected void signalAlternativesRequest(sElement aCont) {
        ViewerRequestEvent vre = new ViewerRequestEvent(this, aCont);
        Vector l = null;
        int x;
        synchronized (this) {
            l = (Vector) m_viewerRequestListeners.clone();
            x=0;
        }
        for (; x < l.size(); x++){
            ViewerRequestListener vrl = (ViewerRequestListener) l.elementAt(x);
            vrl.alternativesRequested(vre);
        }
    }

    /**
     * Reached from Connector.signalMMRequest for every context type except webpage.
     */
    protected void signalMMRequest(sElement aCont) {
        ViewerRequestEvent vre = new ViewerRequestEvent(this, aCont);
        Vector l = null;
        int x;
        synchronized (this) {
            l = (Vector) m_viewerRequestListeners.clone();
            x=0;
        }
        for (; x < l.size(); x++){
            ViewerRequestListener vrl = (ViewerRequestListener) l.elementAt(x);
            vrl.multimediaRequested(vre);
        }
    }

    protected void signalWebPageRequest(sElement aCont) {
        ViewerRequestEvent vre = new ViewerRequestEvent(this, aCont);
        Vector l = null;
        int x;
        synchronized (this) {
            l = (Vector) m_viewerRequestListeners.clone();
            x=0;
        }
        for (; x < l.size(); x++){
            ViewerRequestListener vrl = (ViewerRequestListener) l.elementAt(x);
            vrl.webpageRequested(vre);
        }
    }

    protected void signalListItemDisplayRequest(sElement aCont) {
        ViewerRequestEvent vre = new ViewerRequestEvent(this, aCont);
        Vector l = null;
        int x;
        synchronized (this) {
            l = (Vector) m_viewerRequestListeners.clone();
            x=0;
        }
        for (; x < l.size(); x++){
            ViewerRequestListener vrl = (ViewerRequestListener) l.elementAt(x);
            vrl.listItemDisplayRequested(vre);
        }
    }
    
    protected void signalConstraintsRequest(sElement aCont) {
        ViewerRequestEvent vre = new ViewerRequestEvent(this, aCont);
        Vector l = null;
        int x;
        synchronized (this) {
            l = (Vector) m_viewerRequestListeners.clone();
            x=0;
        }
        for (; x < l.size(); x++){
            ViewerRequestListener vrl = (ViewerRequestListener) l.elementAt(x);
            vrl.constraintsRequested(vre);
        }
    }

    /**
     * The context arrives with its type lower-cased by Connector.createDiagram.
     */
    protected void signalDiagramRequest(sElement acont) {
        ViewerRequestEvent vre = new ViewerRequestEvent(this, acont);
        Vector l = null;
        int x;
        synchronized (this) {
            l = (Vector) m_viewerRequestListeners.clone();
            x=0;
        }
        for (; x < l.size(); x++){
            ViewerRequestListener vrl = (ViewerRequestListener) l.elementAt(x);
            vrl.diagramRequested(vre);
        }
    }

    /**
     * Follows the current look and feel's panel background.
     */
    public Color getBackgroundColor() {
        return UIManager.getColor("Panel.background");
    }

    //fills the background (white without a diagram) before painting the children

    @Override
    public void paint(Graphics g) {
        // Without a diagram the whole panel is filled white.
        if (getSize() != null && m_currentDiagram == null) {
            g.setColor(Color.white);
            g.fillRect(0,0,getSize().width, getSize().height);
        }
        if (m_currentDiagram != null && getSize() != null) {
            // A diagram that fits in width or in height gets the panel cleared first: white in
            // print mode, otherwise the look-and-feel panel color. A diagram larger in both
            // dimensions gets no fill here.
            if ( (m_currentDiagram.getSize().width <= getSize().width) ||
                 (m_currentDiagram.getSize().height <= getSize().height) ) {

                if (!m_currentDiagram.isInPrintMode()) {
                    g.setColor(getBackgroundColor());
                }
                else {
                    g.setColor(Color.white);
                }
                g.fillRect(0,0, getSize().width, getSize().height);
            }
        }
        // Children, including the diagram, are painted after the fill so they draw on top of it.
        super.paint(g);
    }

    /**
     * Ignored without a diagram; otherwise the factor is recorded and the connector applies it
     * only within 0 to 2.
     */
    public void setZoom(double factor){
        if (getDiagram()==null) {
            return;
        }
        m_zoom = factor;
        m_connector.setZoom(factor);
    }

    public double getZoom() {
        return m_zoom;
    }

    public Component getDiagram() {
        return m_currentDiagram;
    }

    /**
     * Other object types are ignored. A container is shown and also handed to the connector so
     * zoom acts on it, but no diagramCreated event is sent.
     */
    public void setDiagram(Object diagram) {
        if (diagram instanceof vDiagramContainer) {
            addDiagramToViewer((vDiagramContainer)diagram);        
            setBackground(getBackgroundColor());
            m_connector.setDiagram((Component)diagram);
        }
    }

    /**
     * Removes the previous container before adding, so at most one diagram added this way is
     * shown; BorderLayout puts it in the center.
     */
    public void addDiagramToViewer(vDiagramContainer diagram) {
        if (diagram == null) {
            return;
        }

        if (m_currentDiagram != null) {
            remove(m_currentDiagram);
        }

        m_currentDiagram = diagram;
        add(diagram);
    }

    /**
     * Every registered MouseListener receives the event as mouseClicked, whatever kind of mouse
     * event it is.
     */
    public void signalMouseEvent(MouseEvent me) {
        Vector l = null;
        int x;
        synchronized (this) {
            l = (Vector) m_mouseListeners.clone();
            x=0;
        }
        for (; x < l.size(); x++) {
            MouseListener vrl = (MouseListener) l.elementAt(x);
            vrl.mouseClicked(me);            
        }
    }
    
    /**
     * Requires a current diagram.
     */
    public void setPrintMode(boolean a_mode) {
        m_currentDiagram.setPrintMode(a_mode);
    }
    
    /**
     * Clears the list, then adds each piece that a semicolon follows. "12;34;" gives 12 and 34,
     * "12;34" gives only 12, and "a;;b;" gives a, an empty string and b.
     */
    public void setIdList(String a_idList) {
        m_idList.removeAllElements();
        int pos = a_idList.indexOf(";");
        
        while (pos != -1) {
            m_idList.addElement(a_idList.substring(0, pos));
            try {
                a_idList = a_idList.substring(pos + 1);
            }
            catch (StringIndexOutOfBoundsException ex) {
                a_idList = "";
            }
            
            pos = a_idList.indexOf(";");
        }
    }
    
    public Vector getIdList() {
        return m_idList;
    }
    
    /**
     * Only an exact match against s_languageVector sets the flag; any other value leaves it as it
     * was.
     */
    public void setLanguage(String a_language) {
        if (s_languageVector.contains(a_language)) {
            m_hasMultiByteLanguage = true;
        }
    }

    public boolean hasMultiByteLanguage() {
        return m_hasMultiByteLanguage;
    }

    /**
     * Forwards the key code unchanged to every WebtopKeyListener in the copied list.
     */
    public void signalArrowEvent(int a_keyCode) {
        Vector l = null;

        int x;
        synchronized (this) {
            l = (Vector) m_keyListeners.clone();
            x = 0;
        }
        for (; x < l.size(); x++){
            WebtopKeyListener vl = (WebtopKeyListener) l.elementAt(x);
            vl.arrowKeyPressed(a_keyCode);
        }
    }

    public void signalKeyPress(String a_key) {
        Vector l = null;

        int x;
        synchronized (this) {
            l = (Vector) m_keyListeners.clone();
            x = 0;
        }
        for (; x < l.size(); x++){
            WebtopKeyListener vl = (WebtopKeyListener) l.elementAt(x);
            vl.keyPressed(a_key);
        }
    }

    /**
     * Requires a current diagram.
     */
    public String getCurrentId() {
        return m_currentDiagram.getCurrentId();    
    }
}

package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.processviewer.vcomponents.vLine;
import com.calravio.dem.client.processviewer.vcomponents.vOctagon;
import com.calravio.dem.client.processviewer.vcomponents.vOval;
import com.calravio.dem.client.processviewer.vcomponents.vRectangle;
import com.calravio.dem.client.processviewer.vcomponents.vRoundRectangle;
import com.calravio.dem.client.processviewer.vcomponents.vTriangleBottom;
import com.calravio.dem.client.processviewer.vcomponents.vTriangleRight;
import com.calravio.dem.client.spods.sAttribute;
import com.calravio.dem.client.spods.sColour;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sKey;
import com.calravio.dem.client.spods.sType;
import com.calravio.dem.client.spods.sValue;
import com.calravio.laf.ux3.Ux3LookAndFeel;

import java.awt.Dimension;

import javax.swing.UIManager;

/** This is a visual element related to changes in the Process Viewer */

public class VDiagElement extends VElement {

    /** This is the new X position to where the item is */
    protected int m_newX;

    /** This is the new Y position to where the item is */
    protected int m_newY;

    private sElement m_cont;
    private VDiagram m_diagram;

    // The reference to the parent to avoid re-searching for it
    private sElement m_parent;

    /** This creates a diagram element */
    public VDiagElement() {
        super();
    }

    /** This creates a diagram visual element based upon a basic sElement
     *  @param aSelem A sElement as a generic inheritance for a vDiagElement
     */
    public VDiagElement(sElement aSelem) {
        super(aSelem);
    }

    /** This creates a diagram item based upon a certain type
     *  @param atype The type to base the element off of
     */
    public VDiagElement(sType atype) {
        super(atype);
    }

    /** This creates a sElement item that is to be linked to any tree item
     *  identifying certain positions within the ERwin model that pretains
     *  to the position within the model
     *  @return A hybrid sElement or null if it needs to use the default
     */
    public sElement createTreeContext() {
        sElement contextRef = getTreeQueryContext();

        if (contextRef == null) {
            return null;
        }

        return fillContextObject(contextRef);
    }

    /** This creates a sElement item that is to be linked to any EME item
     *  identifying certain positions within the ERwin model that pretains
     *  to the position within the model
     *  @return A hybrid sElement or null if it needs to use the default
     */
    public sElement createEMEContext() {
        sElement contextRef = getEMEContext();

        if (contextRef == null) {
            return null;
        }

        return fillContextObject(contextRef);
    }

    private sElement fillContextObject(sElement contextRef) {
        sElement context = new sElement(s_contextType);
        // Each member of the context reference maps one attribute of this element (from) to a key
        // in the new context (to).
        for (int x=0; x < contextRef.getNMembers(); x++) {
            sElement tmpelem = contextRef.getMember(x);

            sKey lfromKey = sAttribute.str2key(tmpelem.getValue(s_fromattrKey).getString());
            sKey ltoKey = sAttribute.str2key(tmpelem.getValue(s_toattrKey).getString());

            // Attributes this element lacks are left out of the context.
            if ((m_tmpval = getValue(lfromKey)) != null) {
                context.setValue(ltoKey, m_tmpval);

                // Copies the value again as a new string when the first set left the key empty.
                if (context.getValue(ltoKey) == null && (m_tmpval != null && !m_tmpval.isEmpty())) {
                    // Since we've caught it, go ahead and do a string replacement
                    String tmp = m_tmpval.getString();
                    context.setValue(ltoKey, new sValue(tmp));
                }
            }
        }

        return context;
    }

    /** This returns the Diagram that contains the current information of
     *  the current element
     *  @return A Diagram Container that represents the current element
     */
    public com.calravio.dem.client.processviewer.velements.VDiagram getDiagram() {
        // The last diagram found is cached so an element cut from its tree still reaches its
        // diagram.
        VDiagram diag = ((VDiagram)getDiagramElement());

        if (diag != null) {
            m_diagram = diag;
            return diag;
        }

        return m_diagram;
    }

    /**
     * This tracks back to find the repository
     *
     * @return sElement that represents the location of the repository
     */
    public sElement getRepository() {
        return getPostFallback().findParent(s_repositoryType);
    }

    /**
     * This represents the path back to find the EME context
     *
     * @return sElement that contains the reference to the EME context
     */
    public sElement getEMEContext() {
        if (getPostFallback() == null) {
            return null;
        }

        // The lookup also walks the post fallback's own fallbacks through VElement.getMember.
        sElement elem = getPostFallback().getMember(0, s_contextType);

        if (elem != null) {
            return elem;
        }

        return null;
    }

    /**
     * This represents the path back to find the returning tree query context
     *
     * @return sElement that contains the references necessary to create
     *     the query object that the tree would run to get the associated
     *     element
     */
    public sElement getTreeQueryContext() {
        // Throws if no diagram has ever been found for this element.
        return getDiagram().getMember(0, sElement.name2type("tree_query_context"));
    }

    /**
    * This tracks back to find the diagram that is being used
    *
    * @return sElement that represents the location of the current diagram container
    */
    private sElement getDiagramElement() {
        return findParent(s_GEDiagramType);
    }

    /** This returns the full size of the current diagram.
         *  @return The size of the current diagram
         */
    public Dimension getSize() {
        // The 20 pixel margin is added to the shared maximum; for example a maximum of 300 by 200
        // gives 320 by 220.
        return new Dimension(s_maxX + 20, s_maxY + 20);
    }

    /**
     * Syncs the information, post creating components to anything that
     * indicates that this should also be created */
    public void syncIn() {
        VEAttrObFactory vfact = new VEAttrObFactory();
        sViewerFactory viewfact = new sViewerFactory();

        if (getPostFallback() != null) {
            for (int x=0; x < getPostFallback().getNMembers(); x++) {
                sElement elem = getPostFallback().getMember(x);

                // Only fallback members flagged with autocreate "1" are instantiated; relations
                // use the viewer factory, symbols and attributes the attribute factory.
                if ((m_tmpval = elem.getValue(s_autocreateKey)) != null && m_tmpval.isEqual(s_oneVal)) {
                    if (elem.isOfType(s_GESymbolType)) {
                        insert(vfact.createElement(elem.getType(), elem, 0));
                    }
                    else if (elem.isOfType(s_GERelationType)) {
                        insert(viewfact.createElement(elem.getType(), elem, 0));
                    }
                    else if (elem.isOfType(s_GEAttrType)) {
                        insert(vfact.createElement(elem.getType(), elem, 0));
                    }
                }
            }
        }
    }

    /** This creates the vComponent for the element's shape and applies
     *  its colours
     */
    public void syncToGraph() {
        if (m_comp != null) {
            // Any earlier component is dropped from the container before a new one is built, so it
            // is not drawn twice.
            getDiagram().getDiagramContainer().removeComponent(m_comp);
        }

        if (isOfType(s_GERelationType)) {
            m_comp = new vLine();
        }

        // A shape value overrides the line chosen for relations; an unlisted shape value keeps the
        // previous component.
        if ((m_tmpval = getValue(s_shapeKey)) != null && !m_tmpval.isEmpty()) {
            if (m_tmpval.isEqual(s_zeroVal)) {
                m_comp = new vOval();
            }
            else if (m_tmpval.isEqual(s_oneVal)) {
                m_comp = new vRectangle();
            }
            else if (m_tmpval.isEqual(s_twoVal)) {
                m_comp= new vRoundRectangle();
            }
            else if (m_tmpval.isEqual(s_sixVal)) {
                m_comp = new vTriangleRight();
            }
            else if (m_tmpval.isEqual(s_sevenVal)) {
                m_comp= new vTriangleBottom();
            }
            else if (m_tmpval.isEqual(s_nineVal)) {
                m_comp= new vOctagon();
            }

			// Under the Ux3 look and feel, input and output states get no shape.
			if(UIManager.getLookAndFeel() instanceof Ux3LookAndFeel){
            	if("input_state".equals(this.getType().getName()) ){
           		 	m_comp=null;
            	}
            	if("output_state".equals(this.getType().getName())){
                	m_comp=null;
            	}
            }
        }

        if (m_comp != null) {
            m_comp.addListener(this);
            // The new component takes the container's current zoom so it matches existing ones.
            m_comp.setZoom(getDiagram().getDiagramContainer().getZoom());

            if ((m_tmpval = getValue(s_colorSelectKey)) != null && !m_tmpval.isEmpty()) {
                sColour scol = new sColour(m_tmpval.getString());
                m_comp.setSelectColor((int)scol.getColourValue());
            }

            if ((m_tmpval = getValue(s_colorShadowKey)) != null && !m_tmpval.isEmpty()) {
                sColour scol = new sColour(m_tmpval.getString());
                m_comp.setShadowColor((int)scol.getColourValue());
            }

            if ((m_tmpval = getValue(s_colorShadowTopGradientKey)) != null && !m_tmpval.isEmpty()) {
                sColour scol = new sColour(m_tmpval.getString());
                m_comp.setShadowGradientColor((int)scol.getColourValue());
            }

            if ((m_tmpval = getValue(s_colorShadowBorderKey)) != null && !m_tmpval.isEmpty()) {
                sColour scol = new sColour(m_tmpval.getString());
                m_comp.setShadowBorderColor((int)scol.getColourValue());
            }
        }
    }

    /**
     * This tracks back both the width and the height of the object.
     */
    public void setMaxDiagramDimension() {
        // Requires a component; the extent is its right and bottom edge.
        m_newX = 0;
        m_newY = 0;

        //do our hit box
        m_newX = (m_comp.getWidth() + m_comp.getXPos());
        m_newY = (m_comp.getHeight() + m_comp.getYPos());

        //Since it is a diagram draw, we are responsible for setting the current diagram size information
        if (m_newX > s_maxX) {
            s_maxX = m_newX;
        }

        if (m_newY > s_maxY) {
            s_maxY = m_newY;
        }
    }

    /**
     * This sets both the width and the height of the diagram.
     */
    public void setMaxDiagramDimension(Dimension d) {
        s_maxX = d.width;
        s_maxY = d.height;
    }

    /**
     * This sets the max diagram dimension back to the starting
     * position regardless of the contents state.
     */
    protected void resetMaxDiagramDimension() {
        s_maxX = 0;
        s_maxY = 0;
    }

    /** When the object has been clicked, tell the laucher to
     *  display the item on focus
     */
    public void onClick() {
        super.onClick();

        // The context is built once and reused on later clicks.
        if (m_cont == null) {
            m_cont = createEMEContext();
        }

        if (m_cont == null) {
            return;
        }

        getDiagram().getDiagramContainer().getConnector().signalClick(m_cont, getType().getName() ,false);
    }

    /** When the object has been double clicked, tell the laucher to
     *  display the item.
     */
    public void onDoubleClick() {
        super.onDoubleClick();

        if (m_cont == null) {
            m_cont = createEMEContext();
        }

        if (m_cont == null) {
            return;
        }

        getDiagram().getDiagramContainer().getConnector().signalClick(m_cont, getType().getName(), true);
    }

    /** This accesses the parent */
    public sElement getParent() {
        // The last parent seen is cached and returned once the element is detached.
        sElement parent = super.getParent();

        if (parent != null) {
            m_parent = parent;
            return parent;
        }

        return m_parent;
    }
}

package com.calravio.erp.client.bi;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;

/**
 * This class provides basic container mapping.
 * 
 */
public abstract class DsContainer extends DsComponent {
    /**
     * Hashtable keys are Integer oids, so adding a second child with the same oid replaces the
     * first one.
     */
    private Hashtable m_children; /*
                                     * Children of the container, keyed by
                                     * their oid.
                                     */

    public DsContainer(DsMessageServer msgServer, int oid, String createMsg) {
        super(msgServer, oid, createMsg);
        m_children = new Hashtable();
    }

    /**
     * This method removes a container object from the 3GL programers world.
     * Allow base class to free the object's resources. See DsObject.dispose. A
     * container can have children that have not yet been removed from the 3GL
     * programmer world.
     */
    public void dispose() {
        super.dispose();
        // After super.dispose has taken this container out of its parent, its children are removed
        // recursively as well.
        removeObject(); // Remove children and itself from server
    }

    /**
     * Allow base class to free the object's resources. See DsObject.dispose. A
     * container delete itself and its children form the 3GL programmer world.
     */
    protected void removeObject() {
        // Auto delete children that have not yet been deleted.
        DsComponent child;
        // Children are removed while the table is being enumerated; Hashtable enumerations do not
        // fail on this.
        for (Enumeration e = m_children.elements(); e.hasMoreElements();) {
            child = (DsComponent)e.nextElement();
            child.removeObject(); // Recursive call!
            removeChild(child);
        }
        super.removeObject();
    }

    protected void addChild(DsComponent child) {
        m_children.put(new Integer(child.getOid()), child);
        addChildToPage(child);
    }

    protected void removeChild(DsComponent child) {
        m_children.remove(new Integer(child.getOid()));
        deleteChildFromPage(child);
    }

    protected void addChildToPage(DsComponent child) {
        // getPage() must not be null when a child is added, or this throws.
        getPage().addPageField(child, false);
    }

    protected void deleteChildFromPage(DsComponent child) {
        DsPage page = child.getPage();
        if (page != null)
            page.deletePageField(child);
    }

    /**
     * Add a DsComponent child to the DsContainer.
     * 
     * @param child
     *            child object to add
     */
    public void add(DsComponent child) throws ThreeGLException {

        // Keep track of children
        addChild(child);

        JComponent afcChild = child.getComponent();
        m_Component.add(afcChild);
    }

    /**
     * This method remove a DsComponent from the DsContainer being destroyed.
     * 
     */
    public void remove(DsComponent child) {
        removeChild(child);
        JComponent afcChild = child.getComponent();
        m_Component.remove(afcChild);
    }

    /**
     * List of all children of the DsContainer.
     * 
     * @return list of children
     */
    protected Enumeration getChildren() {
        return m_children.elements();
    }

    public abstract BiLayoutManager getLayout();

    /**
     * Apply the width/height attributes modifications to the AFC container
     * 
     */
    protected void setWidthHeight(boolean newwidth, boolean newheight, int width, int height) {
        BiLayoutManager lmgr = getLayout();
        if (lmgr != null) {
            if (newwidth) {
                // A width or height of 0 asks the layout manager to compute that dimension, and
                // any other value fixes it.
                lmgr.setComputeWidth((width == 0), width);
            }
            if (newheight) {
                lmgr.setComputeHeight((height == 0), height);
            }
        }
        super.setWidthHeight(newwidth, newheight, width, height);
    }

    /**
     * Containers never take focus themselves, so focusGained on a container does nothing.
     */
    public boolean isFocusAllowed() {
        return false;
    }
}

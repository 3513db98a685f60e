package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.processviewer.vcomponents.vDiagramContainer;
import com.calravio.dem.client.processviewer.vcomponents.vImage;
import com.calravio.dem.client.spods.sColour;

import java.awt.Image;
import java.util.Hashtable;

/** This is a simple diagram that is the diagram equivalent
 *  of sDiagram
 */

public class VDiagram extends VDiagElement {
    /** The diagram which controls everything at this point */
    private vDiagramContainer m_diagram;

    // This returns accordingly to the alternate file names that
    // are to be used as background items
    public Hashtable getAltFilesNames() {
        // Throws until createDiagramContainer has run.
        return m_diagram.getAltFilesNames();
    }

    /** This returns itself - which is a diagram type */
    public VDiagram getDiagram() {
        return this;
    }

    /** This creates the diagram with the reference to the connect method */
    public void createDiagramContainer(com.calravio.dem.client.processviewer.Connector pc) {
        // Each call replaces the container; earlier listeners and components stay with the old
        // one.
        m_diagram = new vDiagramContainer();
        m_diagram.addListener(this);
        m_diagram.registerConnector(pc);
    }

    /** This returns the diagram present at this time */
    public vDiagramContainer getDiagramContainer() {
        return m_diagram;
    }

    public void syncIn() {
        super.syncIn();

        // The shared maximum restarts at zero after the diagram's children are created.
        resetMaxDiagramDimension();
    }

    /** This transcribes anything in the Diagram object to the graphical */
    public void syncToGraph() {
        // Nothing is drawn before a container exists.
        if (m_diagram == null) {
            return;
        }

        if ((m_tmpval = getValue(s_descriptionKey)) != null) {
            m_diagram.setDescription(m_tmpval.getString());
        }

        if ((m_tmpval = getValue(s_backcolorKey)) != null) {
            sColour scol = new sColour(m_tmpval.getString());
            m_diagram.setBackColor((int)scol.getColourValue());
        }

        if ((m_tmpval = getValue(s_bitmapbackgroundKey)) != null && !m_tmpval.isEmpty()) {
            String imgName = m_tmpval.getString();
            // This component is the diagram's background image
            vImage comp = new vImage(getDiagramContainer());
            // Background images are looked up under the "Background\\" folder.
            Image imgf = getDiagramContainer().getImage("Background\\" + imgName);
            comp.setImage(imgf);
            comp.setId(imgName);
            m_diagram.addvComponent(comp);

            if ((m_tmpval = getValue(s_backgroundxKey)) != null) {
                comp.setXPos((int)m_tmpval.getLong());
            }

            if ((m_tmpval = getValue(s_backgroundyKey)) != null) {
                comp.setYPos((int)m_tmpval.getLong());
            }

            if ((m_tmpval = getValue(s_backgroundwidthKey)) != null) {
                comp.setWidth((int)m_tmpval.getLong());
                // The background size sets the diagram maximum directly, replacing any larger
                // value.
                s_maxX = (int)m_tmpval.getLong();
            }

            if ((m_tmpval = getValue(s_backgroundheightKey)) != null) {
                comp.setHeight((int)m_tmpval.getLong());
                s_maxY = (int)m_tmpval.getLong();
            }

            // Layer 0 keeps the background under the other components.
            comp.setLayerInfo(0);
        }
    }

    /**
     * This tracks back both the width and the height of the object.
     */
    public void setMaxDiagramDimension() {
        super.setMaxDiagramDimension();
    }
}

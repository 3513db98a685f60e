/*
 * Draws a bitmap at the component's zoomed position and scales it by the zoom factor. The image is
 * set directly or fetched from the container by id on first draw. A selection rectangle is drawn
 * around it while selected, and images are skipped entirely based on id prefixes.
 */
package com.calravio.dem.client.processviewer.vcomponents;

import java.awt.Graphics;
import java.awt.Image;

public class vImage extends vComponent
{
    private Image m_image;
    private String m_id;
    private vDiagramContainer m_container;
    /**
     * These hide the superclass fields, so getWidth and getHeight return the image's own unzoomed
     * size, not the zoomed size computed by super.draw.
     */
    private int m_width;
    private int m_height;
    private boolean m_mayBeClicked = true;

    public vImage()
    {}

    /**
     * Extended constructor to keep track of parent
     * 
     * @param cont
     *            parent diagram
     */
    public vImage(vDiagramContainer cont)
    {
        this();
        m_container = cont;
    }

    public void setImage(Image image)
    {
        m_image = image;
    }

    public int getHeight()
    {
        if (m_image != null)
        {
            m_height = m_image.getHeight(null);
            if (m_container != null)
            {
            }
            return m_height;
        }
        return 0;
    }

    public int getWidth()
    {
        if (m_image != null)
        {
            m_width = m_image.getWidth(null);
            if (m_container != null)
            {
            }
            return m_width;
        }
        return 0;
    }

    public void setId(String aId)
    {
        m_id = aId;
    }

    public String getId()
    {
        return m_id;
    }

    public void draw(Graphics g)
    {
        // dimmed "notauthorized" images are not drawn
        if (isDimmed() && m_id != null && m_id.startsWith("notauthorized")) return;

        // "subses" images are never drawn
        if (m_id != null && m_id.startsWith("subses")) return;


        // super.draw recomputes m_startx and m_starty from the unzoomed position and m_z before
        // the image is placed.
        super.draw(g);

        if (m_image == null && m_id != null) m_image = m_container.getImage(m_id);

        if (m_image != null)
            g
                    .drawImage(m_image, m_startx, m_starty, (int) (getWidth() * m_z), (int) (getHeight() * m_z), null);

        // Rebuilt only after setZoom clears it, with one pixel of padding per side; a 20x10 image
        // at zoom 2 gets a 44x24 rectangle.
        if (m_rect == null) 
            m_rect = new vCompRectangle(m_startx - 1, m_starty - 1, (int) ((getWidth() + 2) * m_z), (int) ((getHeight() + 2) * m_z), getSelectColor());

        drawSelect(g);
    }
    
     public void setMayBeClicked(boolean a_click)
     {
        m_mayBeClicked = a_click;
    }
    
    /**
     * Decides whether mouseMoved shows the hand cursor.
     */
    protected boolean mayBeClicked()
    {
        return m_mayBeClicked;
    }

}

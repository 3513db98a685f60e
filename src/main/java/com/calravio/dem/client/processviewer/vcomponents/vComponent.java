package com.calravio.dem.client.processviewer.vcomponents;

import com.calravio.dem.client.processviewer.velements.VElement;
import com.calravio.dem.client.processviewer.velements.vCommonKeys;
import com.calravio.dem.client.spods.sValue;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Base of every drawable diagram element. Stores an unzoomed position and size and derives the
 * zoomed values from them on each draw, so positions never drift through repeated zooming.
 */
public class vComponent implements vCommonKeys
{
    /**
     * the half of a pi
     */
    public static double    s_halfPI         = Math.PI / 2.0;

    /**
     * pre calculated bound of the rectangle
     */
    protected vCompRectangle m_rect;

    /**
     * the width of the border
     */
    protected int           m_borderLine     = 5;

    /**
     * position x
     */
    protected int           m_startx;

    /**
     * position y
     */
    protected int           m_starty;

    /**
     * the actual width of the component
     */
    protected int           m_width;

    /**
     * the actual height of the component
     */
    protected int           m_height;

    private Color           m_selectColor;

    private Color           m_shadowColor;
    private Color           m_shadowColorGradient;

    // the border is only painted, if the color is set
    private Color           m_shadowColorBorder;

    // unzoomed position and size
    private int             m_oldStartx;
    private int             m_oldStarty;
    private int             m_oldWidth;
    private int             m_oldHeight;

    private Color           m_borderColor;

    private Color           m_dimmedBorderColor;

    private int             m_borderWidth;

    /**
     * -1 means no separate top border width, and getBorderTopWidth then falls back to
     * getBorderWidth.
     */
    private int             m_bordertopWidth = -1;

    private int             m_layerInfo;

    /**
     * the component fill color
     */
    protected Color         m_fillc;

    /**
     * the top color if the component has gradient
     */
    protected Color         m_gradientTopColor;

    /**
     * the dimmed color of the component
     */
    protected Color         m_dimmedColor;

    /**
     * the zoom factor default is 1
     */
    protected double        m_z              = 1.0;

    /**
     * is the component selected ?
     */
    protected boolean       m_isSelected     = false;

    /**
     * is the component dimmed ?
     */
    protected boolean       m_isDimmed       = false;

    /**
     * is the component transparent ?
     */
    protected boolean       m_isTransparent  = false;

    /**
     * is the component selectable ?
     */
    protected boolean       m_isSelectable   = true;

    /**
     * is the component entered during a mouse move?
     */
    protected boolean       m_entered        = false;

    /**
     * listeners for this component
     */
    private VElement        m_listener;

    /**
     * the container for this component
     */
    private vDiagramContainer m_diagram;

    private boolean         m_visible        = true;

    /**
     * Subclasses call this first. It picks the fill color from the dimmed state and rescales the
     * position and size by the zoom. For example, a stored x of 101 at zoom 1.5 becomes (int)
     * 151.5 = 151.
     */
    public void draw(Graphics g)
    {
        // An invisible component leaves its zoomed position and size unchanged.
        if (!isVisible()) return;

        if (m_isDimmed)
            g.setColor(m_dimmedColor);
        else
            g.setColor(m_fillc);

        // set position and width considering zoom
        m_startx = (int) (m_oldStartx * m_z);
        m_starty = (int) (m_oldStarty * m_z);
        m_width = (int) (m_oldWidth * m_z);
        m_height = (int) (m_oldHeight * m_z);
    }

    /**
     * Sets the visibility of the class
     */
    public void setVisible(boolean b)
    {
        m_visible = b;
    }

    /**
     * Is the class visible?
     */
    public boolean isVisible()
    {
        return m_visible;
    }

    protected void drawSelect(Graphics g)
    {
        if (m_isSelected) m_rect.draw(g);
    }

    /**
     * Setting a position updates both the zoomed and the unzoomed value. The zoom is applied again
     * at the next draw, so a value set while zoomed is treated as unzoomed.
     */
    public void setXPos(int xpos)
    {
        m_startx = xpos;
        m_oldStartx = xpos;
    }

    public void setYPos(int ypos)
    {
        m_starty = ypos;
        m_oldStarty = ypos;
    }

    public int getXPos()
    {
        return m_startx;
    }

    public int getYPos()
    {
        return m_starty;
    }

    public void setHeight(int height)
    {
        m_height = height;
        m_oldHeight = height;
    }

    public int getHeight()
    {
        return m_height;
    }

    public void setWidth(int width)
    {
        m_width = width;
        m_oldWidth = width;
    }

    public int getWidth()
    {
        return m_width;
    }

    public void setFrame(int frame)
    {
        m_borderLine = frame;
    }

    public int getFrame()
    {
        return m_borderLine;
    }

    /**
     * Dropping m_rect makes contains() return false until the next draw rebuilds the rectangle at
     * the new zoom.
     */
    public void setZoom(double z)
    {
        m_z = z;
        m_rect = null;
    }

    /**
     * Hit testing only works after the component has been drawn at least once at the current zoom,
     * because m_rect is built during drawing.
     */
    public boolean contains(int x, int y)
    {
        if (m_rect != null) return m_rect.contains(x, y);

        return false;
    }

    // Component color and border show independent properties

    /**
     * Sets the component color
     * 
     * @param color
     */
    public void setCompColor(int color)
    {
        m_fillc = new Color(color);
    }

    public void setTopGradientColor(int color)
    {
        m_gradientTopColor = new Color(color);
    }

    /**
     * Does the component have a gradient?
     * 
     * @return boolean Does the component have a gradient?
     */
    public boolean hasGradient()
    {
        return m_gradientTopColor != null;
    }

    /**
     * Sets the dimmed color of the component
     * 
     * @param dimmed
     */
    public void setDimmedColor(int dimmed)
    {
        // when dimmed the draw method will use this color
        m_dimmedColor = new Color(dimmed);
    }

    /**
     * Modifies the dimmed property of the component
     * 
     * @param dimmed
     */
    public void setDimmed(boolean dimmed)
    {
        m_isDimmed = dimmed;
    }

    /**
     * Gets the dimmed property of the component
     * 
     * @return boolean
     */
    public boolean isDimmed()
    {
        return m_isDimmed;
    }

    /**
     * Modifies the seleced property of the component
     * 
     * @param selected
     */
    public void setSelected(boolean selected)
    {
        m_isSelected = selected;
    }

    /**
     * Gets the selected property of the component
     * 
     * @return boolean
     */
    public boolean isSelected()
    {
        return m_isSelected;
    }

    /**
     * Modifies the selectable property of the component
     * 
     * @param selectable
     */
    public void setSelectable(boolean selectable)
    {
        m_isSelectable = selectable;
    }

    /**
     * Gets the selectable property of the component
     * 
     * @return boolean
     */
    public boolean isSelectable()
    {
        return m_isSelectable;
    }

    /**
     * Modifies the transparent property of the component
     * 
     * @param transparent
     */
    public void setTransparent(boolean transparent)
    {
        m_isTransparent = transparent;
    }

    /**
     * Gets the transparent property of the component
     * 
     * @return boolean
     */
    protected boolean isTransparent()
    {
        return m_isTransparent;
    }

    /**
     * Sets a layer description number for the component
     * 
     * @param layer
     */
    public void setLayerInfo(int layer)
    {
        m_layerInfo = layer;
    }

    /**
     * Gets the layer description number of the component
     * 
     * @return int
     */
    public int getLayerInfo()
    {
        return m_layerInfo;
    }

    /**
     * Adds a listener to the component
     * 
     * @param elem
     */
    public void addListener(VElement elem)
    {
        m_listener = elem;
    }

    /**
     * Removes a listener from the component
     */
    public void removeListener()
    {
        m_listener = null;
    }

    /**
     * Gets the listener that is attached to the component
     * 
     * @return VElement
     */
    public VElement getListener()
    {
        return m_listener;
    }

    /**
     * Sets the parent container of the component
     * 
     * @param diagram
     */
    public void setParent(vDiagramContainer diagram)
    {
        m_diagram = diagram;
    }

    /**
     * Gets the parent container of the component
     * 
     * @return vDiagramContainer
     */
    public vDiagramContainer getParent()
    {
        return m_diagram;
    }

    /**
     * Sets the entered property of the component
     * 
     * @param enter
     */
    public void setEntered(boolean enter)
    {
        m_entered = enter;
    }

    /**
     * Gets the entered property of the component
     * 
     * @return boolean
     */
    public boolean isEntered()
    {
        return m_entered;
    }

    /**
     * This method is called when a user clicks the component
     */
    public void onClick()
    {
        if (m_listener != null) m_listener.onClick();
    }

    /**
     * This method is called when a user double clicks the component
     */
    public void onDoubleClick()
    {
        // Double clicks are suppressed while the component is dimmed; single clicks are not.
        if (m_listener != null && !isDimmed()) m_listener.onDoubleClick();
    }

    // MOUSE_MOTION_LISTENER

    /**
     * Gets called by the container if the mouse has moved
     */
    public void mouseMoved(MouseEvent evt)
    {
        // Hover handling is active only when a listener is attached. It toggles the selected state
        // on entry and exit, which makes the border take the select color.
        if (getListener() != null)
        {
            if (isSelectable() && contains(evt.getX(), evt.getY()))
            {
                // Transparent components are hit but never become entered or highlighted.
                if (!isEntered() && !m_isTransparent)
                {
                    if (mayBeClicked()) m_diagram.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    setEntered(true);
                    setSelected(true);
                    // The flag is raised only for this repaint request, so paint skips clearing
                    // the background. The flag is reset right after the request, not after the
                    // paint itself runs.
                    m_diagram.setOnlyRepaintComponents(true);
                    m_diagram.repaint();
                    m_diagram.setOnlyRepaintComponents(false);
                }
            }
            else
            {
                if (isEntered())
                {
                    if (mayBeClicked()) m_diagram.setCursor(Cursor.getDefaultCursor());
                    setSelected(false);
                    m_diagram.setOnlyRepaintComponents(true);
                    m_diagram.repaint();
                    m_diagram.setOnlyRepaintComponents(false);
                }
                // Cleared on every move outside the component, even if it was never entered.
                setEntered(false);
            }
        }
    }

    /**
     * Subclasses return true to get the hand cursor on hover.
     */
    protected boolean mayBeClicked()
    {
        return false;
    }

    public void mouseDragged(MouseEvent evt)
    {}

    // MOUSE_LISTENER

    public void mouseEntered(MouseEvent evt)
    {}

    /**
     * Gets called by the container if the mouse has exited the object
     */
    public void mouseExited(MouseEvent evt)
    {}

    /**
     * Gets called by the container if the mouse has been clicked
     */
    public void mouseClicked(MouseEvent event)
    {
        // only perform single selection if there aren't any selections in
        // progress.
        if (m_diagram != null && m_diagram.hasSelectedMembers()) return;

        if (isSelectable() && contains(event.getX(), event.getY()))
        {
            if (m_diagram != null) m_diagram.addToSelected();

            // a right button press is consumed here
            if (event.getModifiers() == InputEvent.BUTTON3_MASK)
            {
                event.consume();
                return;
            }

            // A click count of 2 returns here, and onDoubleClick is reached on other counts.
            if (event.getClickCount() == 2) return;

            onDoubleClick();
        }
    }

    public void mouseReleased(MouseEvent evt)
    {}

    public void mousePressed(MouseEvent evt)
    {}

    // Component color and border show independent properties

    public void setBorderColor(int a_color)
    {
        m_borderColor = new Color(a_color);
    }

    public void setDimmedBorderColor(int a_color)
    {
        m_dimmedBorderColor = new Color(a_color);
    }

    public Color getBorderColor()
    {
        // Dimmed takes precedence over selected: a dimmed, selected component shows the dimmed
        // border color.
        if (!m_isDimmed)
        {
            if (!m_isSelected)
                return m_borderColor;
            else
                return m_selectColor;
        }
        else
        {
            return m_dimmedBorderColor;
        }
    }

    public void setBorderWidth(int a_width)
    {
        m_borderWidth = a_width;
    }

    public void setBorderTopWidth(int a_width)
    {
        m_bordertopWidth = a_width;
    }

    public int getBorderWidth()
    {
        // Widths are kept at least 1 pixel once zoomed. For example, 1 at zoom 0.4 gives 0.4,
        // which is <= 0.5, so the result is 1; 3 at zoom 0.5 gives (int) 1.5 = 1.
        if ((m_borderWidth * m_z) <= 0.5)
            return 1;
        else
            return (int) (m_borderWidth * m_z);
    }

    public int getBorderTopWidth()
    {
        if (m_bordertopWidth == -1) return getBorderWidth();

        if ((m_bordertopWidth * m_z) <= 0.5)
            return 1;
        else
            return (int) (m_bordertopWidth * m_z);
    }

    protected int getSpecializedBorderWidth(int a_width)
    {
        if ((a_width * m_z) <= 0.5)
            return 1;
        else
            return (int) (a_width * m_z);
    }

    public void setSelectColor(int a_color)
    {
        m_selectColor = new Color(a_color);
    }

    public Color getSelectColor()
    {
        return m_selectColor;
    }

    public void setShadowColor(int a_color)
    {
        m_shadowColor = new Color(a_color);
    }

    public Color getShadowColor()
    {
        return m_shadowColor;
    }

    public void setShadowGradientColor(int a_color)
    {
        m_shadowColorGradient = new Color(a_color);
    }

    /**
     * Falls back to the plain shadow color when no gradient color is set.
     */
    public Color getShadowGradientColor()
    {
        if (m_shadowColorGradient != null) return m_shadowColorGradient;

        return m_shadowColor;
    }

    public void setShadowBorderColor(int a_color)
    {
        m_shadowColorBorder = new Color(a_color);
    }

    public Color getShadowBorderColor()
    {
        return m_shadowColorBorder;
    }

    public boolean hasShadowBorderColor()
    {
        return null != m_shadowColorBorder;
    }

    /**
     * Returns null when there is no listener or no id value.
     */
    public String getCurrentId()
    {
        if (m_listener == null) return null;

        final sValue val = m_listener.getValue(s_idKey);
        if (val != null) return val.getString();

        return null;
    }
}

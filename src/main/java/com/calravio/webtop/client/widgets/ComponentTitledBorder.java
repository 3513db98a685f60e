package com.calravio.webtop.client.widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * A Swing titled border which allows component at a predefined location
 * in its border 
 */
public class ComponentTitledBorder extends TitledBorder {
    /**
     * Component shown in the border in place of a title string. When it is null, the insets get no
     * title space.
     */
    protected JComponent component;

    /**
     * Creates a compound border with a null outside border, 
     * a null inside border, and the given place; the caption comes from the specified component.
     * @param comp  the component to be displayed at the specified location
     */
    public ComponentTitledBorder(JComponent comp) {
        this(null, comp, LEADING, TOP);
    }

    /**
     * Creates a compound border with the a null place,
     * the given outside border and a null inside border
     * @param border  the border
     */
    public ComponentTitledBorder(Border border) {
        this(border, null, LEADING, TOP);
    }

    /**
     * Creates a compound border with a null place,
     * the given outside border and a null inside border, 
     * @param border  the title border
     * @param comp  the component to be displayed at the specified location
     */
    public ComponentTitledBorder(Border border, JComponent comp) {
        this(border, comp, LEADING, TOP);
    }

    /**
     * Creates a TitledBorder instance with the specified border and the inside border being a null border.
     * @param border  the title border
     * @param comp  the component to be displayed at the specified location
     * @param titleJustification the justification for the component 
     * @param titlePosition the placement of text in relation to the component
     */
    public ComponentTitledBorder(Border border, JComponent comp, int titleJustification, int titlePosition) {
        // Title text, font and color are null because the component supplies the caption. With no
        // border given, the TitledBorder default is stored so there is an edge to paint.
        super(border, null, titleJustification, titlePosition, null, null);
        component = comp;
        if (border == null) {
            this.border = super.getBorder();
        }
    
    }

    /**
     * Paints only the edge border, inset by 2 pixels and moved so the title component sits across
     * its line. The component itself is painted as a child of its container, not here.
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        Rectangle  newBounds = new Rectangle(x + 2, y + 2, width - 4, height - 4);
        Insets     edgeInsets;

        if (border != null)
        {
            edgeInsets = border.getBorderInsets(c);
        }
        else
        {
            edgeInsets = new Insets(0, 0, 0, 0);
        }

        Rectangle  borderRect = new Rectangle(x, y, width, height);
        Insets     borderInsets = getBorderInsets(c);
        Rectangle  rect = getComponentRect(borderRect, borderInsets);
        int        offset;

        switch (titlePosition)
        {
          case DEFAULT_POSITION:
          case TOP:
              // For TOP the edge's top line drops to the middle of the title band. With a top
              // inset of 24 and an edge inset of 2, the offset is 24/2 - 2 - 2 = 8.
              offset = borderInsets.top/2 - edgeInsets.top - 2;
              newBounds.y      += offset;
              newBounds.height -= offset;
              break;
          case ABOVE_TOP:
              // ABOVE_TOP starts the edge 2 pixels below the whole component.
              offset = rect.height + 2;
              newBounds.y      += offset;
              newBounds.height -= offset;
              break;
          case BOTTOM:
             // BOTTOM only shrinks the height, so the edge's bottom line rises to the middle of
             // the bottom band.
             offset = borderInsets.bottom/2 - edgeInsets.bottom - 2;
             newBounds.height -= offset;
          break;
          case BELOW_BOTTOM:
              offset = rect.height + 2;
              newBounds.height -= offset;
              break;
        }

        border.paintBorder(c, g, newBounds.x, newBounds.y, newBounds.width, newBounds.height);
    }

    /**
     * Every side gets 4 pixels plus the edge border's inset, and the title side also gets the
     * component's preferred height. With edge insets of 1 and a 16-pixel component at TOP, top = 4
     * + 1 + max(16, 1) - 1 = 20.
     */
    public Insets getBorderInsets(Component c, Insets insets)
    {
        Insets     edgeInsets;
        int        titleHeight = 0;

        if (border != null)
        {
            edgeInsets = border.getBorderInsets(c);
        }
        else
        {
            edgeInsets = new Insets(0, 0, 0, 0);
        }

        insets.top     = 2 + 2 + edgeInsets.top;
        insets.right   = 2 + 2 + edgeInsets.right;
        insets.bottom  = 2 + 2 + edgeInsets.bottom;
        insets.left    = 2 + 2 + edgeInsets.left;

        // With no component or no target component, only the base insets are returned.
        if (c == null || component == null)
        {
            return insets;
        }

        if (component != null)
        {
            titleHeight = component.getPreferredSize().height;
        }
        switch (titlePosition)
        {
          case DEFAULT_POSITION:
          case TOP:
              // For TOP and BOTTOM the title straddles the edge line, so only the part of its
              // height beyond the edge inset is added.
              insets.top += Math.max(titleHeight, edgeInsets.top) - edgeInsets.top;
              break;
          case ABOVE_TOP:
              insets.top += titleHeight + 2;
              break;
          case BELOW_TOP:
              insets.top += titleHeight + 2;
              break;
          case ABOVE_BOTTOM:
             insets.bottom += titleHeight + 2;
          break;
          case BOTTOM:
            insets.bottom += Math.max(titleHeight, edgeInsets.bottom) - edgeInsets.bottom;
            break;
          case BELOW_BOTTOM:
            insets.bottom += titleHeight + 2;
            break;
        }

        return insets;
    }
    
    public JComponent getTitleComponent(){
        return component;
    }
    
    public void setTitleComponent(JComponent comp){
        component = comp; 
    }

    /** 
     * Find the size and position of the title component in the titled border, given the bounding rectangle originally
     * allocated for the entire border.
     */
    public Rectangle getComponentRect(Rectangle borderRect, Insets borderInsets)
    {
        Rectangle  compRect;
        int        justification = getTitleJustification();
        int just;
        Dimension dim =  component.getPreferredSize();
        compRect = new Rectangle(0, 0, dim.width, dim.height);

        // Compute the vertical position from the title position.
        switch (titlePosition)
        {
          case DEFAULT_POSITION:
          case TOP:
              // Centers the component in the top band between the 2-pixel margins. With a top
              // inset of 20 and a height of 16, y = 2 + (20 - 4 - 16)/2 = 2.
              compRect.y = 2 + (borderInsets.top - 2 - 2 - compRect.height)/2;
              break;
          case ABOVE_TOP:
              compRect.y = 2;
              break;
          case BELOW_TOP:
              compRect.y = borderInsets.top - compRect.height - 2;
              break;
          case ABOVE_BOTTOM:
              compRect.y = borderRect.height - borderInsets.bottom + 2;
              break;
          case BOTTOM:
              compRect.y = borderRect.height - borderInsets.bottom + 2
                              + (borderInsets.bottom - 2 - 2 - compRect.height)/2;
              break;
          case BELOW_BOTTOM:
              compRect.y = borderRect.height - compRect.height - 2;
              break;
        }

        // Compute adjusted justification if default is set.
        if (component.getComponentOrientation().isLeftToRight())
        {
            if ((justification == LEADING) || 
                (justification == DEFAULT_JUSTIFICATION))
            {
                just = LEFT;
            }
            else if (justification == TRAILING)
            {
                just = RIGHT;
            }
            else
            {
                just = justification;
            }
        }
        else
        {
            if ((justification == LEADING) || 
                (justification == DEFAULT_JUSTIFICATION))
            {
                just = RIGHT;
            }
            else if (justification == TRAILING)
            {
                just = LEFT;
            }
            else
            {
                just = justification;
            }
        }
        switch (just)
        {
          case DEFAULT_JUSTIFICATION:
          case LEFT:
              // LEFT and RIGHT keep 5 pixels from the inset edge, while CENTER ignores the insets.
              compRect.x = 5 + borderInsets.left;
              break;
          case CENTER:
              compRect.x = (borderRect.width - compRect.width)/2;
              break;
          case RIGHT:
              compRect.x = borderRect.width - borderInsets.right - 5 - compRect.width;
              break;
        }
        return compRect;
    }

}

package com.calravio.webtop.client.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.border.LineBorder;

/**
* The border used for fields that are not editable.
*/
public class DisplayOnlyFieldBorder extends LineBorder
{
    /**
     * The defaults are light grey, 1 px thick, with rounded corners.
     */
    private static final Color   m_color     = new Color(0xc0c0c0);
    private static final int     m_thickness = 1;
    private static final boolean m_rounded   = true;

    public DisplayOnlyFieldBorder()
    {
        // Both public constructors always use rounded corners and a thickness of 1.
        this(m_color, m_thickness, m_rounded);
    }

    public DisplayOnlyFieldBorder(Color a_color)
    {
        this(a_color, m_thickness, m_rounded);
    }

    private DisplayOnlyFieldBorder(Color a_color, int a_thickness)
    {
        super(a_color, a_thickness);
    }

    private DisplayOnlyFieldBorder(Color a_color, int a_thickness, boolean a_roundedCorners)
    {
        super(a_color, a_thickness, a_roundedCorners);
    }

    /**
     * Graphics that are not Graphics2D keep the solid line drawn by LineBorder; the dash pattern
     * of 3 on, 1 off gives the dotted look.
     */
    public void paintBorder(Component a_component, Graphics a_graphics, int a_x, int a_y, int a_width, int a_height)
    {
        // If we have a Graphics2D object to work with, make this
        // appear as a dotted border.
        if (a_graphics instanceof Graphics2D)
        {
            // A line width of 1.0F with a tightly spaced dash pattern
            // gives a thin dotted line.
            BasicStroke stroke =
                new BasicStroke( 1.0F,
                                 BasicStroke.CAP_BUTT,
                                 BasicStroke.JOIN_ROUND,
                                 1.0f,
                                 new float[] { 3, 1 },
                                 0.0F );
            ((Graphics2D)a_graphics).setStroke(stroke);
        }
        
        // Call to the base class to do the main work...
        super.paintBorder(a_component, a_graphics, a_x, a_y, a_width, a_height);
    }
}

/*
 * Gives docked frames their Ux3 painting: paint turns on text antialiasing before the inherited
 * painting, the frame border is suppressed, and a static helper, also called by
 * Ux3InternalFrameTitlePane, draws the gray separator under a 30-pixel title area.
 */
package com.calravio.laf.ux3;

import com.jidesoft.docking.DockableFrame;
import com.calravio.laf.DockableFrameUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;

/**
 * Class Ux3DockableFrameUI.
 * <p>
 * Extends com.calravio.laf.DockableFrameUI
 * </p>
 */
public class Ux3DockableFrameUI extends DockableFrameUI
{
    private static int TITLE_HEIGHT = 30;

    public Ux3DockableFrameUI( DockableFrame a_frame, String a_colorName, boolean a_useGradient )
    {
        super( a_frame, a_colorName, a_useGradient );
    }

    public void paint( Graphics g, JComponent c )
    {
        ( ( Graphics2D )g ).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        super.paint( g, c );
    }

    protected void paintBorder( Graphics g )
    {
        // no border is painted
    }

    /**
     * With TITLE_HEIGHT at 30, the line runs at y = 29, the last pixel row of the title area, from
     * x 0 across the frame's full width.
     */
    protected static void paintTitleBackground( Graphics g, JInternalFrame a_InternalFrame, boolean isInternalFrame, boolean isStartupFrame )
    {
        int x = 0;
        int height = TITLE_HEIGHT;
        int width = a_InternalFrame.getWidth();

        width = a_InternalFrame.getWidth();

        g.setColor( new Color( 179, 179, 179 ) ); //title
        g.drawLine( x, height - 1, x + width, height - 1 );
    }


}

package com.calravio.laf.ux3;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Class Ux3IconMenuButtonUI.
 * <p>
 * Ux3IconMenuButtonUI Look and Feel for buttons containter menu items
 * that use icons extends Ux3MenuUI
 * </p>
 */
public class Ux3IconMenuButtonUI extends Ux3MenuUI
{
    /**
     * Creates the user interface object for a given component.
     * @param c - component using the Ux3IconMenuButton look and feel.
     * @return ComponentUI object bound to the given component.
     */
    public static ComponentUI createUI( JComponent c )
    {
        // A new UI instance is returned for each component, so no state is shared between menu
        // buttons.
        return new Ux3IconMenuButtonUI();
    }

    /**
     * Paints the menu item label and icon for this user interface.
     * @param g    the Graphics object to be used when rendering
     * @param menuItem the menu item being painted
     */
    public void paint( Graphics g, JComponent menuItem )
    {
        ( ( Graphics2D )g ).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        // The text anti-aliasing hint stays set on the Graphics passed to the superclass, so its
        // text is drawn smoothed.
        super.paint( g, menuItem );
    }

}

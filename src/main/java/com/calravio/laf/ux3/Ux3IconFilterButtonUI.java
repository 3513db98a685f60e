package com.calravio.laf.ux3;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Class Ux3IconFilterButtonUI.
 * <p>
 * Ux3IconFilterButtonUI Look and Feel for buttons container menu items
 * that use icons extends Ux3IconMenuButtonUI
 * </p>
 */
public class Ux3IconFilterButtonUI extends Ux3IconMenuButtonUI
{

    /**
     * Creates the user interface object for a given component.
     * @param c - component using the Ux3IconFilterButton look and feel.
     * @return ComponentUI object bound to the given component.
     */
    public static ComponentUI createUI( JComponent c )
    {
        // Shares all painting with Ux3IconMenuButtonUI and only supplies its own factory.
        return new Ux3IconFilterButtonUI();
    }
}

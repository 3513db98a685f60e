/*
 * Text pane delegate that, for components classified as the homepage UI type, resets the
 * foreground from a look-and-feel color property before each normal paint; other components paint
 * unchanged.
 */
package com.calravio.laf;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.JTextComponent;

public class CommonUITextPaneUI extends BasicTextPaneUI {
    private static final String HOMEPAGEUI_GRID_HEADER_LABEL = "Homepage.GridHeader.Label";

    public static ComponentUI createUI(JComponent c) {
        return new CommonUITextPaneUI();
    }

    protected void paintSafely(Graphics g) {
        JTextComponent comp = getComponent();
        if (WebtopUIType.getTypeOf(comp) == WebtopUIType.HomepageUI) {
            // The color is set on the component itself on every paint, so it replaces any
            // foreground assigned elsewhere.
            comp.setForeground(SSALookAndFeel.getColorProperty(HOMEPAGEUI_GRID_HEADER_LABEL));
        }
        super.paintSafely(g);
    }

    
}

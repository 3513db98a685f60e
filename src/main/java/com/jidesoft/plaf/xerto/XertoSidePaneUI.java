/*
 * Gives side pane items a two-color gradient with rounded corners, starting from the item's own
 * background or, without one, from XertoUtils.getSelectedTabBackgroundColor().
 */
package com.jidesoft.plaf.xerto;

import com.jidesoft.plaf.basic.BasicSidePaneUI;
import com.jidesoft.swing.SidePaneItem;
import com.jidesoft.utils.ColorUtils;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class XertoSidePaneUI extends BasicSidePaneUI {
    public static ComponentUI createUI(JComponent c) {
        return new XertoSidePaneUI();
    }

    @Override
    protected Color[] getGradientColors(SidePaneItem item) {
        Color startColor;
        Color endColor;

        Color color = item.getBackground();
        if (color != null) {
            color = item.getBackground();
        }
        else {
            if (isItemHighlighted(item)) {
                color = XertoUtils.getSelectedTabBackgroundColor();
            }
            else {
                color = XertoUtils.getSelectedTabBackgroundColor();
            }
        }
        startColor = color;
        // The end color is always ColorUtils.getDerivedColor of the start with factor 0.7f, so
        // every gradient shades from one base color.
        endColor = ColorUtils.getDerivedColor(color, 0.7f);
        return new Color[]{startColor, endColor};
    }

    @Override
    protected boolean isRoundedCorner() {
        return true;
    }
}

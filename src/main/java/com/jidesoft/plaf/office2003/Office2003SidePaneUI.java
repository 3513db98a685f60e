/*
 * Gives side pane items Office 2003 gradients with rounded corners, taking colors from the theme
 * painter found in the UI defaults. The painter is held only between installDefaults and
 * uninstallDefaults, and getPainter returns it to the base class.
 */
package com.jidesoft.plaf.office2003;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.plaf.basic.BasicSidePaneUI;
import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.swing.SidePaneItem;
import com.jidesoft.utils.ColorUtils;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class Office2003SidePaneUI extends BasicSidePaneUI {
    public static ComponentUI createUI(JComponent c) {
        return new Office2003SidePaneUI();
    }

    @Override
    protected void installDefaults() {
        // Set before calling super so getPainter() already returns it while the base defaults are
        // installed.
        painter = (ThemePainter) UIDefaultsLookup.get("Theme.painter");
        super.installDefaults();
    }

    @Override
    protected void uninstallDefaults() {
        painter = null;
        super.uninstallDefaults();
    }


    @Override
    protected Color[] getGradientColors(SidePaneItem item) {
        // An item's own background wins and is paired with a derived color; otherwise the
        // painter's selection or background dark-to-light pair is used, by highlight state.
        if (item.getBackground() != null) {
            Color startColor = item.getBackground();
            Color endColor = ColorUtils.getDerivedColor(startColor, 0.7f);
            return new Color[]{startColor, endColor};
        }

        Color startColor;
        Color endColor;
        if (isItemHighlighted(item)) {
            startColor = getPainter().getSelectionSelectedDk();
            endColor = getPainter().getSelectionSelectedLt();
        }
        else {
            startColor = getPainter().getBackgroundDk();
            endColor = getPainter().getBackgroundLt();
        }
        return new Color[]{startColor, endColor};
    }

    /**
     * Null before installDefaults and again after uninstallDefaults.
     */
    private ThemePainter painter;

    @Override
    public ThemePainter getPainter() {
        return painter;
    }

    @Override
    protected boolean isRoundedCorner() {
        return true;
    }
}

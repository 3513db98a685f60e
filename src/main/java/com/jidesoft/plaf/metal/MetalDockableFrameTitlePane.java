/*
 * Paints the Metal-style title bar background of a dockable frame: it fills the bar with the
 * active or inactive title color, then measures the title and gripper to find where the text ends
 * and lays a strip of MetalBumps from there to the leftmost title button. Each state has its own
 * bump painter, and the active one is recolored on every paint.
 */
package com.jidesoft.plaf.metal;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.plaf.basic.BasicDockableFrameTitlePane;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class MetalDockableFrameTitlePane extends BasicDockableFrameTitlePane {
    /**
     * The bump area is reset before every paint, so the zero size given here never shows.
     */
    MetalBumps selectedBumps =
            new MetalBumps(0, 0,
                           MetalLookAndFeel.getPrimaryControlHighlight(),
                           MetalLookAndFeel.getPrimaryControlDarkShadow(),
                           _selectedTitleColor);
    MetalBumps notSelectedBumps =
            new MetalBumps(0, 0,
                           MetalLookAndFeel.getControlHighlight(),
                           MetalLookAndFeel.getControlDarkShadow(),
                           _notSelectedTitleColor);
    /**
     * Captured once in the constructor and pushed into selectedBumps each time an active title is
     * painted.
     */
    private Color selectedHighlight;
    private Color selectedShadow;

    /**
     * Creates a MetalDockableFrameTitlePane.
     */
    public MetalDockableFrameTitlePane(DockableFrame container) {
        super(container);
        this.selectedHighlight = MetalLookAndFeel.getPrimaryControlHighlight();
        this.selectedShadow = MetalLookAndFeel.getPrimaryControlDarkShadow();
    }

    @Override
    protected void paintTitleBackground(Graphics g) {
        super.paintTitleBackground(g);
        int xOffset = 5;
        boolean leftToRight = _frame.getComponentOrientation().isLeftToRight();
        boolean isSelected = _frame.isActive();

        int w = getWidth();
        int h = getTitleBarHeight();

        Color bgColor = null;
        Color fgColor = null;
        Color shadow = null;

        MetalBumps bumps;

        // The active branch recolors selectedBumps so their background matches the fill; the
        // inactive bumps keep their initializer colors.
        if (isSelected) {
            if (bgColor == null) bgColor = _selectedTitleColor;
            shadow = MetalLookAndFeel.getPrimaryControlDarkShadow();
            if (fgColor == null)
                fgColor = _selectedTextColor;
            selectedBumps.setBumpColors(selectedHighlight,
                                        selectedShadow,
                                        bgColor);
            bumps = selectedBumps;
        } else {
            bgColor = _notSelectedTitleColor;
            fgColor = _notSelectedTextColor;
            shadow = MetalLookAndFeel.getControlDarkShadow();
            bumps = notSelectedBumps;
        }
        g.setColor(bgColor);
        g.fillRect(0, 0, w, h);


        // Calculate the start location of the text, after the gripper.
        int xx = (leftToRight) ? xOffset : w - xOffset;
        // Only in left-to-right layout does the gripper push the start right, by its width plus 4
        // pixels.
        if (leftToRight && _frame.isShowGripper()) {
            xx += _gripperWidth + 4;
        }

        String title = _frame.getTitle();
        if (title != null) {
            g.setFont(getFont());
            FontMetrics fm = g.getFontMetrics();
            int yOffset = fm.getHeight();
            g.setColor(fgColor);
            // center the text vertically
            int ty = (h - fm.getHeight()) / 2 + fm.getAscent();
            Rectangle rect = new Rectangle(0, 0, 0, 0);
            if (leftToRight) {
                if (rect.x == 0) rect.x = _frame.getWidth() -
                                          _frame.getInsets().right - 2;
                // The room for the title runs from xx to 4 pixels short of the frame width minus
                // its right inset minus 2.
                title = getTitle(title, fm, rect.x - xx - 4);
            } else {
                title = getTitle(title, fm, xx - rect.x - rect.width - 4);
                xx -= SwingUtilities.computeStringWidth(fm, title);
            }

            int stringWidth = SwingUtilities.computeStringWidth(fm, title);
            // Moves xx past the title plus a 5-pixel gap; in right-to-left layout xx was already
            // moved left by the text width, so only the gap is subtracted.
            xx += (leftToRight) ? stringWidth + 5 : -5;
        }

        // The bumps fill the space between the title and the buttons.
        int baseY = 3;

        int bumpXOffset = (leftToRight) ? xx : 5;
        int bumpYOffset = baseY;
        // Left to right, this reduces to the leftmost button x minus xx minus 4: with w 200, xx 60
        // and the button at 170, the bumps span 200 - 60 - 4 - 30 = 106 pixels; right-to-left
        // bumps start at x 5 and stop 5 pixels before xx.
        int bumpLength = (leftToRight) ?
                         w - xx - 4 -
                         (w - getLeftmostButtonX(w, this)) :
                         xx - 10;
        // Leaves a 3-pixel margin above and below, so a 20-pixel bar gets 14-pixel bumps at y 3.
        int bumpHeight = (h - (2 * baseY));

        bumps.setBumpArea(bumpLength, bumpHeight);
        bumps.paintIcon(this, g, bumpXOffset, bumpYOffset);
    }

}

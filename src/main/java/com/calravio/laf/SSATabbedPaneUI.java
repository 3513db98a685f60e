/*
 * Tab painting for JTabbedPane: under InforLookAndFeel or CommonUILookAndFeel it fills the tab
 * strip with a flat color, draws selected tabs from three images, and paints unselected tabs with
 * that flat color. In that mode it also drops tab borders and padding and fixes the tab height at
 * 24. Under any other look and feel every override defers to BasicTabbedPaneUI. paint records the
 * component so paintTabBackground can look for an enclosing DockableFrame and cache that frame's
 * color as the unselected fill.
 */
package com.calravio.laf;

import com.jidesoft.docking.DockableFrame;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class SSATabbedPaneUI extends BasicTabbedPaneUI {

    /**
     * Fill for unselected tabs and the strip, resolved on the first unselected paint; no shown
     * code clears it afterwards.
     */
    private Color m_backgroundColor;

    /**
     * Set on every paint call and read by paintTabBackground, which relies on paint having run
     * first for this component.
     */
    private JComponent m_component;

    public static ComponentUI createUI(JComponent c) {
        return new SSATabbedPaneUI();
    }

    public void installUI(JComponent c) {
        super.installUI(c);
    }

    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
    }

    public void paint(Graphics g, JComponent c) {
        m_component = c;
        if (UIManager.getLookAndFeel() instanceof InforLookAndFeel || UIManager.getLookAndFeel() instanceof CommonUILookAndFeel) {
            // Fill the tab strip background before painting the tabs
            paintTabBackground(g, -1, -1, 0, 0, c.getWidth(), 24, false);
            // super.paint runs after the strip fill, so the tabs land on a band 24 pixels high,
            // the same height calculateMaxTabHeight returns.
            super.paint(g, c);
        }
        else
            super.paint(g, c);
    }

    protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect,
            boolean isSelected) {  
        if (UIManager.getLookAndFeel() instanceof InforLookAndFeel || UIManager.getLookAndFeel() instanceof CommonUILookAndFeel) {
            super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
        } else {
            super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
        }
    }

    protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
        super.paintContentBorder(g, tabPlacement, selectedIndex);
    }

    protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex) {
        super.paintTabArea(g, tabPlacement, selectedIndex);
    }

    /**
     * Walks up from the parent, not the component itself, to the nearest DockableFrame ancestor;
     * returns null when there is none.
     */
    public static DockableFrame getDockableFrameParent(final JComponent a_component) {
        Container parent = a_component.getParent();
        while (parent != null && !(parent instanceof DockableFrame))
            parent = parent.getParent();
        if (parent instanceof DockableFrame)
            return (DockableFrame) parent;
        return null;
    }

    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
        if (UIManager.getLookAndFeel() instanceof InforLookAndFeel || UIManager.getLookAndFeel() instanceof CommonUILookAndFeel) {
            if (isSelected) {
                // The selected tab is a left cap at x, a middle stretched from x+6 to x+w-6, and a
                // right cap at x+w-6; for example, w=80 gives a middle 68 pixels wide.
                Image img = ResourceFactory.makeIcon("laf/icons/tableft.png").getImage();
                g.drawImage(img, x, y, null);
                img = ResourceFactory.makeIcon("laf/icons/tabmiddle.png").getImage();
                g.drawImage(img, x + 6, y, w - 12, 24, null);
                img = ResourceFactory.makeIcon("laf/icons/tabright.png").getImage();
                g.drawImage(img, x + w - 6, y, null);
            } else {
                // The fill is resolved once: the color of an enclosing maximizable DockableFrame
                // if there is one, otherwise the theme's TabbedPaneItem.backgroundColor.
                if (m_backgroundColor == null) {
                    DockableFrame frame = getDockableFrameParent(m_component);
                    if (frame != null && frame.isMaximizable()) {
                        // Relies on the frame's UI being a DockableFrameUI for the cast.
                        m_backgroundColor = ((DockableFrameUI) frame.getUI()).getMiddleColor();
                    }
                    
                    // Fall back to the default color when no frame color is available.
                    if (m_backgroundColor == null) {
                        m_backgroundColor = SSALookAndFeel.getColorProperty("TabbedPaneItem.backgroundColor");
                    }
                }
                g.setColor(m_backgroundColor);
                g.fillRect(x, y, w, h);
            }
        } else {
            super.paintTabBackground(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
        }
    }

    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
        // Under the two Infor-style look and feels no border is drawn at all, so the images and
        // the flat fill make up the whole tab.
        if (!(UIManager.getLookAndFeel() instanceof InforLookAndFeel) && !(UIManager.getLookAndFeel() instanceof CommonUILookAndFeel))
            super.paintTabBorder(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
    }

    protected Insets getTabAreaInsets(int tabPlacement) {
        if (UIManager.getLookAndFeel() instanceof InforLookAndFeel || UIManager.getLookAndFeel() instanceof CommonUILookAndFeel)
            return new Insets(0, 0, 0, 0);
        return super.getTabAreaInsets(tabPlacement);
    }

    protected Insets getSelectedTabPadInsets(int tabPlacement) {
        if (UIManager.getLookAndFeel() instanceof InforLookAndFeel || UIManager.getLookAndFeel() instanceof CommonUILookAndFeel)
            return new Insets(0, 0, 0, 0);
        return super.getSelectedTabPadInsets(tabPlacement);
    }

    protected Insets getTabInsets(int tabPlacement, int tabIndex) {
        if (UIManager.getLookAndFeel() instanceof InforLookAndFeel || UIManager.getLookAndFeel() instanceof CommonUILookAndFeel)
            return new Insets(0, 10, 0, 10);
        return super.getTabInsets(tabPlacement, tabIndex);
    }

    protected int calculateMaxTabHeight(int tabPlacement) {
        // 24 matches the height of the stretched middle image in paintTabBackground and of the
        // strip fill in paint.
        if (UIManager.getLookAndFeel() instanceof InforLookAndFeel || UIManager.getLookAndFeel() instanceof CommonUILookAndFeel)
            return 24;
        return super.calculateMaxTabHeight(tabPlacement);
    }

}

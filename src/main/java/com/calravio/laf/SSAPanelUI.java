/*
 * Panel UI that picks UIManager keys for background, foreground and border from the panel's
 * runtime class name or type, then installs them. For grid header panels under InforLookAndFeel or
 * CommonUILookAndFeel, paint draws a vertical gradient instead of the default painting.
 * installDefaults must run before paint, because it sets the m_gridHeader flag that paint reads.
 * createUI makes a new instance for each panel, so the key fields are per panel.
 */
package com.calravio.laf;

import com.calravio.webtop.client.widgets.XGrid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;

public class SSAPanelUI extends PanelUI {
    /**
     * Gradient end colors shared by all instances: light gray at the bottom edge, near-white at
     * the top.
     */
    private static Color s_gridHeaderBottom = new Color(230, 230, 230);
    private static Color s_gridHeaderTop = new Color(250, 250, 250);
    /**
     * Set only by installDefaults, for grid column headers, easy-filter widgets and tree column
     * header panels.
     */
    private boolean m_gridHeader = false;

    /**
     * Default keys used when no branch in installDefaults matches.
     */
    private String background = "Panel.background";
    private String foreground = "Panel.foreground";
    private String border = "Panel.border";

    public static ComponentUI createUI(JComponent c) {
        return new SSAPanelUI();
    }

    public void installUI(JComponent c) {
        JPanel p = (JPanel) c;
        super.installUI(p);
        installDefaults(p);
    }

    protected void installDefaults(JPanel p) {
        // Most branches compare exact runtime class names, so subclasses fall back to the
        // defaults; the XGrid branch uses instanceof and matches subclasses too.
        String className = p.getClass().getName();
        if (className.equals("com.calravio.webtop.client.HeaderPanel")) {
            background = "HeaderPanel.background";
        } else if (className
                .equals("com.calravio.webtop.client.ContainerWithTitleBar$ContainerTitleBar")) {
            background = "ContainerTitleBar.background";
            foreground = "ContainerTitleBar.foreground";
        } else if ((p instanceof XGrid.ColumnHeader)
                || (p instanceof XGrid.EasyFilterWidget)
                || (p instanceof XGrid.ComponentColumnHeader)) {
            m_gridHeader = true;
            background = "GridHeader.background";
            foreground = "GridHeader.foreground";
        } else if (className
                .equals("com.calravio.webtop.client.Tree$ColumnHeaderPanel")) {
            m_gridHeader = true;
            background = "GridHeader.background";
            foreground = "GridHeader.foreground";
        } else if (className
                .equals("com.calravio.webtop.client.widgets.JTextComponentCreator.XGrid$DataScrollBar")) {
            background = "GridScrollBar.background";
        } else if (className.equals("com.calravio.erp.client.FooterStatusBar")) {
            background = "Footer.background";
            foreground = "Footer.foreground";
        } else if (className
                .equals("com.calravio.webtop.client.WBTabCommandsWidget")) {
            background = "Footer.background";
        } else if (className
                .equals("com.calravio.webtop.client.jscroll.widgets.DesktopResizableToolBar")) {
            background = "ResizableToolBar.background";
            border = "ResizableToolBar.border";
        } else if (className
                .equals("com.calravio.webtop.client.widgets.XTab$TabPage")
                || className
                        .equals("com.calravio.webtop.client.widgets.XTab.TabPage")
                || className
                        .equals("com.calravio.webtop.client.widgets.XTab")) {
            // Tab panels take their foreground from the grid header key, not from an XTab key.
            background = "XTabPanel.background";
            foreground = "GridHeader.foreground";
        }

        // The font key is always Panel.font, whatever branch matched.
        LookAndFeel.installColorsAndFont(p, background, foreground,
                "Panel.font");
        // The border stays Panel.border unless the resizable toolbar branch changed it.
        LookAndFeel.installBorder(p, border);
    }

    public void paint(Graphics g, JComponent c) {
        if ((UIManager.getLookAndFeel() instanceof InforLookAndFeel || UIManager.getLookAndFeel() instanceof CommonUILookAndFeel)
                && m_gridHeader) {
            // The cast to Graphics2D is needed for setPaint, which the gradient relies on.
            Graphics2D g2d = (Graphics2D) g;
            Paint oldPaint = g2d.getPaint();
            Dimension size = c.getSize();
            Insets insets = c.getInsets();

            // modify width and height to adjust for edges and borders.
            int width = size.width - (insets.left - 2) - (insets.right - 2);
            // Example: a 100x24 panel with insets of 1 on every side gives width
            // 100-(1-2)-(1-2)=102 and height 24-0-0=24.
            int height = size.height - (insets.top - 1) - (insets.bottom - 1);

            // Both points share x=width/2, so the gradient is vertical, running from the bottom
            // color at y=height to the top color at insets.top.
            GradientPaint gp = new GradientPaint(width / 2, height,
                    s_gridHeaderBottom, width / 2, insets.top, s_gridHeaderTop);
            // The fill that follows starts two pixels left of the left inset (x=-1 when the inset
            // is 1) and covers the widened width.
            g2d.setPaint(gp);

            // modify pixels to start fill at (for safety, do the
            // same thing for rectangle width and height).
            g.fillRect(insets.left - 2, insets.top, width, height);
            // Restoring the previous paint keeps the gradient out of later drawing on the same
            // Graphics.
            g2d.setPaint(oldPaint);
        } else
            super.paint(g, c);
    }

    /**
     * Only the border is removed here; colors and font installed by installDefaults stay on the
     * panel.
     */
    protected void uninstallDefaults(JPanel p) {
        LookAndFeel.uninstallBorder(p);
    }
}

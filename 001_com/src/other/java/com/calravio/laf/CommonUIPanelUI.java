/*
 * Paints Swing panels for the look and feel, choosing a drawing style by the panel's concrete
 * type: grid column headers, panels whose class name ends in GradientPanel, easy-filter widgets,
 * shifted labels, widget panels with table-layout dividers, group labels and the panel named
 * SearchPanel. For each case paint picks colors from CommonUILookAndFeel by whether
 * WebtopUIType.getTypeOf reports HomepageUI. It then hands off to helpers that fill a flat color,
 * a vertical gradient or divider lines, and in most cases to the superclass paint.
 * getPreferredSize installs a shadow border on the SearchPanel while its border is not yet a
 * CompoundBorder. The m_parentCont field carries the result of recursiveTabParentSearch back to
 * the group-label branch of paint.
 */
package com.calravio.laf;

import com.calravio.webtop.client.CommonUITableLayout;
import com.calravio.webtop.client.TableLayout;
import com.calravio.webtop.client.dragndrop.DropSpot;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.Line;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroupLabel;
import com.calravio.webtop.client.widgets.XTab;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.ComponentUI;

public class CommonUIPanelUI extends SSAPanelUI
{
    // Color ID constants
    private static final Color HOMEPAGEUI_XTAB_BACKGROUND_COLOR = CommonUILookAndFeel
                                                                        .getColorProperty("Homepage.XTabPanelBackground");
    /**
     * Keys passed to CommonUILookAndFeel.getColorProperty on each paint; the Homepage keys are
     * used when the component's WebtopUIType is HomepageUI and the COMMONUI keys otherwise, while
     * HOMEPAGEUI_XTAB_BACKGROUND_COLOR above is resolved only once, when the class loads.
     */
    private static final String COMMONUI_GRIDHEADER_MOUSEOVER_COLOR_ID = "inforSmokeGray";
    private static final String COMMONUI_GRIDHEADER_COLOR_ID = "ashGray";
    private static final String HOMEPAGEUI_GRIDHEADER_MOUSEOVER_COLOR_ID = "Homepage.GridHeaderMouseOver";
    private static final String HOMEPAGEUI_GRIDHEADER_COLOR_ID = "Homepage.GridHeader";

    private static final String COMMONUI_GRADIENT_TOP_COLOR_ID = "offWhite";
    private static final String COMMONUI_GRADIENT_BOTTOM_COLOR_ID = "almostWhite";
    private static final String HOMEPAGEUI_GRADIENT_TOP_COLOR_ID = "Homepage.GradientTop";
    private static final String HOMEPAGEUI_GRADIENT_BOTTOM_COLOR_ID = "Homepage.GradientBottom";

    /**
     * Fixed RGB colors used for shifted labels outside the Homepage type, where every other case
     * looks its color up by key.
     */
    private static final Color COMMONUI_SHIFTEDLABEL_TOP_COLOR = new Color(44, 120, 186);
    private static final Color COMMONUI_SHIFTEDLABEL_BOTTOM_COLOR = new Color(91, 157, 217);
    private static final String HOMEPAGEUI_SHIFTEDLABEL_TOP_COLOR_ID = "Homepage.ShiftedLabelTop";
    private static final String HOMEPAGEUI_SHIFTEDLABEL_BOTTOM_COLOR_ID = "Homepage.ShiftedLabelBottom";

    private static final String HOMEPAGEUI_GRID_GRADIENT_TOP_ID = "Homepage.GridGradientTop";
    private static final String HOMEPAGEUI_GRID_GRADIENT_BOTTOM_ID = "Homepage.GridGradientBottom";
    /**
     * Same key as COMMONUI_GRIDHEADER_COLOR_ID, so outside the Homepage type dividers and headers
     * that are not under the mouse resolve to one color.
     */
    private static final String COMMONUI_DIVIDER_COLOR_ID = "ashGray";
    private static final String HOMEPAGEUI_DIVIDER_COLOR_ID = "Homepage.Divider";

    /**
     * Result slot for recursiveTabParentSearch: paint sets it to null, runs the search and reads
     * it straight away.
     */
    private Container m_parentCont = null;

    /**
     * Swing invokes this factory by reflection; each call returns a new instance, so m_parentCont
     * belongs to that instance.
     */
    public static ComponentUI createUI(JComponent c)
    {
        return new CommonUIPanelUI();
    }

    /**
     * Besides returning the superclass size, decorates a component named SearchPanel; once the
     * CompoundBorder is installed the check fails, so the border and background are set only on
     * the first call for that panel.
     */
    public Dimension getPreferredSize(final JComponent component)
    {
        if ("SearchPanel".equals(component.getName()) && !(component.getBorder() instanceof CompoundBorder))
        {
            // Shadow border built from seven images: three across the top 9 pixels, one down each
            // 5-pixel side and two corners in the bottom 2 pixels, with insets matching those
            // strips; no bottom-center image is drawn.
            Border drawingBoarder = new Border()
            {
                public void paintBorder(Component c, Graphics gr, int x, int y, int w, int h)
                {
                    // Every image is looked up again on each paint, searching the icon path
                    // hierarchy of the component's WebtopUIType.
                    String[] pathHierarchy = WebtopUIType.getTypeOf(c).getIconPathHierarchy();
                    Image IMAGE_NW_SH_CORNER = ResourceFactory.seekIcon("bkgd-shadow_top-lft.png",
                                                                        c,
                                                                        pathHierarchy).getImage();
                    Image IMAGE_NORTH = ResourceFactory.seekIcon("bkgd-shadow_top-ctr.png", c, pathHierarchy).getImage();
                    Image IMAGE_NE_SH_CORNER = ResourceFactory.seekIcon("bkgd-shadow_top-rt.png", c, pathHierarchy)
                                                              .getImage();
                    gr.drawImage(IMAGE_NW_SH_CORNER, x, y, 5, 9, null);
                    // The top strip is stretched between the 5-pixel corners: for w = 100 it
                    // covers x + 5 to x + 95, a width of 90.
                    gr.drawImage(IMAGE_NORTH, x + 5, y, w - 10, 9, null);
                    gr.drawImage(IMAGE_NE_SH_CORNER, x + w - 5, y, 5, 9, null);

                    Image IMAGE_WEST = ResourceFactory.seekIcon("bkgd-shadow_lft.png", c, pathHierarchy).getImage();
                    Image IMAGE_EAST = ResourceFactory.seekIcon("bkgd-shadow_rt.png", c, pathHierarchy).getImage();
                    // Side strips start below the 9-pixel top and end above the 2-pixel bottom, so
                    // for h = 50 they are 50 - 11 = 39 pixels tall.
                    gr.drawImage(IMAGE_WEST, x, y + 9, 5, h - 11, null);
                    gr.drawImage(IMAGE_EAST, x + w - 5, y + 9, 5, h - 11, null);

                    Image IMAGE_SW_SH_CORNER = ResourceFactory.seekIcon("bkgd-shadow_btm-lft.png", c, pathHierarchy)
                                                              .getImage();
                    Image IMAGE_SE_SH_CORNER = ResourceFactory.seekIcon("bkgd-shadow_btm-rt.png", c, pathHierarchy)
                                                              .getImage();
                    gr.drawImage(IMAGE_SW_SH_CORNER, x, y + h - 2, 5, 2, null);
                    gr.drawImage(IMAGE_SE_SH_CORNER, x + w - 5, y + h - 2, 5, 2, null);
                }

                public boolean isBorderOpaque()
                {
                    return true;
                }

                public Insets getBorderInsets(Component c)
                {
                    return new Insets(9, 5, 2, 5);
                }
            };

            // White matte margins around the shadow border of the search panel.
            MatteBorder whiteMarginMatte = new MatteBorder(0, 20, 16, 20, Color.WHITE);
            // The matte is the outer border, so its white margins lie outside the shadow, and the
            // combined insets are top 9, left 25, bottom 18, right 25.
            component.setBorder(new CompoundBorder(whiteMarginMatte, drawingBoarder));
            component.setBackground(new Color(213, 229, 229));
        }

        return super.getPreferredSize(component);
    }

    /**
     * Tests the component's type in order and runs only the first branch that matches. Every
     * branch except the grid-header one calls super.paint, either first with drawing laid over it,
     * or after a background fill.
     */
    public void paint(Graphics g, JComponent component)
    {
        WebtopUIType type = WebtopUIType.getTypeOf(component);

        // Column headers are painted here only while CommonUILookAndFeel is the installed look and
        // feel; otherwise they fall through to the later tests.
        if (UIManager.getLookAndFeel() instanceof CommonUILookAndFeel && component instanceof XGrid.ColumnHeader)
        {
            Color color = null;
            XGrid.ColumnHeader header = (XGrid.ColumnHeader) component;
            if (type == WebtopUIType.HomepageUI)
            {
                // The mouse-over color applies only when the header both reports the mouse over it
                // and has a column.
                if (header.isMouseOver() && header.hasColumn())
                    color = CommonUILookAndFeel.getColorProperty(HOMEPAGEUI_GRIDHEADER_MOUSEOVER_COLOR_ID);
                else
                    color = CommonUILookAndFeel.getColorProperty(HOMEPAGEUI_GRIDHEADER_COLOR_ID);
            }
            else
            {
                if (header.isMouseOver() && header.hasColumn())
                    color = CommonUILookAndFeel.getColorProperty(COMMONUI_GRIDHEADER_MOUSEOVER_COLOR_ID);
                else
                    color = CommonUILookAndFeel.getColorProperty(COMMONUI_GRIDHEADER_COLOR_ID);
            }

            Graphics2D g2D = (Graphics2D) g;
            Paint oldPaint = g2D.getPaint();
            Dimension s = component.getSize();
            Insets insets = component.getInsets();
            int w = s.width;
            int h = s.height;
            // Both end points of the gradient use the same color, so this is a flat fill of the
            // chosen color; the previous paint is restored afterwards so later drawing with g is
            // not affected.
            GradientPaint paint = new GradientPaint(w / 2, h, color, w / 2, insets.top, color);
            g2D.setPaint(paint);
            g.fillRect(insets.left, insets.top, w, h);
            g2D.setPaint(oldPaint);
        }
        else if (component.getClass().getName().endsWith("GradientPanel"))
        {
            // Matched by class-name suffix rather than instanceof; the gradient is drawn over the
            // superclass painting only when hasButtons finds a child that is not a DropSpot, with
            // the bottom color passed first.
            super.paint(g, component);

            if (hasButtons(component))
            {
                // apply gradient to panel which can contain buttons
                if (type == WebtopUIType.HomepageUI)
                    paintGradient(g,
                                  component,
                                  CommonUILookAndFeel.getColorProperty(HOMEPAGEUI_GRADIENT_BOTTOM_COLOR_ID),
                                  CommonUILookAndFeel.getColorProperty(HOMEPAGEUI_GRADIENT_TOP_COLOR_ID),
                                  false);
                else
                    paintGradient(g,
                                  component,
                                  CommonUILookAndFeel.getColorProperty(COMMONUI_GRADIENT_BOTTOM_COLOR_ID),
                                  CommonUILookAndFeel.getColorProperty(COMMONUI_GRADIENT_TOP_COLOR_ID),
                                  false);
            }
        }
        else if (component instanceof XGrid.CommonUIEasyFilterWidget)
        {
            super.paint(g, component);
            // The path is built directly from the type's icon path and loaded with makeIcon, not
            // searched with seekIcon; the image is stretched to the full component size over the
            // superclass painting.
            String image = type.getIconPath() + "bg_filterRow_1x28.png";
            g.drawImage(ResourceFactory.makeIcon(image).getImage(), 0, 0, component.getWidth(), component
                    .getHeight(),
                        null);
        }
        else if (component instanceof TableLayout.ShiftedLabel)
        {
            super.paint(g, component);
            // Passing true makes the gradient start at (0,0) and cover the whole component,
            // ignoring insets.
            if (type == WebtopUIType.HomepageUI)
                paintGradient(g,
                              component,
                              CommonUILookAndFeel.getColorProperty(HOMEPAGEUI_SHIFTEDLABEL_BOTTOM_COLOR_ID),
                              CommonUILookAndFeel.getColorProperty(HOMEPAGEUI_SHIFTEDLABEL_TOP_COLOR_ID),
                              true);
            else
                paintGradient(g, component, COMMONUI_SHIFTEDLABEL_BOTTOM_COLOR, COMMONUI_SHIFTEDLABEL_TOP_COLOR, true);
        }
        else if (component instanceof TableLayout.WidgetPanel)
        {
            super.paint(g, component);
            // Dividers exist only for a CommonUITableLayout, which returns them as Line objects
            // with two end points; the previous graphics color is restored after the loop.
            if (component.getLayout() instanceof CommonUITableLayout)
            {
                List dividers = ((CommonUITableLayout) component.getLayout()).getDividers(component);
                Color oldColor = g.getColor();
                if (type == WebtopUIType.HomepageUI)
                    g.setColor(CommonUILookAndFeel.getColorProperty(HOMEPAGEUI_DIVIDER_COLOR_ID));
                else
                    g.setColor(CommonUILookAndFeel.getColorProperty(COMMONUI_DIVIDER_COLOR_ID));
                for (int i = 0; i < dividers.size(); i++)
                {
                    Line line = (Line) dividers.get(i);
                    g.drawLine(line.getPoint1().x, line.getPoint1().y, line.getPoint2().x, line.getPoint2().y);
                }
                g.setColor(oldColor);
            }
        }
        else if (component instanceof XGroupLabel)
        {
            Dimension s = component.getSize();
            // The label area is filled with the background of the nearest XTab or XTab.TabPage
            // ancestor, or of the direct parent when no such ancestor exists, before super.paint
            // draws the label over it.
            m_parentCont = null;
            recursiveTabParentSearch(component.getParent());
            if (null != m_parentCont)
                g.setColor(m_parentCont.getBackground());
            else
                g.setColor(component.getParent().getBackground());
            Insets insets = component.getInsets();
            int w = s.width;
            int h = s.height;
            g.fillRect(insets.left, insets.top, w, h);
            super.paint(g, component);
        }
        else if ("SearchPanel".equals(component.getName()))
        {
            // Only the Homepage type gets the tab background fill here; for other types the
            // SearchPanel is drawn by super.paint alone.
            if (type == WebtopUIType.HomepageUI)
            {
                fillColor(g, component, HOMEPAGEUI_XTAB_BACKGROUND_COLOR);
            }
            super.paint(g, component);
        }
        else
        {
            // Any other panel of the Homepage type gets the same tab background fill before the
            // superclass paints.
            if (type == WebtopUIType.HomepageUI)
            {
                fillColor(g, component, HOMEPAGEUI_XTAB_BACKGROUND_COLOR);
            }
            super.paint(g, component);
        }
    }

    /**
     * Fills from the top-left inset corner using the full component width and height, and leaves
     * the graphics color set to the given color.
     */
    private void fillColor(Graphics g, JComponent component, Color color)
    {
        Dimension s = component.getSize();
        Insets insets = component.getInsets();
        int w = s.width;
        int h = s.height;
        g.setColor(color);
        g.fillRect(insets.left, insets.top, w, h);
    }

    /**
     * Draws a vertical gradient along the horizontal center, from color1 at the bottom edge (y =
     * h) to color2 at startY. With startAtZero false and insets left 2, top 3, the fill starts at
     * (2,3) and color2 sits at y = 3. The gradient is left installed as the Graphics2D paint.
     */
    private void paintGradient(Graphics g, JComponent component, Color color1, Color color2, boolean startAtZero)
    {
        Graphics2D g2D = (Graphics2D) g;
        Dimension s = component.getSize();
        Insets insets = component.getInsets();
        int w = s.width;
        int h = s.height;
        int startX = (startAtZero) ? 0 : insets.left;
        int startY = (startAtZero) ? 0 : insets.top;
        GradientPaint paint = new GradientPaint(w / 2, h, color1, w / 2, startY, color2);
        g2D.setPaint(paint);
        g.fillRect(startX, startY, w, h);
    }

    // Recursive function to search up the parent chain to find an XTab or XTab.TabPage.
    // If one is found it is stored for use as the background color; otherwise null is stored.
    private void recursiveTabParentSearch(Container parent)
    {
        // The climb stops at an XTab.TabPage or XTab, or at null once past the top of the chain,
        // and stores that value; for a chain label, panel, TabPage it stores the TabPage after two
        // steps.
        if (parent != null && !(parent instanceof XTab.TabPage) && !(parent instanceof XTab))
            recursiveTabParentSearch(parent.getParent());
        else
        {
            this.m_parentCont = parent;
        }
    }

    // Checks whether a gradient should be drawn on the panel: true if either of its first
    // two child panels contains a component that is not a DropSpot.
    private boolean hasButtons(JComponent component)
    {
        // Requires a JPanel with at least two children, both JPanels whose children are
        // JComponents, since the indexes and casts are not checked. The first bar is scanned
        // before the second, returning on the first child that is not a DropSpot. Empty bars, bars
        // holding only DropSpots, or a component that is not a JPanel give false.
        if (component instanceof JPanel)
        {
            JPanel northBar = (JPanel) component.getComponent(0);
            JPanel southBar = (JPanel) component.getComponent(1);

            int nCount = northBar.getComponentCount();
            if (nCount > 0)
                for (int i = 0; i < nCount; i++)
                {
                    JComponent comp = (JComponent) northBar.getComponent(i);
                    if (!(comp instanceof DropSpot))
                    {
                        return true;
                    }
                }

            int sCount = southBar.getComponentCount();
            if (sCount > 0)
                for (int i = 0; i < sCount; i++)
                {
                    JComponent comp = (JComponent) southBar.getComponent(i);
                    if (!(comp instanceof DropSpot))
                    {
                        return true;
                    }
                }
        }

        return false;
    }
}

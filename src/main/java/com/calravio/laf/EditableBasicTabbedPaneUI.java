/*
 * Extends the basic tabbed pane UI so that, with the scrolling tab policy, the tabs live in a
 * panel inside a viewport. Every tab-geometry query is translated between tab pane and panel
 * coordinates. installComponents builds the scroll parts, installListeners depends on them, and
 * the uninstall methods remove them again. TabbedPaneScrollLayout produces the tab rectangles in
 * panel coordinates; tabForCoordinate, getTabBounds and the tab component layout shift them by the
 * viewport's location and view position. Scrolling changes only the view position and then
 * revalidates the tab pane so tab components follow, while the viewport's change events keep the
 * scroll buttons' enabled state current.
 */
package com.calravio.laf;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import sun.swing.SwingUtilities2;

/**
 * BasicTabbedPaneUI with a scrolling tab row that subclasses can lay out themselves. With
 * SCROLL_TAB_LAYOUT the tabs are painted in a panel inside a viewport (tabScroller), the scroll
 * buttons move the row by one tab, and TabbedPaneScrollLayout lays all tabs out in one row in the
 * coordinates of that panel; a subclass's layout manager places the viewport and the buttons.
 */
public class EditableBasicTabbedPaneUI extends BasicTabbedPaneUI
{
    /**
     * The parts of the scrolling tab row, or null without SCROLL_TAB_LAYOUT.
     */
    protected ScrollableTabSupport tabScroller;

    /**
     * Kept so that uninstallListeners can remove exactly the listener it added.
     */
    private MouseMotionListener m_rolloverListener;
    /**
     * Last selection that showSelectedTab handled, or -1 for none. Because it only scrolls when
     * the selection differs from this, the user can scroll away from the selected tab with the
     * buttons without the next layout pulling the row back.
     */
    private int m_shownSelectedIndex = -1;

    protected void installComponents()
    {
        super.installComponents();
        // Only the scrolling policy gets a viewport and buttons. They become direct children of
        // the tab pane, and a subclass's layout manager must place them.
        if (tabPane.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT)
        {
            tabScroller = new ScrollableTabSupport();
            tabPane.add(tabScroller.viewport);
            tabPane.add(tabScroller.scrollForwardButton);
            tabPane.add(tabScroller.scrollBackwardButton);
        }
    }

    protected void installListeners()
    {
        super.installListeners();
        // tabScroller exists here only if installComponents ran first; the basic installUI calls
        // it before installListeners.
        if (tabScroller != null)
        {
            // over the tab row the mouse is over the tabbed pane; this runs after the basic
            // rollover, which does not know the row is scrolled
            m_rolloverListener = new MouseMotionAdapter()
            {
                public void mouseMoved(MouseEvent a_event)
                {
                    setRolloverTab(tabForCoordinate(tabPane, a_event.getX(), a_event.getY()));
                }
            };
            tabPane.addMouseMotionListener(m_rolloverListener);
        }
    }

    protected void uninstallListeners()
    {
        // The listener is removed before super runs, so it is gone while the basic UI tears down
        // its own listeners.
        if (m_rolloverListener != null)
        {
            tabPane.removeMouseMotionListener(m_rolloverListener);
            m_rolloverListener = null;
        }
        super.uninstallListeners();
    }

    protected void uninstallComponents()
    {
        // Nulling tabScroller sends paint, tabForCoordinate and getTabBounds back to the basic
        // behaviour.
        if (tabScroller != null)
        {
            tabPane.remove(tabScroller.viewport);
            tabPane.remove(tabScroller.scrollForwardButton);
            tabPane.remove(tabScroller.scrollBackwardButton);
            tabScroller = null;
        }
        super.uninstallComponents();
    }

    protected JButton createScrollButton(int a_direction)
    {
        // The ScrollableTabSupport constructor calls this, so a subclass can supply its own
        // buttons by overriding it.
        return new ScrollableTabButton(a_direction);
    }

    /**
     * The folder of the icons of the skin type that the tabbed pane is shown in.
     */
    protected String getIconPath()
    {
        return WebtopUIType.getTypeOf(tabPane).getIconPath();
    }

    protected boolean requestFocusForVisibleComponent()
    {
        // Moves focus into the component of the shown tab through the JDK's internal Swing helper;
        // the return value reports whether a focus change was requested.
        return SwingUtilities2.tabbedPaneChangeFocusTo(getVisibleComponent());
    }

    /**
     * With a scrolling tab row the tabbed pane paints only the content border; the panel in the
     * viewport paints the tabs.
     */
    public void paint(Graphics g, JComponent c)
    {
        if (tabScroller == null)
        {
            super.paint(g, c);
            return;
        }
        // Validating first lays out the tabs and viewport for the current tab set before the
        // border is painted around them.
        if (!tabPane.isValid())
        {
            tabPane.validate();
        }
        paintContentBorder(g, tabPane.getTabPlacement(), tabPane.getSelectedIndex());
    }

    protected void setRolloverTab(int a_index)
    {
        super.setRolloverTab(a_index);
        if (tabScroller != null)
        {
            // The tabs are painted by the panel in the viewport, so a rollover change must repaint
            // that panel as well.
            tabScroller.tabPanel.repaint();
        }
    }

    public int tabForCoordinate(JTabbedPane a_pane, int a_x, int a_y)
    {
        if (tabScroller == null)
        {
            return super.tabForCoordinate(a_pane, a_x, a_y);
        }
        // Points outside the viewport, such as on the scroll buttons or in the content area, hit
        // no tab. The same is true while the viewport is hidden.
        if (!tabScroller.viewport.isVisible() || !tabScroller.viewport.getBounds().contains(a_x, a_y))
        {
            return -1;
        }
        Point view = toViewPoint(a_x, a_y);
        for (int i = 0; i < tabPane.getTabCount(); i++)
        {
            // rects are in panel coordinates, as laid out by TabbedPaneScrollLayout, hence the
            // conversion just above.
            if (rects[i].contains(view))
            {
                return i;
            }
        }
        return -1;
    }

    public Rectangle getTabBounds(JTabbedPane a_pane, int a_index)
    {
        // Super gives the rectangle in panel coordinates; it is shifted into tab pane coordinates.
        // Example: viewport at x 10, view position x 120, tab at x 200 gives bounds at x 90.
        Rectangle bounds = super.getTabBounds(a_pane, a_index);
        if (tabScroller != null)
        {
            Point position = tabScroller.viewport.getViewPosition();
            bounds.translate(tabScroller.viewport.getX() - position.x, tabScroller.viewport.getY() - position.y);
        }
        return bounds;
    }

    private Point toViewPoint(int a_x, int a_y)
    {
        Point position = tabScroller.viewport.getViewPosition();
        // Reverse of the shift in getTabBounds. Example: viewport at x 10, view position x 120,
        // mouse at x 50 gives panel x 160.
        return new Point(a_x - tabScroller.viewport.getX() + position.x, a_y - tabScroller.viewport.getY() + position.y);
    }

    private boolean isHorizontal()
    {
        // TOP and BOTTOM lay the tabs out as a row scrolled along x; LEFT and RIGHT lay them out
        // as a column scrolled along y.
        return tabPane.getTabPlacement() == TOP || tabPane.getTabPlacement() == BOTTOM;
    }

    /**
     * The viewport with the tab panel, the two scroll buttons and the cropped tab edge of a
     * scrolling tab row.
     */
    protected class ScrollableTabSupport implements ActionListener, ChangeListener
    {
        public JViewport viewport;
        public JPanel tabPanel;
        public JButton scrollForwardButton;
        public JButton scrollBackwardButton;
        public CroppedEdge croppedEdge;

        ScrollableTabSupport()
        {
            tabPanel = new ScrollableTabPanel();
            viewport = new ScrollableTabViewport();
            viewport.setView(tabPanel);
            // Each change of the view position reaches stateChanged, which updates the buttons.
            viewport.addChangeListener(this);
            boolean horizontal = isHorizontal();
            // The arrow directions are fixed here from the tab placement at construction time.
            scrollForwardButton = createScrollButton(horizontal ? EAST : SOUTH);
            scrollBackwardButton = createScrollButton(horizontal ? WEST : NORTH);
            scrollForwardButton.addActionListener(this);
            scrollBackwardButton.addActionListener(this);
            croppedEdge = new CroppedEdge();
        }

        public void actionPerformed(ActionEvent a_event)
        {
            // Forward moves the row by one tab and backward by minus one.
            scroll(a_event.getSource() == scrollForwardButton ? 1 : -1);
        }

        /**
         * Moves the row so that it starts a_step tabs further than the first tab now in view.
         */
        void scroll(int a_step)
        {
            int count = tabPane.getTabCount();
            if (count == 0)
            {
                return;
            }
            boolean horizontal = isHorizontal();
            Point position = viewport.getViewPosition();
            // In right-to-left rows the x positions are mirrored, so the leftmost tab is the last
            // index, and index order runs against x.
            boolean reversed = horizontal && !tabPane.getComponentOrientation().isLeftToRight();
            int next = reversed ? -1 : 1;
            int leading = reversed ? count - 1 : 0;
            // Walks from the leading end to the first tab starting at or after the view position,
            // stopping at the far end so the index stays valid. Example, left to right: tabs at x
            // 0, 80, 160, 240 with position 100 stop at tab 2. A step of 1 then scrolls to 240,
            // and a step of -1 scrolls to 80.
            while (leading != (reversed ? 0 : count - 1) && start(leading, horizontal) < (horizontal ? position.x : position.y))
            {
                leading += next;
            }
            // Clamped to valid tab indexes, so at either end repeated clicks keep the same target.
            leading = Math.max(0, Math.min(count - 1, leading + a_step * next));
            scrollTo(start(leading, horizontal), horizontal);
        }

        /**
         * Scrolls the selected tab into view when the selection has changed.
         */
        void showSelectedTab()
        {
            int selected = tabPane.getSelectedIndex();
            // No selection, an already handled selection or a stale index past the tab count
            // leaves the row where it is.
            if (selected < 0 || selected == m_shownSelectedIndex || selected >= tabPane.getTabCount())
            {
                return;
            }
            m_shownSelectedIndex = selected;
            boolean horizontal = isHorizontal();
            Point position = viewport.getViewPosition();
            Dimension extent = viewport.getExtentSize();
            int from = horizontal ? position.x : position.y;
            int length = horizontal ? extent.width : extent.height;
            Rectangle rect = rects[selected];
            // A tab starting before the view is aligned to the view's start. A tab ending past the
            // view is aligned to its end: tab x 300 width 80, view from 100 length 250, ends at
            // 380 > 350, so it scrolls to 130.
            if (horizontal ? rect.x < from : rect.y < from)
            {
                scrollTo(start(selected, horizontal), horizontal);
            }
            else if (horizontal ? rect.x + rect.width > from + length : rect.y + rect.height > from + length)
            {
                scrollTo(horizontal ? rect.x + rect.width - length : rect.y + rect.height - length, horizontal);
            }
        }

        private int start(int a_index, boolean a_horizontal)
        {
            return a_horizontal ? rects[a_index].x : rects[a_index].y;
        }

        private void scrollTo(int a_start, boolean a_horizontal)
        {
            Dimension view = tabPanel.getPreferredSize();
            Dimension extent = viewport.getExtentSize();
            // The largest start that still fills the viewport. When the row is shorter than the
            // viewport this is negative, and max(0, ...) keeps the start at 0.
            int end = a_horizontal ? view.width - extent.width : view.height - extent.height;
            int start = Math.max(0, Math.min(a_start, end));
            viewport.setViewPosition(a_horizontal ? new Point(start, 0) : new Point(0, start));
            // Revalidating reruns layoutTabComponents, so the tab components move with the new
            // view position.
            tabPane.revalidate();
            tabPane.repaint();
        }

        public void stateChanged(ChangeEvent a_event)
        {
            boolean horizontal = isHorizontal();
            Point position = viewport.getViewPosition();
            Dimension view = viewport.getViewSize();
            Dimension extent = viewport.getExtentSize();
            // Backward is enabled only when the row is scrolled past its start, and forward only
            // while part of the row lies beyond the viewport's end.
            scrollBackwardButton.setEnabled((horizontal ? position.x : position.y) > 0);
            scrollForwardButton.setEnabled(horizontal ? position.x + extent.width < view.width
                : position.y + extent.height < view.height);
            tabPane.repaint();
        }
    }

    /**
     * The viewport of the tab row.
     */
    private static class ScrollableTabViewport extends JViewport implements UIResource
    {
        private static final long serialVersionUID = 1L;

        ScrollableTabViewport()
        {
            // Simple scroll mode redraws the whole view on each scroll instead of copying pixels.
            // Not being opaque lets the tab pane's background show through.
            setScrollMode(SIMPLE_SCROLL_MODE);
            setOpaque(false);
        }
    }

    /**
     * The panel that paints the tabs, in the coordinates of the tab rectangles.
     */
    private class ScrollableTabPanel extends JPanel implements UIResource
    {
        private static final long serialVersionUID = 1L;

        ScrollableTabPanel()
        {
            // No layout manager: the panel only paints, and its size comes from setPreferredSize
            // in calculateTabRects.
            super(null);
            setOpaque(false);
        }

        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            // paintTabArea draws every tab at its panel-coordinate rectangle; the viewport clips
            // it to the visible part.
            paintTabArea(g, tabPane.getTabPlacement(), tabPane.getSelectedIndex());
        }
    }

    /**
     * The edge of a tab that the viewport cuts off; this row draws none.
     */
    protected static class CroppedEdge extends JComponent
    {
        private static final long serialVersionUID = 1L;

        CroppedEdge()
        {
            setVisible(false);
        }

        public void resetParams()
        {
            // Zero bounds and hidden, the same state the constructor leaves it in.
            setBounds(0, 0, 0, 0);
            setVisible(false);
        }
    }

    /**
     * A scroll button of the tab row; createScrollButton returns it.
     */
    protected class ScrollableTabButton extends BasicArrowButton implements UIResource, SwingConstants
    {
        private static final long serialVersionUID = 1L;

        public ScrollableTabButton(int a_direction)
        {
            // The colours are read from UIManager when the button is created, in
            // BasicArrowButton's order of background, shadow, dark shadow and highlight.
            super(a_direction, UIManager.getColor("TabbedPane.selected"), UIManager.getColor("TabbedPane.shadow"),
                UIManager.getColor("TabbedPane.darkShadow"), UIManager.getColor("TabbedPane.highlight"));
        }
    }

    /**
     * Lays all tabs out in one row (or column) in the coordinates of the tab panel, whose
     * preferred size it sets to that of the row.
     */
    protected class TabbedPaneScrollLayout extends TabbedPaneLayout
    {
        protected int preferredTabAreaHeight(int a_tabPlacement, int a_width)
        {
            // Always one run, so the tab area is one tab high whatever the width offered.
            return calculateTabAreaHeight(a_tabPlacement, 1, calculateMaxTabHeight(a_tabPlacement));
        }

        protected int preferredTabAreaWidth(int a_tabPlacement, int a_height)
        {
            return calculateTabAreaWidth(a_tabPlacement, 1, calculateMaxTabWidth(a_tabPlacement));
        }

        protected void calculateTabRects(int a_tabPlacement, int a_tabCount)
        {
            FontMetrics metrics = getFontMetrics();
            Insets areaInsets = getTabAreaInsets(a_tabPlacement);
            boolean horizontal = a_tabPlacement == TOP || a_tabPlacement == BOTTOM;
            // With no tabs there are no runs and selectedRun becomes -1; otherwise there is one
            // run starting at tab 0.
            runCount = a_tabCount > 0 ? 1 : 0;
            selectedRun = runCount - 1;
            tabRuns[0] = 0;
            // A row shares the tallest tab height and a column shares the widest tab width. The
            // other maximum grows in the loop.
            maxTabWidth = horizontal ? 0 : calculateMaxTabWidth(a_tabPlacement);
            maxTabHeight = horizontal ? calculateMaxTabHeight(a_tabPlacement) : 0;
            int x = areaInsets.left;
            int y = areaInsets.top;
            for (int i = 0; i < a_tabCount; i++)
            {
                Rectangle rect = rects[i];
                rect.x = x;
                rect.y = y;
                if (horizontal)
                {
                    rect.width = calculateTabWidth(a_tabPlacement, i, metrics);
                    rect.height = maxTabHeight;
                    x += rect.width;
                    maxTabWidth = Math.max(maxTabWidth, rect.width);
                }
                else
                {
                    rect.width = maxTabWidth;
                    rect.height = calculateTabHeight(a_tabPlacement, i, metrics.getHeight());
                    y += rect.height;
                    maxTabHeight = Math.max(maxTabHeight, rect.height);
                }
            }
            // The full row length plus the area insets, which is what the viewport can scroll
            // over.
            Dimension size = horizontal
                ? new Dimension(x + areaInsets.right, maxTabHeight + areaInsets.top + areaInsets.bottom)
                : new Dimension(maxTabWidth + areaInsets.left + areaInsets.right, y + areaInsets.bottom);
            if (horizontal && !tabPane.getComponentOrientation().isLeftToRight())
            {
                for (int i = 0; i < a_tabCount; i++)
                {
                    // Mirrors the row for right-to-left: with width 300, a tab at x 10 and width
                    // 80 moves to x 210.
                    rects[i].x = size.width - rects[i].x - rects[i].width;
                }
            }
            if (tabScroller != null)
            {
                // The panel's preferred size becomes the viewport's view size, which scrollTo and
                // stateChanged measure against.
                tabScroller.tabPanel.setPreferredSize(size);
                tabScroller.tabPanel.invalidate();
            }
        }

        /**
         * Places the tab components on their tabs as the row is scrolled, and brings a newly
         * selected tab into view.
         */
        protected void layoutTabComponents()
        {
            if (tabScroller == null)
            {
                return;
            }
            // Runs first so that the view position read below already includes any scroll toward a
            // newly selected tab.
            tabScroller.showSelectedTab();
            Rectangle row = tabScroller.viewport.getBounds();
            Point position = tabScroller.viewport.getViewPosition();
            int tabPlacement = tabPane.getTabPlacement();
            for (int i = 0; i < tabPane.getTabCount(); i++)
            {
                Component component = tabPane.getTabComponentAt(i);
                if (component == null)
                {
                    continue;
                }
                Container container = component.getParent();
                // When tab components sit in their own container under the tab pane, that
                // container covers the viewport and goes to the front (z-order 0) so they are
                // painted over the tabs. This is also why the tab rectangles are shifted only by
                // the view position.
                if (container != null && container != tabPane && container.getParent() == tabPane)
                {
                    // the container of the tab components lies over the tab row
                    container.setBounds(row);
                    tabPane.setComponentZOrder(container, 0);
                }
                Rectangle tab = new Rectangle(rects[i]);
                tab.translate(-position.x, -position.y);
                Insets insets = getTabInsets(tabPlacement, i);
                Dimension size = component.getPreferredSize();
                int width = tab.width - insets.left - insets.right;
                int height = tab.height - insets.top - insets.bottom;
                // Centres the component within the tab minus its insets. Example: tab width 100,
                // insets 4 and 4, preferred width 60 gives x = tab.x + 4 + 16.
                component.setBounds(tab.x + insets.left + (width - size.width) / 2,
                    tab.y + insets.top + (height - size.height) / 2, size.width, size.height);
            }
        }
    }
}

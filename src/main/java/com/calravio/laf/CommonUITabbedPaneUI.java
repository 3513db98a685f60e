/*
 * Swing tabbed-pane delegate that paints tabs from image strips instead of the standard borders,
 * and lays out scrolling tabs with its own button placement. The painting hooks paint,
 * paintTabArea, paintTab, paintTabBackground and paintText size everything to the fixed 22-pixel
 * tab height. They choose images by whether a tab is under the mouse, selected or inactive. The
 * custom scroll layout recomputes rects, which isTabScrollBarVisible and the right-neighbour
 * checks then read, so those helpers depend on a prior layout pass. Disabled tabs get a JLabel tab
 * component installed during paintText, and paintTab removes it again once the tab is enabled.
 */
package com.calravio.laf;

import com.jidesoft.docking.DockableFrame;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * TabbedPane UI delegate for Common UI
 * 
 */
public class CommonUITabbedPaneUI extends EditableBasicTabbedPaneUI {
    
    /**
     * Colour read once at class load; paint sets it on the graphics and paintContentBorderTopEdge
     * draws the content's top line in it.
     */
    private static final Color BACKGROUND = CommonUILookAndFeel.getColorProperty("MainColour.tabMainBackground");
    private static final Color HOMEPAGEUI_TAB_TEXT_COLOR = CommonUILookAndFeel.getColorProperty("Homepage.Tab.Text");
    /**
     * Fixed pixel height of every tab; it also appears in the image file names built below, so a
     * different value looks up different files.
     */
    private static final int TAB_HEIGHT = 22;
    
    public static ComponentUI createUI(JComponent p) {
        return new CommonUITabbedPaneUI();
    }
    
    /**
     * Metrics for the bold variant of the pane font, matching the bold font paintText draws with,
     * so measurements agree with what is shown.
     */
    protected FontMetrics getFontMetrics() {
        Font font = tabPane.getFont().deriveFont(Font.BOLD);
        return tabPane.getFontMetrics(font);
    }
    
    public void paint(Graphics g, JComponent p) {
        g.setColor(BACKGROUND);
        p.setOpaque(true);
        // When tabs overflow, the centre bar image is stretched behind the tab strip from x=5 to 5
        // pixels short of the right edge; an available width of 396 gives a 386-pixel strip.
        if (isTabScrollBarVisible()) {
            ImageIcon middleBarBackgroundIcon = ResourceFactory.makeIcon(getIconPath()
                    + "bg_tab_inactiveBar_ctr_1x" + TAB_HEIGHT + ".png");
            g.drawImage(middleBarBackgroundIcon.getImage(), 5, 0, getAvailableTabWidth() - 10, TAB_HEIGHT, null);
        }
        super.paint(g, p);
    }
    
    protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect,
            Rectangle textRect) {
        // An enabled tab drops any tab component so its title is painted as text again; paintText
        // installs a JLabel only while a tab is disabled, so this undoes it once the tab is
        // re-enabled.
        if (tabPane.isEnabledAt(tabIndex)) {
            tabPane.setTabComponentAt(tabIndex, null);
        }
        super.paintTab(g, tabPlacement, rects, tabIndex, iconRect, textRect);
    }
    
    protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int i, String title,
            Rectangle textRect, boolean b) {
        Font newFont = font.deriveFont(Font.BOLD);
        // Text colour: the homepage type always uses its own colour; otherwise a tab that is
        // neither selected (b) nor under the mouse gets white, and a selected or hovered tab gets
        // black.
        if (WebtopUIType.getTypeOf(tabPane) == WebtopUIType.HomepageUI) {
            tabPane.setForegroundAt(i, HOMEPAGEUI_TAB_TEXT_COLOR);
        } else if (!b && i != getRolloverTab()) {
            tabPane.setForegroundAt(i, Color.WHITE);
        } else {
            tabPane.setForegroundAt(i, Color.BLACK);
        }
        
        g.setFont(newFont);
        FontMetrics fontMetrics = g.getFontMetrics();
        // The text is centred in the tab rectangle, overriding textRect; a tab at x=10 with width
        // 100 has centre 60, so a 40-pixel title starts at 40, and with y=0, height 22 and a
        // 16-pixel text height the top is 3.
        Rectangle tabBound = rects[i];
        int x = tabBound.x + tabBound.width / 2;
        int y = tabBound.y + tabBound.height / 2;
        int textHeight = fontMetrics.getHeight();
        int textWidth = fontMetrics.stringWidth(tabPane.getTitleAt(i));
        textRect.x = x - textWidth / 2;
        textRect.y = y - textHeight / 2;
        textRect.width = textWidth;
        textRect.height = textHeight;
        // Enabled tabs are painted as text; a disabled tab instead shows a bold JLabel, created
        // once and reused on later paints, coloured with the inactive text colour from UIManager.
        if (tabPane.isEnabledAt(i)) {
            super.paintText(g, tabPlacement, newFont, metrics, i, title, textRect, b);
        } else {
            JLabel tabComponent = (JLabel) tabPane.getTabComponentAt(i);
            if (tabComponent == null) {
                tabComponent = new JLabel(title);
                tabComponent.setFont(tabPane.getFont().deriveFont(Font.BOLD));
                tabPane.setTabComponentAt(i, tabComponent);
            }
            
            tabComponent.setForeground(UIManager.getColor("textInactiveText"));
        }
    }
    
    protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
        g.setColor(Color.BLACK);
        super.paintContentBorder(g, tabPlacement, selectedIndex);
    }
    
    protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex) {
        // Works in clip coordinates so only the damaged area is refilled; the height is raised to
        // at least TAB_HEIGHT so the bar image is never shorter than a tab.
        Rectangle clip = g.getClipBounds();
        int x = clip.x;
        int y = clip.y;
        int width = clip.width;
        int height = Math.max(clip.height, TAB_HEIGHT);
        int hidden = 0;
        // With no scroll buttons and a clip starting at the left edge, the bar image is shifted 2
        // pixels right while keeping the clip's width.
        if (x == 0 && !isTabScrollBarVisible()) {
            hidden = 2;
        }
        // TopBar
        ImageIcon topBarIcon = ResourceFactory.makeIcon(getIconPath() + "bg_tab_inactiveBar_ctr_1x" + TAB_HEIGHT
                + ".png");
        Image ima = topBarIcon.getImage();
        g.drawImage(ima, x + hidden, y, width, height, null);
        // The cropped-edge marker is hidden on every paint, not only in installComponents, so it
        // stays hidden whatever state it was left in.
        if (tabScroller != null && tabScroller.croppedEdge != null) {
            tabScroller.croppedEdge.setVisible(false);
        }
        super.paintTabArea(g, tabPlacement, selectedIndex);
    }
    
    /**
     * Walks up from comp's parent and returns the first DockableFrame ancestor, or null when there
     * is none or comp has no parent; comp itself is never tested.
     */
    public static DockableFrame getDockableFrameParent(JComponent comp) {
        Container parent = comp.getParent();
        while (parent != null && !(parent instanceof DockableFrame)) {
            parent = parent.getParent();
        }
        if (parent instanceof DockableFrame) {
            return (DockableFrame) parent;
        } else {
            return null;
        }
    }
    
    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
            boolean isSelected) {
        String strPart;
        // Each background is three images: a 7-pixel left cap at x, a centre stretched to w-10
        // from x+7, and a right cap at natural size at x+w-7; x=100, w=80 gives caps at 100 and
        // 173 and a centre from 107 to 177, which the right cap overdraws.
        int tabCornerWidth = 7;
        String path = getIconPath();
        ImageIcon icon;
        // Rollover is tested first, so a selected tab under the mouse shows the over images, not
        // the active ones.
        if (tabIndex == getRolloverTab()) {
            // Over tab
            strPart = "over";
            // Draw at left side
            icon = ResourceFactory.makeIcon(path + "bg_tab_" + strPart + "_lft_" + tabCornerWidth + "x" + TAB_HEIGHT
                    + ".png");
            g.drawImage(icon.getImage(), x, y, tabCornerWidth, TAB_HEIGHT, null);
            // Draw at center
            icon = ResourceFactory.makeIcon(path + "bg_tab_" + strPart + "_ctr_1x" + TAB_HEIGHT + ".png");
            g.drawImage(icon.getImage(), x + tabCornerWidth, y, w - 10, TAB_HEIGHT, null);
            // Draw at right side
            icon = ResourceFactory.makeIcon(path + "bg_tab_" + strPart + "_rt_" + tabCornerWidth + "x" + TAB_HEIGHT
                    + ".png");
            g.drawImage(icon.getImage(), x + w - tabCornerWidth, y, null);
        } else if (isSelected) {
            // Selected tab
            strPart = "active";
            // Draw at left side
            icon = ResourceFactory.makeIcon(path + "bg_tab_" + strPart + "_lft_" + tabCornerWidth + "x" + TAB_HEIGHT
                    + ".png");
            g.drawImage(icon.getImage(), x, y, tabCornerWidth, TAB_HEIGHT, null);
            // Draw at center
            icon = ResourceFactory.makeIcon(path + "bg_tab_" + strPart + "_ctr_1x" + TAB_HEIGHT + ".png");
            g.drawImage(icon.getImage(), x + tabCornerWidth, y, w - 10, TAB_HEIGHT, null);
            // Draw at right side
            icon = ResourceFactory.makeIcon(path + "bg_tab_" + strPart + "_rt_" + tabCornerWidth + "x" + TAB_HEIGHT
                    + ".png");
            g.drawImage(icon.getImage(), x + w - tabCornerWidth, y, null);
        } else {
            // Inactive tab
            strPart = "inactiveBar";
            // Draw at left side
            icon = ResourceFactory.makeIcon(path + "bg_tab_" + strPart + "_lft_" + tabCornerWidth + "x" + TAB_HEIGHT
                    + ".png");
            // Unlike the other two states, the inactive left cap is drawn at its natural size
            // rather than scaled to 7 by TAB_HEIGHT.
            g.drawImage(icon.getImage(), x, y, null);
            // Draw at center
            icon = ResourceFactory.makeIcon(path + "bg_tab_" + strPart + "_ctr_1x" + TAB_HEIGHT + ".png");
            g.drawImage(icon.getImage(), x + tabCornerWidth, y, w - 10, TAB_HEIGHT, null);
            // Draw at right side
            icon = ResourceFactory.makeIcon(path + "bg_tab_" + strPart + "_rt_" + tabCornerWidth + "x" + TAB_HEIGHT
                    + ".png");
            g.drawImage(icon.getImage(), x + w - tabCornerWidth, y, null);
            // Draw divider when right tab is not active
            if (!isRightTabActive(tabIndex) && !isRightTabMouseover(tabIndex)) {
                g.setColor(Color.WHITE);
                g.drawLine(x + w - 1, y + 5, x + w - 1, y + 15);
            }
        }
    }
    
    /**
     * True when a tab follows tabIndex in rects and it is the selected one; the bound check makes
     * the last tab always return false.
     */
    private boolean isRightTabActive(int tabIndex) {
        return (tabIndex + 1 <= rects.length - 1 && tabIndex + 1 == tabPane.getSelectedIndex());
    }
    
    /**
     * Same bound check as isRightTabActive, compared against the current rollover tab instead of
     * the selection.
     */
    private boolean isRightTabMouseover(int tabIndex) {
        return (tabIndex + 1 <= rects.length - 1 && tabIndex + 1 == getRolloverTab());
    }
    
    /**
     * Left empty so no border is drawn around any tab.
     */
    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
            boolean isSelected) {
    }
    
    /**
     * Zero insets let the tab strip start at the pane's left and top edges.
     */
    protected Insets getTabAreaInsets(int tabPlacement) {
        return new Insets(0, 0, 0, 0);
    }
    
    /**
     * Every tab gets TAB_HEIGHT regardless of font size or icons, matching the fixed-height
     * images.
     */
    protected int calculateMaxTabHeight(int tabPlacement) {
        return TAB_HEIGHT;
    }
    
    /**
     * Replaces the content border's top edge with a line in the background colour, ending 2 pixels
     * before x+w.
     */
    protected void paintContentBorderTopEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h) {
        g.setColor(BACKGROUND);
        g.drawLine(x, y, x + w - 2, y);
    }
    
    /**
     * After the inherited components are created, the cropped-edge marker, when present, is shrunk
     * to 0 by 0 and hidden.
     */
    protected void installComponents() {
        super.installComponents();
        if (tabScroller != null && tabScroller.croppedEdge != null) {
            tabScroller.croppedEdge.setSize(0, 0);
            tabScroller.croppedEdge.setVisible(false);
        }
    }
    
    /**
     * Only EAST and WEST are accepted; any other direction throws IllegalArgumentException.
     */
    protected JButton createScrollButton(int direction) {
        if (direction != SwingConstants.EAST && direction != SwingConstants.WEST) {
            throw new IllegalArgumentException("Direction must be one of: " + "SOUTH, NORTH, EAST or WEST");
        }
        return new CommonUIScrollTabButton(direction);
    }
    
    /**
     * Scroll-tab policy gets the custom layout below; wrap policy keeps the inherited
     * TabbedPaneLayout.
     */
    protected LayoutManager createLayoutManager() {
        if (tabPane.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT) {
            return new CustomTabbedPaneScrollLayout();
        } else { // WRAP_TAB_LAYOUT
            return new TabbedPaneLayout();
        }
    }
    
    /**
     * Scroll button drawn entirely from images chosen by its direction and model state.
     */
    public class CommonUIScrollTabButton extends ScrollableTabButton {
        
        /**
         * Own copy of the constructor's direction; getDirection returns it and paint uses it to
         * choose between the rt and lft images.
         */
        protected int direction;
        
        public CommonUIScrollTabButton(int direction) {
            super(direction);
            this.direction = direction;
        }
        
        public int getDirection() {
            return direction;
        }
        
        /**
         * Zero insets so the image covers the whole button.
         */
        public Insets getInsets() {
            return new Insets(0, 0, 0, 0);
        }
        
        public void paint(Graphics g) {
            // EAST selects the rt images and every other direction the lft ones.
            String strPart = ((getDirection() == EAST) ? "rt" : "lft");
            String path = getIconPath();
            ImageIcon buttonIcon = null;
            // State order: disabled in either the model or the component wins, then pressed or
            // selected, then rollover, then the plain enabled image.
            if (getModel().isEnabled() && isEnabled()) {
                if (getModel().isPressed() || getModel().isSelected() || isSelected()) {
                    buttonIcon = ResourceFactory.makeIcon(path + "btn_tabScroll_" + strPart + "_press.png");
                } else if (getModel().isRollover()) {
                    buttonIcon = ResourceFactory.makeIcon(path + "btn_tabScroll_" + strPart + "_over.png");
                } else {
                    buttonIcon = ResourceFactory.makeIcon(path + "btn_tabScroll_" + strPart + "_enabled.png");
                }
            } else {
                buttonIcon = ResourceFactory.makeIcon(path + "btn_tabScroll_" + strPart + "_disabled.png");
            }
            Image buttonIma = buttonIcon.getImage();
            // The image keeps its natural width but is stretched to the button height; nothing is
            // drawn when getImage returns null.
            if (buttonIma != null) {
                g.drawImage(buttonIma, 0, 0, buttonIma.getWidth(null), getHeight(), null);
            }
        }
        
    }
    
    /**
     * Scroll-tab layout that places the tab viewport, the scroll buttons and the content
     * components itself, giving the buttons the fixed tab height.
     */
    private class CustomTabbedPaneScrollLayout extends TabbedPaneScrollLayout {
        public void layoutContainer(Container parent) {
            // The rollover tab is cleared first, since tab positions may move during this layout.
            setRolloverTab(-1);
            int tabPlacement = tabPane.getTabPlacement();
            int tabCount = tabPane.getTabCount();
            Insets insets = tabPane.getInsets();
            int selectedIndex = tabPane.getSelectedIndex();
            Component visibleComponent = getVisibleComponent();
            // Recomputes the tab rectangles in rects, which the overflow checks below and
            // isTabScrollBarVisible read.
            calculateLayoutInfo();
            Component selectedComponent = null;
            // A negative index means no tab is selected, so any stale visible component is
            // dropped.
            if (selectedIndex < 0) {
                if (visibleComponent != null) {
                    // The last tab was removed, so remove the component
                    setVisibleComponent(null);
                }
            } else {
                selectedComponent = tabPane.getComponentAt(selectedIndex);
            }
            // With no tabs, the cropped edge is reset and both scroll buttons hidden before
            // returning; the later steps index rects[tabCount - 1] and need at least one tab.
            if (tabPane.getTabCount() == 0) {
                tabScroller.croppedEdge.resetParams();
                tabScroller.scrollForwardButton.setVisible(false);
                tabScroller.scrollBackwardButton.setVisible(false);
                return;
            }
            boolean shouldChangeFocus = false;
            // The visible component is not changed if the currently
            // selected tab has a null component.
            if (selectedComponent != null) {
                // Focus is moved after layout only when the selection changed and the old visible
                // component held the focus.
                if (selectedComponent != visibleComponent && visibleComponent != null) {
                    if (SwingUtilities.findFocusOwner(visibleComponent) != null) {
                        shouldChangeFocus = true;
                    }
                }
                setVisibleComponent(selectedComponent);
            }
            Rectangle bounds = tabPane.getBounds();
            int numChildren = tabPane.getComponentCount();
            if (numChildren > 0) {
                int tabAreaWidth = 0;
                int tabAreaHeight = 0;
                int x = 0;
                int y = 0;
                int offsetX = 0;
                int offsetY = 0;
                int contentWidth = 0;
                int contentHeight = 0;
                Insets contentInsets = getContentBorderInsets(tabPlacement);
                // Calculate bounds within which a Component
                // placed in a tab
                // should be displayed.
                switch (tabPlacement) {
                case LEFT:
                    tabAreaWidth = calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth);
                    tabAreaHeight = bounds.height - insets.top - insets.bottom;
                    x = insets.left;
                    y = insets.top;
                    offsetX = x + tabAreaWidth + contentInsets.left;
                    offsetY = y + contentInsets.top;
                    contentWidth = getAvailableTabWidth() - tabAreaWidth - contentInsets.left - contentInsets.right;
                    contentHeight = bounds.height - insets.top - insets.bottom - contentInsets.top
                            - contentInsets.bottom;
                    break;
                case BOTTOM:
                    tabAreaWidth = getAvailableTabWidth();
                    tabAreaHeight = calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
                    x = insets.left;
                    y = bounds.height - insets.bottom - tabAreaHeight;
                    offsetX = insets.left + contentInsets.left;
                    offsetY = insets.top + contentInsets.top;
                    contentWidth = getAvailableTabWidth() - contentInsets.left - contentInsets.right;
                    contentHeight = bounds.height - insets.top - insets.bottom - tabAreaHeight - contentInsets.top
                            - contentInsets.bottom;
                    break;
                case RIGHT:
                    tabAreaWidth = calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth);
                    tabAreaHeight = bounds.height - insets.top - insets.bottom;
                    x = bounds.width - insets.right - tabAreaWidth;
                    y = insets.top;
                    offsetX = insets.left + contentInsets.left;
                    offsetY = insets.top + contentInsets.top;
                    contentWidth = getAvailableTabWidth() - tabAreaWidth - contentInsets.left - contentInsets.right;
                    contentHeight = bounds.height - insets.top - insets.bottom - contentInsets.top
                            - contentInsets.bottom;
                    break;
                case TOP:
                default:
                    tabAreaWidth = getAvailableTabWidth();
                    tabAreaHeight = calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
                    x = insets.left;
                    y = insets.top;
                    offsetX = x + contentInsets.left;
                    offsetY = y + tabAreaHeight + contentInsets.top;
                    contentWidth = getAvailableTabWidth() - contentInsets.left - contentInsets.right;
                    contentHeight = bounds.height - insets.top - insets.bottom - tabAreaHeight - contentInsets.top
                            - contentInsets.bottom;
                }
                // Overflow is tested once before the loop, so the viewport offset below rests on a
                // single answer.
                boolean bCropforwardButton = isTabScrollBarVisible();
                for (int i = 0; i < numChildren; i++) {
                    Component child = tabPane.getComponent(i);
                    if (tabScroller != null && child == tabScroller.viewport) {
                        JViewport viewport = (JViewport) child;
                        Rectangle viewRect = viewport.getViewRect();
                        int vw = tabAreaWidth;
                        int vh = tabAreaHeight;
                        Dimension buttonSize = tabScroller.scrollForwardButton.getPreferredSize();
                        switch (tabPlacement) {
                        case LEFT:
                        case RIGHT:
                            int totalTabHeight = rects[tabCount - 1].y + rects[tabCount - 1].height;
                            if (totalTabHeight > tabAreaHeight) {
                                // Need to allow space for scrollbuttons
                                vh = tabAreaHeight > 2 * buttonSize.height ? tabAreaHeight - 2 * buttonSize.height : 0;
                                if (totalTabHeight - viewRect.y <= vh) {
                                    // Scrolled to the end, so ensure the
                                    // viewport size is
                                    // such that the scroll offset aligns with a
                                    // tab
                                    vh = totalTabHeight - viewRect.y;
                                }
                            }
                            break;
                        case BOTTOM:
                        case TOP:
                        default:
                            int totalTabWidth = rects[tabCount - 1].x + rects[tabCount - 1].width;
                            // On overflow the viewport narrows to leave room for two buttons, or
                            // to 0 if too small, and at the scroll end shrinks so its edge meets
                            // the last tab; area 300, button 20 and tabs ending at 450 give 260,
                            // and scrolled to x=200 the remaining 250 fits, so 250.
                            if (totalTabWidth > tabAreaWidth) {
                                // Need to allow space for scrollbuttons
                                vw = tabAreaWidth > 2 * buttonSize.width ? tabAreaWidth - 2 * buttonSize.width : 0;
                                if (totalTabWidth - viewRect.x <= vw) {
                                    // Scrolled to the end, so ensure the
                                    // viewport size is
                                    // such that the scroll offset aligns with a
                                    // tab
                                    vw = totalTabWidth - viewRect.x;
                                }
                            }
                        }
                        // With scroll buttons showing, the viewport starts after the forward
                        // button's current width, not its preferred width.
                        if (bCropforwardButton) {
                            x = x + tabScroller.scrollForwardButton.getWidth();
                        }
                        child.setBounds(x, y, vw, vh);
                    } else if (tabScroller != null
                            && (child == tabScroller.scrollForwardButton || child == tabScroller.scrollBackwardButton)) {
                        Dimension buttonSize = child.getPreferredSize();
                        int buttonX = 0, buttonY = 0;
                        int buttonWidth = buttonSize.width;
                        int buttonHeight = buttonSize.height;
                        boolean bVisible = false;
                        switch (tabPlacement) {
                        case LEFT:
                        case RIGHT:
                            int totalTabHeight = rects[tabCount - 1].y + rects[tabCount - 1].height;
                            if (totalTabHeight > tabAreaHeight) {
                                bVisible = true;
                                buttonX = (tabPlacement == LEFT) ? x + tabAreaWidth - buttonSize.width : x;
                                buttonY = (child == tabScroller.scrollForwardButton) ? bounds.height - insets.bottom
                                        - buttonSize.height : bounds.height - insets.bottom - 2 * buttonSize.height;
                            }
                            break;
                        case BOTTOM:
                        case TOP:
                        default:
                            int totalTabWidth = rects[tabCount - 1].x + rects[tabCount - 1].width;
                            if (totalTabWidth > tabAreaWidth) {
                                bVisible = true;
                                // For TOP and BOTTOM, the forward button sits at the pane width
                                // less the left inset and its own width, the backward button at
                                // x=0, both at y=0 and TAB_HEIGHT high.
                                buttonX = (child == tabScroller.scrollForwardButton) ? bounds.width - insets.left
                                        - buttonSize.width : 0;
                                buttonY = 0;
                                buttonWidth = buttonSize.width;
                                buttonHeight = TAB_HEIGHT;
                            }
                        }
                        // Buttons are hidden whenever the tabs fit, and only visible buttons get
                        // new bounds.
                        child.setVisible(bVisible);
                        if (bVisible) {
                            child.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);
                        }
                    } else {
                        // Any other child is a tab's content component and receives the content
                        // rectangle.
                        child.setBounds(offsetX, offsetY, contentWidth, contentHeight);
                    }
                }
                layoutTabComponents();
                // If the new visible component cannot take the focus, the tab pane itself requests
                // it.
                if (shouldChangeFocus) {
                    if (!requestFocusForVisibleComponent()) {
                        tabPane.requestFocus();
                    }
                }
            }
        }
    }
    
    /**
     * Pane width less its left and right insets; a width of 400 with insets of 2 on each side
     * gives 396.
     */
    protected int getAvailableTabWidth() {
        Rectangle bounds = tabPane.getBounds();
        Insets insets = tabPane.getInsets();
        return bounds.width - insets.left - insets.right;
    }
    
    /**
     * True only when a scroll button is among the pane's children, there is at least one tab, and
     * the last tab's right edge in rects exceeds the available width; a last tab at x=350 with
     * width 80 ends at 430, past 396, so true.
     */
    protected boolean isTabScrollBarVisible() {
        boolean bCropforwardButton = false;
        int numChildren = tabPane.getComponentCount();
        int tabCount = tabPane.getTabCount();
        int avaiWidth = getAvailableTabWidth();
        for (int i = 0; i < numChildren; i++) {
            Component child = tabPane.getComponent(i);
            // find the scrollForwardButton and check if the last tab is hidden (out of View)
            if (tabCount > 0 && tabScroller != null && (child == tabScroller.scrollForwardButton
                    || child == tabScroller.scrollBackwardButton)) {
                int totalTabWidth = rects[tabCount - 1].x + rects[tabCount - 1].width;
                if (totalTabWidth > avaiWidth) {
                    bCropforwardButton = true;
                    break;
                }
            }
        }
        return bCropforwardButton;
    }
    
}

package com.calravio.laf.ux3;

import com.calravio.laf.CommonUIFilterItemUI;
import sun.swing.MenuItemLayoutHelper;
import com.calravio.webtop.client.CommonUIPrintFlowMenuItem;
import com.calravio.webtop.client.ToolbarMenuItem;
import com.calravio.webtop.client.toplevelmenu.NavigationCheckBoxMenuItem;
import com.calravio.webtop.client.toplevelmenu.NavigationMenuItem;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

import sun.swing.SwingUtilities2;

/**
 * Ux3MenuItemUI class
 * - fixed height for navigation menu items
 *  */
public class Ux3MenuItemUI extends BasicMenuItemUI {
    /**
     * Extra preferred width for ToolbarMenuItem; the next constant is the extra width for
     * CommonUIPrintFlowMenuItem.
     */
    private static final int ADDITIONAL_HORIZONTAL_POPUP_TEXT_GAP = 10;
    private static final int ADDITIONAL_HORIZONTAL_MODE_BUTTON_GAP = 30;
    /**
     * Fixed x offset that replaces the layout's x for the check icon and the normal icon of a
     * ToolbarMenuItem.
     */
    private static final int CHECK_ICON_MARGIN = 6;
    /**
     * Distance the accelerator text moves toward the label when the popup also holds a print flow
     * item.
     */
    private static final int ACC_TEXT_GAP = 15;
    /**
     * Passed to the layout helper to join accelerator parts; installUI falls back to "+" when the
     * look and feel defines none.
     */
    private String acceleratorDelimiter;

    // UX3 FORECOLOR
    public static Color NAVIGATION_FOREGROUND_COLOR = new Color(102,102,102);


    /**
     * Each component gets its own UI, because acceleratorDelimiter and the inherited colour fields
     * are per instance.
     */
    public static ComponentUI createUI(JComponent that) {
        return new Ux3MenuItemUI();
    }
    /**
     * super.installUI runs first so checkIcon and selectionForeground can be overridden here.
     */
    public void installUI(JComponent c) {
        super.installUI(c);
        c.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // Only check box and radio items keep a check icon; all other items are laid out and
        // painted without one.
        if ((!(c instanceof JCheckBoxMenuItem)) && (!(c instanceof JRadioButtonMenuItem))) {
            checkIcon = null;
        }
        acceleratorDelimiter = UIManager.getString("MenuItem.acceleratorDelimiter");
        if (acceleratorDelimiter == null) {
            acceleratorDelimiter = "+";
        }

        // for Navigation Menu, the color of the text should be 0x666666
        if ((c instanceof NavigationMenuItem) || (c instanceof NavigationCheckBoxMenuItem)) {
            // Assumes UIManager holds a Font under "Label.font"; navigation items use it two
            // points larger and plain, e.g. 12 becomes 14.
            selectionForeground = NAVIGATION_FOREGROUND_COLOR;
            // setting the font based on the current label's font
            Font f = (Font) UIManager.get("Label.font");
            c.setFont(new Font(f.getFamily(), Font.PLAIN, f.getSize() + 2));
        }
    }


    /**
     * The antialiasing hint goes on the shared Graphics first, so both the hover painting and the
     * base painting draw antialiased text.
     */
    public void paint(Graphics g, JComponent c) {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Ux3MenuUI.hover(g, c);
        super.paint(g,c);
    }


    /**
     * Navigation items always get a height of 35 whatever their font; toolbar and print flow items
     * only get wider, e.g. 120 becomes 130 or 150.
     */
    public Dimension getPreferredSize(JComponent c) {

        Dimension base = super.getPreferredSize(c);

        if (c instanceof ToolbarMenuItem) {
            base.width += ADDITIONAL_HORIZONTAL_POPUP_TEXT_GAP;
        } else if (c instanceof CommonUIPrintFlowMenuItem) {
            base.width += ADDITIONAL_HORIZONTAL_MODE_BUTTON_GAP;
        } else if ((c instanceof NavigationMenuItem) || (c instanceof NavigationCheckBoxMenuItem)) {
            return new Dimension(base.width, 35);
        }
        return new Dimension(base.width, base.height);
    }



    /**
     * Render the <code>JMenuItem</code> in the specified
     * graphics context.
     *
     * @param graphics The graphics to paint the text.
     * @param menuItem The menu item whose text is to be painted.
     * @param checkIcon The icon to be painted as a check.
     * @param arrowIcon The icon to be painted as a submenu arrow.
     * @param background The background color for a menu item.
     * @param foreground The foreground color for a menu item.
     * @param defaultTextIconGap The size of the gap between the text and the icons.
     */
    protected void paintMenuItem(Graphics graphics, JComponent menuItem,
            Icon checkIcon, Icon arrowIcon,
            Color background, Color foreground,
            int defaultTextIconGap) {

        // Hover background from the look and feel, replaced below for filter items.
        Color mouseOverBackground = UIManager.getColor("MenuItem.mouseOverBack");

        // Unselected check and radio items pass a null check icon so nothing is drawn; a selected
        // radio item uses the bundled 8x8 image instead of the given icon.
        if (menuItem instanceof JCheckBoxMenuItem) {
            if (!((JCheckBoxMenuItem)menuItem).isSelected()) {
                checkIcon = null;
            }
        } else if (menuItem instanceof JRadioButtonMenuItem) {
            if (!((JRadioButtonMenuItem)menuItem).isSelected()) {
                checkIcon = null;
            } else {
                checkIcon = ResourceFactory.makeIcon("laf/icons/icon_currentsession_8x8.png");
            }
        } else if (menuItem instanceof CommonUIFilterItemUI) {
            // overwrite here cause the menuitem should be selected color all the time
            mouseOverBackground = UIManager.getColor("gridHighlight");
        }

        // The caller's font and colour are saved so they can be restored at the end; holdc is also
        // the colour for unarmed icons.
        Font holdf = graphics.getFont();
        Color holdc = graphics.getColor();
        JMenuItem mi = (JMenuItem)menuItem;
        graphics.setFont(mi.getFont());

        // The view starts at the item's origin and is shrunk by its insets before layout.
        Rectangle viewRect = new Rectangle(0, 0, mi.getWidth(), mi.getHeight());
        applyInsets(viewRect, mi.getInsets());

        MenuItemLayoutHelper lh =
                new MenuItemLayoutHelper(mi, checkIcon, arrowIcon,
                viewRect, defaultTextIconGap, acceleratorDelimiter,
                isLeftToRight(mi), mi.getFont(), acceleratorFont,
                MenuItemLayoutHelper.useCheckAndArrow(this.menuItem),
                getPropertyPrefix());
        MenuItemLayoutHelper.LayoutResult lr = lh.layoutMenuItem();

        // Background is painted first so the check, icon, text, accelerator and arrow all draw
        // over it.
        paintBackground(graphics, mi, mouseOverBackground);
        paintCheckIcon(graphics, lh, lr, holdc, foreground);
        paintIcon(graphics, lh, lr, holdc);
        paintText(graphics, lh, lr);
        paintAccText(graphics, lh, lr);
        paintArrowIcon(graphics, lh, lr, foreground);

        graphics.setColor(holdc);
        graphics.setFont(holdf);
    }

    /**
     * adjusts the Rectangle to the new insets
     * @param r Rectangle to adjust
     * @param insets the Insets to use for adjustment
     */
    private void applyInsets(Rectangle r, Insets insets) {
        // Null insets leave the rectangle unchanged. Subtracting r.x assumes it started at 0:
        // 100x30 with top 2, left 4, bottom 2, right 4 gives x 4, y 2, width 92, height 26.
        if (insets != null) {
            r.x += insets.left;
            r.y += insets.top;
            r.width -= (insets.right + r.x);
            r.height -= (insets.bottom + r.y);
        }
    }

    /**
     * Paints the check icon
     *
     * @param g Graphics
     * @param lh LayoutHelper
     * @param lr LayoutResult
     * @param holdc Color
     * @param foreground Color
     */
    private void paintCheckIcon(Graphics g, MenuItemLayoutHelper lh, MenuItemLayoutHelper.LayoutResult lr,
            Color holdc, Color foreground) {
        // Armed items and selected menus draw in the foreground colour, others in the saved
        // colour; the saved colour is restored whether or not the icon is drawn.
        if (lh.getCheckIcon() != null) {
            ButtonModel model = lh.getMenuItem().getModel();
            if (model.isArmed() || (lh.getMenuItem() instanceof JMenu && model.isSelected())) {
                g.setColor(foreground);
            } else {
                g.setColor(holdc);
            }

            if (lh.useCheckAndArrow()) {
                int x = lr.getCheckRect().x;
                // Toolbar items pin the icon 6 pixels from the left edge, whatever the
                // orientation.
                if (lh.getMenuItem() instanceof ToolbarMenuItem) {
                    x = CHECK_ICON_MARGIN;
                }
                lh.getCheckIcon().paintIcon(lh.getMenuItem(), g, x, lr.getCheckRect().y);
            }
            // Restore the color
            g.setColor(holdc);
        }
    }

    /**
     * Paints the normal icon
     *
     * @param g Graphics
     * @param lh LayoutHelper
     * @param lr LayoutResult
     * @param holdc Color
     */
    private void paintIcon(Graphics g, MenuItemLayoutHelper lh, MenuItemLayoutHelper.LayoutResult lr,
            Color holdc) {
        // Disabled items use the disabled icon and pressed, armed items the pressed icon, falling
        // back to the normal icon; if the chosen icon is null nothing is drawn.
        if (lh.getIcon() != null) {
            Icon icon;
            ButtonModel model = lh.getMenuItem().getModel();
            if (!model.isEnabled()) {
                icon = lh.getMenuItem().getDisabledIcon();
            } else if (model.isPressed() && model.isArmed()) {
                icon = lh.getMenuItem().getPressedIcon();
                if (icon == null) {
                    // Use default icon
                    icon = lh.getMenuItem().getIcon();
                }
            } else {
                icon = lh.getMenuItem().getIcon();
            }

            if (icon != null) {
                int x = lr.getIconRect().x;
                if (lh.getMenuItem() instanceof ToolbarMenuItem) {
                    x = CHECK_ICON_MARGIN;
                }
                icon.paintIcon(lh.getMenuItem(), g, x, lr.getIconRect().y);
                g.setColor(holdc);
            }
        }
    }

    /**
     * Paints the text of the menuItem
     *
     * @param g Graphics
     * @param lh LayoutHelper
     * @param lr LayoutResult
     */
    private void paintText(Graphics g, MenuItemLayoutHelper lh, MenuItemLayoutHelper.LayoutResult lr) {
        // Empty text is skipped; HTML text goes through its view, everything else through the
        // plain drawing below.
        if (!lh.getText().equals("")) {
            if (lh.getHtmlView() != null) {
                // Text is HTML
                lh.getHtmlView().paint(g, lr.getTextRect());
            } else {
                // Text isn't HTML
                paintText(g, lh.getMenuItem(), lr.getTextRect(), lh.getText());
            }
        }
    }

    /**
     * Paints the Accelerator Text of the menuItem - if there is any
     *
     * @param g Graphics
     * @param lh LayoutHelper
     * @param lr LayoutResult
     */
    private void paintAccText(Graphics g, MenuItemLayoutHelper lh, MenuItemLayoutHelper.LayoutResult lr) {
        // Nothing is drawn when the item has no accelerator.
        if (!lh.getAccText().equals("")) {
            ButtonModel model = lh.getMenuItem().getModel();
            g.setFont(lh.getAccFontMetrics().getFont());
            int start = lr.getAccRect().x;

            // shift the accelerator text when the popup contains a print flow item
            if ((lh.getMenuItem().getParent() instanceof JPopupMenu) && hasQuickAdvancedFlow((JPopupMenu)lh.getMenuItem().getParent())) {
                if (Ux3MenuItemUI.isLeftToRight(lh.getMenuItem())) {
                    start = start - ACC_TEXT_GAP;
                } else {
                    start = start + ACC_TEXT_GAP;
                }
            }

            if (!model.isEnabled()) {
                // *** paint the accText disabled
                if (disabledForeground != null) {
                    g.setColor(disabledForeground);
                    SwingUtilities2.drawString(lh.getMenuItem(), g, lh.getAccText(), start, lr.getAccRect().y + lh.getAccFontMetrics().getAscent());
                }
                else {
                    // Without a disabled foreground the accelerator is drawn twice, a brighter
                    // copy and then a darker copy one pixel up and to the left.
                    g.setColor(lh.getMenuItem().getBackground().brighter());
                    SwingUtilities2.drawString(lh.getMenuItem(), g, lh.getAccText(), start, lr.getAccRect().y + lh.getAccFontMetrics().getAscent());
                    g.setColor(lh.getMenuItem().getBackground().darker());
                    SwingUtilities2.drawString(lh.getMenuItem(), g, lh.getAccText(), start - 1, lr.getAccRect().y + lh.getFontMetrics().getAscent() - 1);
                }
            }
            else {
                // *** paint the accText normal
                if (model.isArmed() || (lh.getMenuItem() instanceof JMenu && model.isSelected())) {
                    // Armed items and selected menus use the accelerator selection colour.
                    g.setColor(acceleratorSelectionForeground);
                }
                else {
                    g.setColor(acceleratorForeground);
                }
                SwingUtilities2.drawString(lh.getMenuItem(), g, lh.getAccText(), start, lr.getAccRect().y + lh.getAccFontMetrics().getAscent());
            }
        }
    }

    /**
     * Paints the arrowIcon
     *
     * @param g Graphics
     * @param lh LayoutHelper
     * @param lr LayoutResult
     * @param foreground Color
     */
    private void paintArrowIcon(Graphics g, MenuItemLayoutHelper lh, MenuItemLayoutHelper.LayoutResult lr,
            Color foreground) {
        // The colour is only changed for armed items or selected menus; otherwise the current
        // colour is kept, and the arrow appears only when the layout uses the check and arrow
        // columns.
        if (lh.getArrowIcon() != null) {
            ButtonModel model = lh.getMenuItem().getModel();
            if (model.isArmed() || (lh.getMenuItem() instanceof JMenu &&
                    model.isSelected())) {
                g.setColor(foreground);
            }
            if (lh.useCheckAndArrow()) {
                lh.getArrowIcon().paintIcon(lh.getMenuItem(), g, lr.getArrowRect().x, lr.getArrowRect().y);
            }
        }
    }

    /**
     * Draws the given text at the specified location.
     * NOTE: use drawString only when the text is not in HTML.
     *
     * @param g Graphics
     * @param c JMenuItem
     * @param textRect Rectangle
     * @param text String
     */
    protected void paintText(Graphics g, JMenuItem c, Rectangle textRect, String text) {

        // Only y, width and height of the layout's text rectangle are used; x is recomputed below
        // from a margin.
        ButtonModel model = c.getModel();
        FontMetrics fm = SwingUtilities2.getFontMetrics(c, g);
        int mnemIndex = c.getDisplayedMnemonicIndex();

        if (c instanceof NavigationMenuItem) {
            if (c.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT)
                textRect = new Rectangle(c.getSize().width - textRect.width - UIUtils.getSmallerMargin(), textRect.y, textRect.width, textRect.height);
            else
                textRect = new Rectangle(UIUtils.getSmallerMargin(), textRect.y, textRect.width, textRect.height);

        }

        // The margin defaults to the smaller one, is taken from the popup when the item sits in
        // one, and is always the bigger one for navigation check box items, so this order decides
        // which rule wins.
        int gapX = UIUtils.getSmallerMargin();

        if (c.getParent() instanceof JPopupMenu) {
            gapX = UIUtils.checkItemsInPopup((JPopupMenu)c.getParent());
        }

        // some menuItems are not aligned like others -> MENUITEM WITH CHECKBOX
        if (c instanceof NavigationCheckBoxMenuItem) {
            gapX = UIUtils.getBiggerMargin();
        }

        // Right to left aligns the text to the right edge, e.g. item width 200, text width 80,
        // margin 10 gives x 110.
        Rectangle tRect = null;
        if (isLeftToRight(c)) {
            tRect = new Rectangle(gapX, textRect.y, textRect.width, textRect.height);
        } else {
            tRect = new Rectangle(c.getSize().width - textRect.width - gapX, textRect.y, textRect.width, textRect.height);
        }

        // Disabled text uses "MenuItem.disabledForeground" when it is a Color, otherwise
        // "MenuItem.fontDisable"; every branch draws on the baseline y + ascent.
        if (!model.isEnabled()) {
            // *** paint the text disabled
            if (UIManager.get("MenuItem.disabledForeground") instanceof Color) {
                g.setColor(UIManager.getColor("MenuItem.disabledForeground"));
                SwingUtilities2.drawStringUnderlineCharAt(c, g,text, mnemIndex, tRect.x, tRect.y + fm.getAscent());

            } else {
                g.setColor(UIManager.getColor("MenuItem.fontDisable"));
                SwingUtilities2.drawStringUnderlineCharAt(c, g, text, mnemIndex, tRect.x, tRect.y + fm.getAscent());
            }
        } else {
            // *** paint the text normal
            if (model.isArmed() || (c instanceof JMenu && model.isSelected())) {
                g.setColor(selectionForeground);
            }
            SwingUtilities2.drawStringUnderlineCharAt(c, g, text, mnemIndex, tRect.x, tRect.y + fm.getAscent());
        }
    }

    // HELPER
    private boolean hasQuickAdvancedFlow(JPopupMenu menu) {
        // Only direct children of the popup are checked; items inside nested containers are not
        // found.
        Component[] comp = menu.getComponents();
        for (int i = 0; i < comp.length; i++) {
            if (comp[i] instanceof CommonUIPrintFlowMenuItem)
                return true;
        }
        return false;
    }


    /**
     * Static so it can also be called through the class name from instance code.
     */
    static boolean isLeftToRight(Component c) {
        return c.getComponentOrientation().isLeftToRight();
    }

    /**
     * Restores the default cursor that replaced the hand cursor set in installUI.
     */
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        c.setCursor(Cursor.getDefaultCursor());
    }


    /**
     * Creates and returns a new <code>WindowsMouseInputHandler</code>
     * for each call.
     * @param c a JComponent that inherits from BasicMenuItemUI
     * @return an instance of WindowsMouseInputHandler
     * @see MouseInputHandler
     */

    protected MouseInputListener createMouseInputListener(JComponent c) {
        // A new handler is made on each call.
        return new WindowsMouseInputHandler();
    }

    /**
     * Mouse input handler for the menu items. Clicks, presses and
     * mouse moves are ignored.
     */
    protected class WindowsMouseInputHandler extends MouseInputHandler {

        /**
         * Clicks, presses and moves do nothing here; releases and drags keep the base behaviour.
         */
        public void mouseClicked(MouseEvent e) {}
        public void mousePressed(MouseEvent e) {}

        /**
         * Invoked when the mouse has been released on the menu item.
         *
         * @param e the relevant mouse event
         */
        public void mouseReleased(MouseEvent e) {
            super.mouseReleased(e);
        }

        /**
         * Invoked when the mouse enters a menu item. Selects the path of
         * this menu item unless a mouse button is held down, in which case
         * the event is passed to the <code>MenuSelectionManager</code>.
         *
         * @param e the relevant mouse event
         */
        public void mouseEntered(MouseEvent e) {

            // While any mouse button is held the event goes to the MenuSelectionManager so drag
            // selection keeps working; otherwise this item's path is selected directly, without
            // calling super.
            MenuSelectionManager manager = MenuSelectionManager.defaultManager();
            JMenuItem responder = (JMenuItem)(e.getSource());
            int modifiers = e.getModifiers();

            if ((modifiers & (InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK |
                    InputEvent.BUTTON3_MASK)) != 0) {
                MenuSelectionManager.defaultManager().processMouseEvent(e);
            } else {
                manager.setSelectedPath(getPath());
            }
        }

        /**
         * Invoked when the menu item has been exited. Clears the armed
         * (focused) status of navigation menu items.
         *
         * @param e the relevant mouse event
         * @see MenuSelectionManager
         */
        public void mouseExited(MouseEvent e) {
            // After the base handling, navigation items are also disarmed so they stop looking
            // highlighted.
            super.mouseExited(e);
            JMenuItem responder = (JMenuItem)(e.getSource());
            if (responder instanceof NavigationMenuItem) {
                responder.getModel().setArmed(false);
            }
        }

        /**
         * Invoked when a mouse button is pressed on the menu item and then
         * dragged.
         * @param e A MouseEvent with <code>ID == MOUSE_DRAGGED</code>
         */


        public void mouseDragged(MouseEvent e) {
            super.mouseDragged(e);
        }


        public void mouseMoved(MouseEvent e) {}

    }

}

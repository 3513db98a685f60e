/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.plaf.SidePaneUI;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.SidePane;
import com.jidesoft.swing.SidePaneGroup;
import com.jidesoft.swing.SidePaneItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.ComponentUI;

/**
 * Paints a SidePane as a row (north, south) or column (east, west) of items, one after the other,
 * with a gradient behind each. A press on an item selects it in its group and hands the press to
 * the item's mouse listener.
 */
public class BasicSidePaneUI extends SidePaneUI {
    private static final int THICKNESS = 22;
    private static final int GAP = 4;

    protected SidePane _sidePane;
    private SidePaneItem _rolloverItem;
    private final MouseInputAdapter _mouseHandler = new MouseInputAdapter() {
        public void mousePressed(MouseEvent e) {
            int index = getSelectedItemIndex(e.getPoint());
            if (index < 0) {
                return;
            }
            SidePaneItem item = getItemForIndex(index);
            getGroupForIndex(index).setSelectedItem(item);
            if (item.getMouseListener() != null) {
                item.getMouseListener().mousePressed(e);
            }
            _sidePane.repaint();
        }

        public void mouseMoved(MouseEvent e) {
            int index = getSelectedItemIndex(e.getPoint());
            setRolloverItem(index < 0 ? null : getItemForIndex(index));
        }

        public void mouseExited(MouseEvent e) {
            setRolloverItem(null);
        }
    };

    public static ComponentUI createUI(JComponent c) {
        return new BasicSidePaneUI();
    }

    public void installUI(JComponent c) {
        _sidePane = (SidePane) c;
        installDefaults();
        c.addMouseListener(_mouseHandler);
        c.addMouseMotionListener(_mouseHandler);
    }

    public void uninstallUI(JComponent c) {
        c.removeMouseListener(_mouseHandler);
        c.removeMouseMotionListener(_mouseHandler);
        uninstallDefaults();
        _sidePane = null;
    }

    protected void installDefaults() {
        LookAndFeel.installColorsAndFont(_sidePane, "SidePane.background", "SidePane.foreground", "SidePane.font");
        LookAndFeel.installProperty(_sidePane, "opaque", Boolean.TRUE);
    }

    protected void uninstallDefaults() {
    }

    private void setRolloverItem(SidePaneItem item) {
        if (item != _rolloverItem) {
            _rolloverItem = item;
            _sidePane.repaint();
        }
    }

    private boolean isVertical() {
        int side = _sidePane.getAttachedSide();
        return side == SwingConstants.EAST || side == SwingConstants.WEST;
    }

    private List<SidePaneItem> getItems() {
        List<SidePaneItem> items = new ArrayList<SidePaneItem>();
        for (SidePaneGroup group : _sidePane.getGroups()) {
            items.addAll(group);
        }
        return items;
    }

    /**
     * The bounds of each item, in the order of getItems.
     */
    private List<Rectangle> getItemBounds() {
        List<Rectangle> bounds = new ArrayList<Rectangle>();
        FontMetrics fm = _sidePane.getFontMetrics(_sidePane.getFont());
        int at = GAP;
        for (SidePaneItem item : getItems()) {
            Icon icon = item.getIcon();
            int length = fm.stringWidth(item.getTitle() == null ? "" : item.getTitle()) + 2 * GAP + (icon != null ? icon.getIconWidth() + GAP : 0);
            bounds.add(isVertical() ? new Rectangle(1, at, THICKNESS, length) : new Rectangle(at, 1, length, THICKNESS));
            at += length + GAP;
        }
        return bounds;
    }

    public Dimension getPreferredSize(JComponent c) {
        List<Rectangle> bounds = getItemBounds();
        if (bounds.isEmpty()) {
            return new Dimension(0, 0);
        }
        Rectangle last = bounds.get(bounds.size() - 1);
        return isVertical() ? new Dimension(THICKNESS + 2, last.y + last.height + GAP) : new Dimension(last.x + last.width + GAP, THICKNESS + 2);
    }

    public void paint(Graphics g, JComponent c) {
        paintBackground(g, c);
        List<SidePaneItem> items = getItems();
        List<Rectangle> bounds = getItemBounds();
        for (int i = 0; i < items.size(); i++) {
            paintItemBackground(items.get(i), g, bounds.get(i), i);
            paintItem(items.get(i), g, bounds.get(i));
        }
    }

    protected void paintBackground(Graphics g, JComponent c) {
        if (c.isOpaque()) {
            g.setColor(c.getBackground());
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
        }
    }

    protected void paintItemBackground(SidePaneItem item, Graphics g, Rectangle rect, int index) {
        Color[] colors = getGradientColors(item);
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(isVertical() ? new GradientPaint(rect.x, 0, colors[0], rect.x + rect.width, 0, colors[1])
                : new GradientPaint(0, rect.y, colors[0], 0, rect.y + rect.height, colors[1]));
        if (isRoundedCorner()) {
            g2.fillRoundRect(rect.x, rect.y, rect.width, rect.height, 6, 6);
        }
        else {
            g2.fillRect(rect.x, rect.y, rect.width, rect.height);
        }
        g2.setColor(colors[1].darker());
        if (isRoundedCorner()) {
            g2.drawRoundRect(rect.x, rect.y, rect.width - 1, rect.height - 1, 6, 6);
        }
        else {
            g2.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
        }
    }

    /**
     * Draws the icon and title along the item; turned by a quarter on the east and west sides.
     */
    private void paintItem(SidePaneItem item, Graphics g, Rectangle rect) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(rect.x, rect.y);
        if (isVertical()) {
            g2.rotate(Math.PI / 2);
            g2.translate(0, -rect.width);
        }
        int x = GAP;
        Icon icon = item.getIcon();
        if (icon != null) {
            icon.paintIcon(_sidePane, g2, x, (THICKNESS - icon.getIconHeight()) / 2);
            x += icon.getIconWidth() + GAP;
        }
        g2.setFont(_sidePane.getFont());
        g2.setColor(item.getForeground() != null ? item.getForeground() : _sidePane.getForeground());
        FontMetrics fm = g2.getFontMetrics();
        g2.drawString(item.getTitle() == null ? "" : item.getTitle(), x, (THICKNESS - fm.getHeight()) / 2 + fm.getAscent());
        g2.dispose();
    }

    /**
     * The start and end color of an item's gradient: its own background fading to a darker one,
     * else the pane's highlight or background colors.
     */
    protected Color[] getGradientColors(SidePaneItem item) {
        Color start = item.getBackground();
        if (start == null) {
            start = isItemHighlighted(item) ? _sidePane.getBackground().brighter() : _sidePane.getBackground();
        }
        return new Color[]{start, start.darker()};
    }

    protected boolean isItemHighlighted(SidePaneItem item) {
        return item.isSelected() || item == _rolloverItem;
    }

    public ThemePainter getPainter() {
        return (ThemePainter) UIDefaultsLookup.get("Theme.painter");
    }

    protected boolean isRoundedCorner() {
        return false;
    }

    public int getSelectedItemIndex(Point p) {
        List<Rectangle> bounds = getItemBounds();
        for (int i = 0; i < bounds.size(); i++) {
            if (bounds.get(i).contains(p)) {
                return i;
            }
        }
        return -1;
    }

    public SidePaneGroup getGroupForIndex(int index) {
        int at = 0;
        for (SidePaneGroup group : _sidePane.getGroups()) {
            if (index < at + group.size()) {
                return group;
            }
            at += group.size();
        }
        return null;
    }

    public SidePaneItem getItemForIndex(int index) {
        List<SidePaneItem> items = getItems();
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }
}

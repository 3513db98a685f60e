package com.jidesoft.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseListener;

import javax.swing.Icon;

/**
 * An item in a side pane. Each item has a title, an icon and a content component.
 */
public class SidePaneItem {
    private Icon icon;
    private String title;
    private Component component;
    private Color foreground;
    private Color background;
    private MouseListener mouseListener;
    /**
     * Items start unselected; no constructor sets this flag.
     */
    private boolean selected = false;

    /**
     * Has no icon, component or mouse listener; foreground and background stay null until set.
     */
    public SidePaneItem(String title) {
        this(title, null, null, null);
    }

    /**
     * Creates an item.
     *
     * @param title the title of the item
     * @param icon  the icon of the item
     */
    public SidePaneItem(String title, Icon icon) {
        this(title, icon, null);
    }

    /**
     * Creates an item.
     *
     * @param title     the title of the item
     * @param icon      the icon of the item
     * @param component the content component of the item. It can be null.
     */
    public SidePaneItem(String title, Icon icon, Component component) {
        this(title, icon, component, null);
    }

    /**
     * Every field goes through its setter, so any argument may be null and none is checked.
     */
    public SidePaneItem(String title, Icon icon, Component component, MouseListener mouseListener) {
        setTitle(title);
        setIcon(icon);
        setComponent(component);
        setMouseListener(mouseListener);
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Component getComponent() {
        return component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    public MouseListener getMouseListener() {
        return mouseListener;
    }

    public void setMouseListener(MouseListener mouseListener) {
        this.mouseListener = mouseListener;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    /**
     * A null value means the side pane UI picks theme gradient colors instead of deriving them
     * from this color.
     */
    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }
}

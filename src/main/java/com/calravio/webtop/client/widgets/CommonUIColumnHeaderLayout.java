/*
 * Lays out a column header. Every visible child is placed at its preferred size at the top inset,
 * either at x 0 or flush with the right edge when rightAlign is set, so children share one
 * position rather than sitting side by side. Size queries use totals from setSizes plus insets,
 * with a height never below 26. The given label is the one child clipped to the container when it
 * is wider.
 */
package com.calravio.webtop.client.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JTextPane;

public class CommonUIColumnHeaderLayout implements LayoutManager
{
    private int minWidth = 0;
    private int minHeight = 0;
    private int preferredWidth = 0;
    private int preferredHeight = 0;
    /**
     * Cleared by either size query, so layoutContainer calls setSizes itself only before the first
     * query.
     */
    private boolean sizeUnknown = Boolean.TRUE;
    private static final int ROW_HEIGHT = 26;
    private JTextPane label;
    private boolean rightAlign;

    public CommonUIColumnHeaderLayout(boolean rightAlign, JTextPane label)
    {
        this.rightAlign = rightAlign;
        this.label = label;
    }
    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    private void setSizes(Container parent)
    {
        int nComps = parent.getComponentCount();
        Dimension d = null;

        //Reset preferred/minimum width and height.
        preferredWidth = 0;
        preferredHeight = 0;
        minWidth = 0;
        minHeight = 0;
        for(int i = 0; i < nComps; i++)
        {
            Component c = parent.getComponent(i);
            if(c.isVisible())
            {
                // Widths and heights of visible children are summed, minWidth is the widest
                // minimum width, and minHeight equals the summed height. Children of 40x20 and
                // 30x10 give a preferred size of 70x30 and a minimum height of 30.
                d = c.getPreferredSize();
                preferredWidth += d.width;
                preferredHeight += d.height;
                minWidth = Math.max(c.getMinimumSize().width, minWidth);
                minHeight = preferredHeight;
            }
        }
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        Dimension dim = new Dimension(0,0);
        setSizes(parent);

        //Always add the container's insets!
        Insets insets = parent.getInsets();
        dim.width = preferredWidth + insets.left + insets.right;
        dim.height = preferredHeight + insets.top + insets.bottom;

        sizeUnknown = Boolean.FALSE;
        // One 80x18 child with zero insets yields 80x26.
        if (dim.height < ROW_HEIGHT) {
			dim.height = ROW_HEIGHT;
        }
        return dim;
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        Dimension dim = new Dimension(0,0);
        //Always add the container's insets!
        Insets insets = parent.getInsets();
        // Uses the totals from the last setSizes call. Before any preferredLayoutSize call these
        // are zero, giving just the insets' width and a height of 26.
        dim.width = minWidth + insets.left + insets.right;
        dim.height = minHeight + insets.top + insets.bottom;
        if (dim.height < ROW_HEIGHT) {
			dim.height = ROW_HEIGHT;
        }
        sizeUnknown = Boolean.FALSE;
        return dim;
    }

    public void layoutContainer(Container parent)
    {
        Insets insets = parent.getInsets();
        int nComps = parent.getComponentCount();
        int x = 0;
        int y = insets.top;
        //Go through the components' sizes, if neither
        //preferredSize nor minimumSize has been
        //called.
        if(sizeUnknown)
        {
            this.setSizes(parent);
        }
        for(int i = 0; i < nComps; i++)
        {
            Component c = parent.getComponent(i);
            if(c.isVisible())
            {
                Dimension d = c.getPreferredSize();
                if (rightAlign) {
                	// A child wider than the container gets a negative x here.
                	x = parent.getWidth() - d.width;
                }
                //Put column one label to the furthest available width
                if (c == label && d.width > parent.getWidth()) {
                	// The label is given the container's full height, not its height less the top
                	// inset.
                	d.width = parent.getWidth();
                	d.height = parent.getHeight();
                }
                //Set the component's size and position.
                c.setBounds(x,y,d.width,d.height);
            }
        }
    }
}

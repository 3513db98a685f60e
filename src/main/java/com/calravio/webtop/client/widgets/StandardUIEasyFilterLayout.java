/*
 * Layout manager that places all children in one row from right to left, at the container's
 * preferred height. Each component except the first gets its preferred width, and the first gets
 * whatever is left; the row is mirrored for right-to-left orientation.
 */
package com.calravio.webtop.client.widgets;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class StandardUIEasyFilterLayout implements LayoutManager {

    public void addLayoutComponent(String name, Component comp) {
    }

    public void layoutContainer(Container parent) {
        Component[] comps = parent.getComponents();
        
        int x = parent.getWidth();
        int height = parent.getPreferredSize().height;
        int y = 0;
        
        // Walks from the last component backwards so x counts down from the right edge. For
        // example, width 300 and preferred widths 80 and 60 for the last two place them at 160 and
        // 240, leaving 160 for component 0 at x 0.
        for (int i = comps.length - 1; i >= 0; i--) {
            Component comp = comps[i];
            
            Dimension size = comp.getPreferredSize();

            size.height = height;
            
            if (i == 0) {
                size.width = x;
            }

            // The computed size is stored as the component's preferred size, so later
            // preferredLayoutSize calls sum these values, including the leftover width given to
            // the first component.
            comp.setPreferredSize(size);
            
            x -= size.width;
            
            // In right-to-left orientation x is mirrored across the container's width.
            comp.setBounds(
                (parent.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT) ? 
                    parent.getWidth() - x - size.width : 
                    x,
                y, 
                size.width,
                size.height
            );
        }        
    }

    public Dimension minimumLayoutSize(Container parent) {
        Component[] comps = parent.getComponents();
        int height = 0;
        int width = 0;
        
        for (int i = 0; i < comps.length; i++) {
            Component comp = comps[i];
            
            height = Math.max(height, comp.getMinimumSize().height);
            width += comp.getMinimumSize().width;
        }

        return new Dimension(width, height);
    }

    public Dimension preferredLayoutSize(Container parent) {
        Component[] comps = parent.getComponents();
        int height = 0;
        int width = 0;
        
        for (int i = 0; i < comps.length; i++) {
            Component comp = comps[i];
            
            height = Math.max(height, comp.getPreferredSize().height);
            width += comp.getPreferredSize().width;
        }

        return new Dimension(width, height);
    }

    public void removeLayoutComponent(final Component comp) {
    }
    
}

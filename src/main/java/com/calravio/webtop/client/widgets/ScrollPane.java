/*
 * Scroll pane whose viewport layout, in right-to-left orientation, scrolls a wider view to its
 * right end. This happens after the pane's width has changed by more than 10 pixels from the last
 * recorded width: setBounds records the change, and the next layout pass consumes it.
 */
package com.calravio.webtop.client.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.ViewportLayout;

/**
 * A scroll pane.
 */
public class ScrollPane extends JScrollPane {

    private int m_oldWidth = -1;
    private boolean m_resized = false;
    
    public ScrollPane(Component view) {
        super(view);
    }
    
    protected JViewport createViewport() {
        ViewportLayout vpl = new ViewportLayout() {
            public void layoutContainer(Container parent) {
                super.layoutContainer(parent);
                
                // The flag is cleared first, so only one layout pass per qualifying resize moves
                // the view. In left-to-right orientation the flag stays set.
                if (!getComponentOrientation().isLeftToRight() && m_resized) {
                    m_resized = false;
                    
                    JViewport vp = (JViewport)parent;
                    Component view = vp.getView();
                    Scrollable scrollableView = null;
        
                    if (view == null) {
                        return;
                    } else if (view instanceof Scrollable) {
                        scrollableView = (Scrollable)view;
                    }
        
                    Dimension viewPrefSize = view.getPreferredSize();
                    Dimension vpSize = vp.getSize();
                    
                    Dimension viewSize = new Dimension(viewPrefSize);
                    
                    Point viewPosition = vp.getViewPosition();

                    // A non-Scrollable view that is narrower than the viewport and scrolled to its
                    // left edge is widened to fill the viewport.
                    if (scrollableView == null && viewPosition.x <= 0 && vpSize.width > viewPrefSize.width) {
                        viewSize.width = vpSize.width;
                        vp.setViewSize(viewSize);
                    }
                    
                    if (vpSize.width < viewPrefSize.width) {
                        // Scrolls to the rightmost position: a 600-pixel view in a 400-pixel
                        // viewport gets x = 200.
                        viewPosition.x = viewPrefSize.width - vpSize.width;
        
                        vp.setViewPosition(viewPosition);
                    }
                }
            }            
        };
        
        JViewport vp = new JViewport();
        vp.setLayout(vpl);
        return vp;
    }

    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        
        // m_oldWidth starts at -1, so the first setBounds with a width above 9 counts as a resize.
        // Later changes of 10 pixels or less are ignored.
        if (Math.abs(m_oldWidth - w) > 10) {
            m_oldWidth = w;
            m_resized = true;
        }
    }
    
}

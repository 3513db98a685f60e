/*
 * Split pane that opens the divider at the top component's preferred size. Once the pane is larger
 * than 200 pixels, it clamps the divider so the bottom component keeps its minimum size. A
 * double-click toggles the divider between the top component's minimum and preferred size. The
 * constructor sets the initial divider and, for vertical splits, adds a resize listener;
 * getDividerLocation corrects the location whenever it is read; setUI adds the double-click
 * listener to the divider of each Basic UI.
 */
package com.calravio.webtop.client.widgets;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A split pane.
 */
public class SplitPane extends JSplitPane {

    public SplitPane() {
        super();
    }
    
    public SplitPane(int a_type, JComponent a_topComponent, JComponent a_bottomComponent) {
        super(a_type, a_topComponent, a_bottomComponent);

        setContinuousLayout(false);
        
        if (getOrientation() == VERTICAL_SPLIT) {
            setDividerLocation(a_topComponent.getPreferredSize().height);
            
            addComponentListener(new ComponentListener() {
                public void componentShown(ComponentEvent event) {}
        
                // After a resize, a divider above the header's preferred height is pushed down to
                // it, but never so far that the footer falls below its minimum height. For
                // example, height 500, header 120, footer minimum 100 and divider 80 give min(400,
                // 120) = 120.
                public void componentResized(ComponentEvent event) {
                    int height = getHeight();
                    int prefHeightHeader = getTopComponent().getPreferredSize().height;
                    int minHeightFooter = getBottomComponent().getMinimumSize().height;

                    if (getDividerLocation() < prefHeightHeader) {
                        int maxHeightHeader = height - minHeightFooter;
                        
                        setDividerLocation(Math.min(maxHeightHeader, prefHeightHeader));
                    }
                }
        
                public void componentMoved(ComponentEvent event) {}
        
                public void componentHidden(ComponentEvent event) {}
            });
        } else {
            setDividerLocation(a_topComponent.getPreferredSize().width);
        }
    }    
    
    /**
     * Reading the location also corrects it. Once the pane is taller (or wider) than 200 pixels, a
     * divider that would leave the bottom component under its minimum size is moved to size minus
     * minimum, and that value is returned. For example, height 300, minimum 80 and divider 250
     * give 220.
     */
    public int getDividerLocation() {
        if (getOrientation() == VERTICAL_SPLIT) {
            int height = getHeight();
            
            if (height > 200) {
                int min = getBottomComponent().getMinimumSize().height;
                
                if (super.getDividerLocation() > height - min) {
                    setDividerLocation(height - min);
                    return height - min;
                }
            }
        } else {
            int width = getWidth();
            int min = getBottomComponent().getMinimumSize().width;
            
            if ((width > 200) && (super.getDividerLocation() > width - min)) {
                setDividerLocation(width - min);
                return width - min;
            }
        }
            
        return super.getDividerLocation();
    }
    
    public void setUI(final SplitPaneUI a_ui) {
        super.setUI(a_ui);
        
        if (a_ui instanceof BasicSplitPaneUI) {
            MouseListener dividerMouseListener = new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // On a double-click, a divider within 10 pixels of the top component's minimum
                    // size expands to the preferred size; otherwise it collapses to the minimum
                    // size.
                    if (e.getClickCount() == 2) {
                        if (getOrientation() == VERTICAL_SPLIT) {
                            int loc = ((BasicSplitPaneUI)getUI()).getDivider().getY();
                                
                            if (loc < getTopComponent().getMinimumSize().height + 10) {
                                int newLoc = getTopComponent().getPreferredSize().height;
                                setDividerLocation(newLoc);
                            } else {
                                int newLoc = getTopComponent().getMinimumSize().height;
                                setDividerLocation(newLoc);
                            }
                        } else {
                            int loc = ((BasicSplitPaneUI)getUI()).getDivider().getX();
        
                            if (loc < getTopComponent().getMinimumSize().width + 10) {
                                int newLoc = getTopComponent().getPreferredSize().width;
                                setDividerLocation(newLoc);
                            } else {
                                int newLoc = getTopComponent().getMinimumSize().width;
                                setDividerLocation(newLoc);
                            }
                        }
                        
                        // updateUI reinstalls the UI through setUI, which adds this listener again
                        // to the divider of the new UI.
                        updateUI();
                    }
                }            
            };
            
            BasicSplitPaneUI ui = (BasicSplitPaneUI)a_ui;
        
            ui.getDivider().addMouseListener(dividerMouseListener);
        }            
    }

}

package com.calravio.webtop.client.widgets;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A Swing titled pane which allows component at a predefined location
 * in its border 
 */
public class ComponentTitledPane extends JPanel {
    /**
     * Panel whose border title is a live component. Callers put their children into the content
     * pane, not into this panel.
     */
    protected ComponentTitledBorder border;
    protected JComponent component;
    protected JPanel panel;
    
    /**
     * Creates a compound border with a null outside border, 
     * a null inside border, and the title component is created from a label with empty title
     */
    public ComponentTitledPane(){
        this(new JLabel(""));
    }    
        
    /**
     * Creates a compound border with a null outside border, 
     * a null inside border, and the given place; the caption comes from the specified component.
     * @param comp  the component to be displayed at the specified location
     */
    public ComponentTitledPane(JComponent comp) {
        super();
        component = comp;
        border = new ComponentTitledBorder(comp);
        setBorder(border);
        panel = new JPanel();
        // A null layout is used because doLayout places the title component and the content panel
        // itself.
        setLayout(null);
        add(comp);
        add(panel);
    }
    
    public JComponent getTitleComponent(){
        return component;
    }
    
    public void setTitleComponent(JComponent comp){
        // The child and the border's reference are swapped together so the painted edge and the
        // laid-out title stay in step.
        remove(component);
        add(comp);
        border.setTitleComponent(comp);
        component = comp;
    }
    
    public JPanel getContentPane(){
        return panel;
    }
    
    public void doLayout(){
        Insets insets = getInsets();
        Rectangle rect = getBounds();
        // getComponentRect works in this pane's own coordinates, so the origin is zeroed.
        rect.x=0;
        rect.y=0;
        Rectangle ctr = border.getComponentRect(rect,insets);
        
        component.setBounds(ctr);
        rect.x+=insets.left;
        rect.y+=insets.top;
        rect.width-=insets.left+insets.right;
        rect.height-=(insets.top + insets.bottom);
        panel.setBounds(rect);
    }
    
    public Dimension getMinimumSize(){
        // The clone keeps the added insets out of the Dimension returned by the panel.
        Dimension dim = (Dimension)panel.getMinimumSize().clone();
        // The insets are computed with the title component so the title band is counted in the
        // size.
        Insets insets = border.getBorderInsets(component);
        dim.height+=insets.top;
        dim.height+=insets.bottom;
        dim.width+=insets.left;
        dim.width+=insets.right;
        return dim;
    }
    
    public Dimension getPreferredSize(){
        Dimension dim = (Dimension)panel.getPreferredSize().clone();
        Insets insets = border.getBorderInsets(component);
        dim.height+=insets.top;
        dim.height+=insets.bottom;
        dim.width+=insets.left;
        dim.width+=insets.right;
        return dim;
    }
}

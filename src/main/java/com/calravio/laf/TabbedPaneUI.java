/*
 * Draws a tabbed pane from image strips instead of bordered tabs. Selected tabs are built from
 * left, middle and right images, while unselected tabs and the whole tab strip reuse one stretched
 * image. The tab row height is fixed at 24 pixels, and the only padding is 10 pixels on each side
 * of a tab's content.
 */
package com.calravio.laf;

import com.calravio.webtop.client.StaticDropShadowBorder;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

public class TabbedPaneUI extends BidiTabbedPaneUI 
{
    /**
     * Kept from construction because paintTabAreaBackground receives no component but needs its
     * width.
     */
    private JComponent m_component = null;

    public TabbedPaneUI(JComponent component)
    {
        super(component);
        m_component = component;
    }

    public static ComponentUI createUI(JComponent jcomponent) 
    {
        return(new TabbedPaneUI(jcomponent));
    }

    public void paint(Graphics g,JComponent c)
    {
		Border b = c.getBorder();
		if(b instanceof StaticDropShadowBorder)
		{
			StaticDropShadowBorder dropShadow = (StaticDropShadowBorder) b;
			// The drop-shadow border's south side is turned on only while the pane holds six or
			// fewer child components, and this is re-checked on every paint.
			dropShadow.setDrawSouth(c.getComponentCount() <= 6);
		}
        super.paint(g,c);
    }
    
    public void paintBackground(Graphics g,Component c)
	{	
	    paintTabBackground(g, -1, -1, 0, 0, c.getWidth(), 24, false);	    
	}
	
    protected void paintTabAreaBackground(Graphics g,Rectangle r,int index)
    {
        paintTabBackground(g,-1,-1,0,0,m_component.getWidth(),24,false);
    }

    protected void paintTabBackground(Graphics g,int tabPlacement,int tabIndex,int x,int y,int w,int h,boolean isSelected)
    {
        // For w = 80 the left image goes at x, the middle is stretched to 68 pixels starting at
        // x+6, and the right image sits at x+74, leaving 6 pixels for each end image; the middle's
        // height is fixed at 24 rather than h.
        if(isSelected)
        {
            Image img = ResourceFactory.makeIcon("laf/icons/tabbottomleft.png").getImage();
            g.drawImage(img,x,y,null);

            img = ResourceFactory.makeIcon("laf/icons/tabbottommiddle.png").getImage();
            g.drawImage(img,x+6,y,w-12,24,null);

            img = ResourceFactory.makeIcon("laf/icons/tabbottomright.png").getImage();
            g.drawImage(img,x+w-6,y,null);
        }
        else
        {
            Image img = ResourceFactory.makeIcon("laf/icons/tabbottomunselected.png").getImage();
            g.drawImage(img,x,y,w,h,null);
        }
    }

    protected void paintTabBorder(Graphics g,int tabPlacement,int tabIndex,int x,int y,int w,int h,boolean isSelected)
    {
    }

    protected Insets getTabAreaInsets(int tabPlacement) 
    {
        return(new Insets(0,0,0,0));
    }

    protected Insets getSelectedTabPadInsets(int tabPlacement) 
    {
        return(new Insets(0,0,0,0));
    }

    protected Insets getContentBorderInsets(int tabPlacement) 
    {
        return(new Insets(0,0,0,0));
    }

    protected Insets getTabInsets(int tabPlacement,int tabIndex) 
    {
        return(new Insets(0,10,0,10));
    }

    protected int calculateMaxTabHeight(int tabPlacement)
    {
        return(24);
    }
}

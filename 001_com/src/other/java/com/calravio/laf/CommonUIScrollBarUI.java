/*
 * Draws scroll bars for the look and feel. The track is painted as a background image chosen by
 * orientation and stretched over the track. Through overridden hooks, the superclass gets a fixed
 * 16 by 16 button size and the image names of the four arrows. Track images are found on each
 * paint through the icon path hierarchy of the component's WebtopUIType.
 */
package com.calravio.laf;

import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;

public class CommonUIScrollBarUI
extends SSAScrollBarUI
{

    private static final Dimension    BUTTON_SIZE 	   = new Dimension(16,16);
 
    private static final String VERTICAL_BACKGROUND  = "bkgd_scrollbar-vertical_16x30.png";
    private static final String HORIZONTAL_BACKGROUND =	"bkgd_scrollbar-horiz_30x16.png";
    private static final String ARROW_NORTH			= 	"scroll_btn_arrow_up_normal.png";
    private static final String ARROW_WEST			=	"scroll_btn_arrow_lft_normal.png";
    private static final String ARROW_SOUTH			=	"scroll_btn_arrow_down_normal.png";
    private static final String ARROW_EAST			=	"scroll_btn_arrow_rt_normal.png";

    
    
    
    /**
     * Package-private, so instances come from createUI, which hands the component on to the
     * superclass constructor.
     */
    CommonUIScrollBarUI(JComponent c)
    {
        super(c);
    }


    public static ComponentUI createUI(JComponent c)
    {
        return new CommonUIScrollBarUI(c);
    }

 
    /**
     * Any orientation other than VERTICAL uses the horizontal image; either image is scaled to the
     * whole track rectangle.
     */
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds)
    {
        String[] pathHierarchy = WebtopUIType.getTypeOf(c).getIconPathHierarchy();
        if (scrollbar.getOrientation() == JScrollBar.VERTICAL)
        {
        	String strImage = VERTICAL_BACKGROUND;
        	Image image  = ResourceFactory.seekIcon(strImage, c, pathHierarchy).getImage();
            g.drawImage(image, trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height, null);
        }
        else
        {
        	String strImage = HORIZONTAL_BACKGROUND;
        	Image image = ResourceFactory.seekIcon(strImage, c, pathHierarchy).getImage();
            g.drawImage(image, trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height, null);
        }
    }


	/**
	 * Both orientations return this same shared Dimension instance.
	 */
	@Override
	Dimension getVerticalButtonSize() 
	{
		return BUTTON_SIZE;
	}


	@Override
	Dimension getHorizontalButtonSize() 
	{
		return BUTTON_SIZE;
	}


	/**
	 * Arrow hooks return bare file names, resolved as images by code outside this class.
	 */
	@Override
	String getArrowNorth() 
	{
		return ARROW_NORTH;
	}


	@Override
	String getArrowWest() 
	{
		return ARROW_WEST;
	}


	@Override
	String getArrowSouth() 
	{
		return ARROW_SOUTH;
	}


	@Override
	String getArrowEast() 
	{
		return ARROW_EAST;
	}

}

/*
 * Paints the title strip of docked frames. Ordinary frames get a vertical gradient with a
 * one-pixel bottom line. Internal and startup frames get a header built from a left image, a
 * stretched centre image and a right image. Border painting is suppressed, and the constructor
 * only forwards to DockableFrameUI.
 */
package com.calravio.laf;

import com.jidesoft.docking.DockableFrame;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JInternalFrame;
import javax.swing.UIManager;

public class CommonUIDockableFrameUI extends DockableFrameUI
{
	/**
	 * Height in pixels of the gradient title. The image-based header uses 30 instead.
	 */
	private static int TITLE_HEIGHT = 27;
    /**
     * These homepage colours are read once, when the class is initialised, so later changes to the
     * properties do not reach these fields.
     */
    private static final Color HOMEPAGEUI_INTERNAL_FRAME_START_COLOR = CommonUILookAndFeel.getColorProperty("Homepage.InternalFrameStart");
    private static final Color HOMEPAGEUI_INTERNAL_FRAME_END_COLOR = CommonUILookAndFeel.getColorProperty("Homepage.InternalFrameEnd");
    private static final Color HOMEPAGEUI_INTERNAL_FRAME_BOTTOM_COLOR = CommonUILookAndFeel.getColorProperty("Homepage.InternalFrameBottom");
    
	public CommonUIDockableFrameUI(DockableFrame a_frame, String a_colorName, boolean a_useGradient)
	{
		super(a_frame, a_colorName, a_useGradient); 
	}
	
	/**
	 * No border is painted.
	 */
	protected void paintBorder(Graphics g)
	{
	}
        
	/**
	 * Paints the title background: a gradient for ordinary frames,
	 * header images for internal and startup frames.
	 *
	 * @param g The graphics to paint into.
	 * @param a_InternalFrame - Internal frame we're drawing for.
	 */
	protected static void paintTitleBackground(Graphics g, JInternalFrame a_InternalFrame,
		boolean isInternalFrame, boolean isStartupFrame)
	{
		int height = TITLE_HEIGHT;
	    Color startGrad = null;
	    Color endGrad = null;
	    Color bottomColor = null;

		int width = a_InternalFrame.getWidth();
		
		// Only frames that are neither internal nor startup get the gradient. Either flag alone
		// selects the image header.
		if (isInternalFrame == false && isStartupFrame == false)
		{		
			width = a_InternalFrame.getWidth();
			
		    if ( WebtopUIType.getTypeOf(a_InternalFrame) == WebtopUIType.HomepageUI )
		    {
		        startGrad = HOMEPAGEUI_INTERNAL_FRAME_START_COLOR;
		        endGrad = HOMEPAGEUI_INTERNAL_FRAME_END_COLOR;
		        bottomColor = HOMEPAGEUI_INTERNAL_FRAME_BOTTOM_COLOR;
		    }
		    else
		    {
				startGrad = UIManager.getColor("TopLevelMenu.top");
			  	endGrad = UIManager.getColor("TopLevelMenu.bottom");
			  	bottomColor = UIManager.getColor("TopLevelMenu.line");
			}

	    	// The gradient runs along the horizontal centre, from endGrad at the bottom edge up to
	    	// startGrad at the top.
	    	GradientPaint gp = new GradientPaint(width/2, height, endGrad,
						width/2, 0, startGrad);

			Graphics2D g2d = (Graphics2D)g;

	    	g2d.setPaint(gp);
	    	g.fillRect(0, 0, width, height);
	    	g2d.setPaint(bottomColor);
	    	// The bottom line sits on the last row, y = height - 1, which is 26 for the 27-pixel
	    	// title.
	    	g2d.drawLine(0,height-1, width,height-1);

	    }
	    else
	    {
		    height = 30;

		    int leftBorder = a_InternalFrame.getInsets().left;
		    int rightBorder = a_InternalFrame.getInsets().right;
		
			Image leftImg = ResourceFactory.makeIcon("laf/icons/commonui/bg_dialogHeader_lft_10x30.png").getImage();
			Image centerImg = ResourceFactory.makeIcon("laf/icons/commonui/bg_dialogHeader_ctr_1x30.png").getImage();
			Image rightImg = ResourceFactory.makeIcon("laf/icons/commonui/bg_dialogHeader_rt_10x30.png").getImage();
			
			int imageWidth = leftImg.getWidth(null);
			
			g.drawImage(leftImg,  0, 0, null);
			
			// The centre image is stretched across the gap between the two end caps, less the
			// frame's left and right insets. With width 300, insets 4 and 4, and a 10-pixel cap,
			// it starts at x = 10 and spans 272 pixels. The right cap then starts at 282, exactly
			// where the centre ends.
			g.drawImage(centerImg, imageWidth, 0, 
				width - (2*imageWidth) - leftBorder - rightBorder, height, null);
			
			g.drawImage(rightImg, width - imageWidth - leftBorder - rightBorder, 0, null);
	    }
	}	
}

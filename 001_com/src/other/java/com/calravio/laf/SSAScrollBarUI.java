/*
 * Scroll bar delegate that draws its track, thumb and arrow buttons from images looked up by file
 * name through ResourceFactory.seekIcon. The lookups use the icon path hierarchy of the
 * WebtopUIType of the component the delegate was created for. createUI hands out this delegate
 * only under InforLookAndFeel and a plain BasicScrollBarUI otherwise. The thumb is a stretched
 * body image with natural-size end caps drawn over both ends, and it has a minimum size of 16x16.
 * Button sizes and arrow names come from package-private getters rather than from the constants
 * directly.
 */
package com.calravio.laf;

import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * SSAScrollBarUI provides a scrollbar UI painted with images.
 */
public class SSAScrollBarUI extends BasicScrollBarUI
{
	/**
	 * End-cap and body images for the horizontal thumb; the caps are drawn at natural size over
	 * the stretched body.
	 */
	private final static String HORIZONTAL_RIGHT_THUMB = "sbthumbhorright.png";
	private final static String HORIZONTAL_LEFT_THUMB = "sbthumbhorleft.png";
	private final static String HORIZONTAL_THUMB = "sbthumbhor.png";
	private final static String VERTICAL_BOTTOM_THUMB = "sbthumbverbottom.png";;
	private final static String VERTICAL_TOP_THUMB = "sbthumbvertop.png";
	private final static String VERTICAL_THUMB = "sbthumbver.png";
	/**
	 * Track images, stretched to fill the whole track rectangle.
	 */
	private final static String HORIZONTAL_TRACKER = "sbtrackhor.png";
	private final static String VERTICAL_TRACKER = "sbtrackver.png";
	/**
	 * Minimum thumb size, so the thumb is never laid out shorter than 16 pixels along the scroll
	 * axis.
	 */
	private final static Dimension THUMB_SIZE = new Dimension(16,16);
	/**
	 * Arrow button sizes: 19 along the scroll axis and 16 across it.
	 */
	private final static Dimension HORIZONTAL_BUTTON_SIZE = new Dimension(19,16);
	private final static Dimension VERTICAL_BUTTON_SIZE = new Dimension(16,19);
	/**
	 * Arrow image names, returned through the getArrow methods.
	 */
	private final static String ARROW_NORTH = "sbtop.png";
	private final static String ARROW_WEST = "sbleft.png";
	private final static String ARROW_SOUTH = "sbbottom.png";
	private final static String ARROW_EAST = "sbright.png";
	/**
	 * Component passed to createUI; its WebtopUIType picks the icon path hierarchy for every image
	 * lookup.
	 */
	private final JComponent m_component;
	
	SSAScrollBarUI (JComponent a_component)
	{
		m_component = a_component;
	}
	
	/**
	 * Creates the UI for an SSA Scroll Bar.
	 * @return the SSA ScrollBarUI if the look and feel is an InforLookAndFeel, the Basic ScrollBarUI otherwise
	 */
	public static ComponentUI createUI (JComponent a_comp)
	{
		// The choice is made when the UI is created, so a later look-and-feel change takes effect
		// only when a new delegate is created.
		if (UIManager.getLookAndFeel() instanceof InforLookAndFeel)
			return new SSAScrollBarUI (a_comp);
		else
			return new BasicScrollBarUI();
	}
	
	/**
	 * Creates the decrease button.
	 * @param a_orientation the orientation
	 *  
	 * @return the j button
	 * @see javax.swing.plaf.basic.BasicScrollBarUI#createDecreaseButton(int)
	 */
	@Override
	protected JButton createDecreaseButton(final int a_orientation) 
	{
		// The hierarchy is fetched anew on each call rather than cached.
		final String[] iconPathHierarchy = WebtopUIType.getTypeOf(m_component).getIconPathHierarchy();
		final ScrollButton scrollButton = new ScrollButton();
		scrollButton.setFocusable(false);
		// Unfocusable and borderless, so the button shows just its arrow image.
		scrollButton.setBorder(new EmptyBorder(0,0,0,0));
		
		// NORTH means a vertical bar and gets the 16x19 size; any other orientation is treated as
		// horizontal and gets the 19x16 size, with EAST showing the east arrow and anything else
		// the west arrow.
		if (a_orientation == SwingConstants.NORTH)
		{
			scrollButton.setIcon(ResourceFactory.seekIcon(getArrowNorth(), m_component, iconPathHierarchy));
			scrollButton.setPreferredSize(getVerticalButtonSize());
		}
		else
		{
			if (a_orientation == SwingConstants.EAST)
				scrollButton.setIcon(ResourceFactory.seekIcon(getArrowEast(), m_component, iconPathHierarchy));
			else
				scrollButton.setIcon(ResourceFactory.seekIcon(getArrowWest(), m_component, iconPathHierarchy));
			
			scrollButton.setPreferredSize(getHorizontalButtonSize());
		}
		
		return scrollButton;
	}
	
	/**
	 * Creates the increase button.
	 * @param a_orientation the orientation
	 *  
	 * @return the j button
	 * @see javax.swing.plaf.basic.BasicScrollBarUI#createIncreaseButton(int)
	 */
	@Override
	protected JButton createIncreaseButton(final int a_orientation) 
	{
		final String[] iconPathHierarchy = WebtopUIType.getTypeOf(m_component).getIconPathHierarchy();
		final ScrollButton scrollButton = new ScrollButton();
		scrollButton.setFocusable(false);
		scrollButton.setBorder(new EmptyBorder(0,0,0,0));
		
		// Mirrors createDecreaseButton: SOUTH gets the south arrow and the vertical size, and
		// other orientations get a horizontal button with the east arrow for EAST and the west
		// arrow otherwise.
		if (a_orientation == SwingConstants.SOUTH)
		{
			scrollButton.setIcon(ResourceFactory.seekIcon(getArrowSouth(), m_component, iconPathHierarchy));
			scrollButton.setPreferredSize(getVerticalButtonSize());
		}
		else
		{
			if (a_orientation == SwingConstants.EAST)
				scrollButton.setIcon(ResourceFactory.seekIcon(getArrowEast(), m_component, iconPathHierarchy));
			else
				scrollButton.setIcon(ResourceFactory.seekIcon(getArrowWest(), m_component, iconPathHierarchy));
			
			scrollButton.setPreferredSize(getHorizontalButtonSize());
		}
		
		return scrollButton;
	}

	/**
	 * Package-private hooks; overriding them or the getArrow methods changes sizes and images
	 * without touching button creation.
	 */
	Dimension getVerticalButtonSize()
	{
		return VERTICAL_BUTTON_SIZE;
	}
	
	Dimension getHorizontalButtonSize()
	{
		return HORIZONTAL_BUTTON_SIZE;
	}
	
	/**
	 * Returns the preferred size for the JComponent passed.
	 * @param component the component
	 * @return the preferred width with a height of 16 for vertical scroll bars,
	 *         a width of 16 with the preferred height otherwise
	 */
	@Override
	public Dimension getPreferredSize(JComponent component) 
	{
		if (scrollbar.getOrientation() == JScrollBar.VERTICAL)
			return new Dimension(super.getPreferredSize(component).width,16);
		
        return new Dimension(16,super.getPreferredSize(component).height);
	}
	
	/**
	 * Paint track.
	 *
	 * @param a_g the graphics
	 * @param a_c the component
	 * @param a_trackBounds the track bounds
	 */
	@Override
	protected void paintTrack(final Graphics a_g, final JComponent a_c, final Rectangle a_trackBounds) 
	{
		// Uses m_component for the hierarchy but a_c for the lookup itself.
		final String[] iconPathHierarchy = WebtopUIType.getTypeOf(m_component).getIconPathHierarchy();

        if (scrollbar.getOrientation() == JScrollBar.VERTICAL) 
        {
        	// One image is scaled to the full track bounds, whatever their size.
        	a_g.drawImage(ResourceFactory.seekIcon(VERTICAL_TRACKER, a_c, iconPathHierarchy).getImage(), 
        				 a_trackBounds.x,
        				 a_trackBounds.y,
        				 a_trackBounds.width,
        				 a_trackBounds.height,
        				 null);
        } 
        else 
        {
        	a_g.drawImage(ResourceFactory.seekIcon(HORIZONTAL_TRACKER, a_c, iconPathHierarchy).getImage(), 
       				 a_trackBounds.x,
       				 a_trackBounds.y,
       				 a_trackBounds.width,
       				 a_trackBounds.height,
       				 null);
        }
    }
	
	/**
	 * Paint thumb.
	 *
	 * @param a_g the graphics
	 * @param a_c the component
	 * @param a_thumbRect the thumb rect
	 */
	@Override
	protected void paintThumb(final Graphics a_g, final JComponent a_c, final Rectangle a_thumbRect) 
	{
		final String[] iconPathHierarchy = WebtopUIType.getTypeOf(m_component).getIconPathHierarchy();

        if (scrollbar.getOrientation() == JScrollBar.VERTICAL) 
        {
        	// Body first, then caps on top. Example: a vertical thumb at y=30 with height 50 gets
        	// the body stretched over y=30..80, the top cap at y=30 and the bottom cap at y=76, 4
        	// pixels above the end.
        	a_g.drawImage(ResourceFactory.seekIcon(VERTICAL_THUMB, a_c, iconPathHierarchy).getImage(), 
        				a_thumbRect.x,
        				a_thumbRect.y,
        				a_thumbRect.width,
        				a_thumbRect.height,
        				null);
        	
            a_g.drawImage(ResourceFactory.seekIcon(VERTICAL_TOP_THUMB, a_c, iconPathHierarchy).getImage(), 
   				 a_thumbRect.x,
   				 a_thumbRect.y,
   				 null);
            
            a_g.drawImage(ResourceFactory.seekIcon(VERTICAL_BOTTOM_THUMB, a_c, iconPathHierarchy).getImage(), 
					 a_thumbRect.x,
					 a_thumbRect.y + a_thumbRect.height - 4,
					 null);
            
	    } 
        else 
        {
        	a_g.drawImage(ResourceFactory.seekIcon(HORIZONTAL_THUMB, a_c, iconPathHierarchy).getImage(), 
        				 a_thumbRect.x,
        				 a_thumbRect.y,
        				 a_thumbRect.width,
        				 a_thumbRect.height,
        				 null);
        	
            a_g.drawImage(ResourceFactory.seekIcon(HORIZONTAL_LEFT_THUMB, a_c, iconPathHierarchy).getImage(), 
   				 a_thumbRect.x,
   				 a_thumbRect.y,
   				 null);
            
            // The right cap starts 4 pixels before the thumb's right edge, mirroring the bottom
            // cap of the vertical thumb.
            a_g.drawImage(ResourceFactory.seekIcon(HORIZONTAL_RIGHT_THUMB, a_c, iconPathHierarchy).getImage(), 
					 a_thumbRect.x + a_thumbRect.width - 4,
					 a_thumbRect.y,
					 null);
        }   
    }

	/**
	 * Returns the minimum thumb size.
	 *
	 * @return the minimum thumb size
	 */
	@Override
	protected Dimension getMinimumThumbSize() {
		// BasicScrollBarUI's layout enlarges a smaller computed thumb to this size.
		return THUMB_SIZE;
	}	
	
	/**
	 * These return the arrow image names used by both button factories.
	 */
	String getArrowNorth()
	{
		return ARROW_NORTH;
	}
	
	String getArrowWest()
	{
		return ARROW_WEST;
	}
	
	String getArrowSouth()
	{
		return ARROW_SOUTH;
	}
	
	String getArrowEast()
	{
		return ARROW_EAST;
	}
	
	/**
	 * Inner class that represents an SSA Scroll Button.
	 */
	protected class ScrollButton extends JButton
	{
		
		/**
		 * Instantiates a new scroll button.
		 */
		public ScrollButton()
		{
		}
	} //ScrollButton
}

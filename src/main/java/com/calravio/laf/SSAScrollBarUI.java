package com.calravio.laf;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Swing UI delegate that draws the scrollbar from images under InforLookAndFeel. Arrow buttons,
 * thumb ends and track each come from a PNG resource path held in the static fields.
 */
public class SSAScrollBarUI extends BasicScrollBarUI {

	protected static String HORIZONTAL_RIGHT_THUMB = "laf/icons/sbthumbhorright.png";

	protected static String HORIZONTAL_LEFT_THUMB = "laf/icons/sbthumbhorleft.png";

	protected static String HORIZONTAL_THUMB = "laf/icons/sbthumbhor.png";

	protected static String VERTICAL_BOTTOM_THUMB = "laf/icons/sbthumbverbottom.png";

	protected static String VERTICAL_TOP_THUMB = "laf/icons/sbthumbvertop.png";

	protected static String VERTICAL_THUMB = "laf/icons/sbthumbver.png";

	protected static String HORIZONTAL_TRACKER = "laf/icons/sbtrackhor.png";

	protected static String VERTICAL_TRACKER = "laf/icons/sbtrackver.png";

	private final static Dimension THUMB_SIZE = new Dimension(16, 16);

	/**
	 * Width by height: horizontal buttons are 19 wide along the scroll axis and 16 high. Vertical
	 * buttons are the transposed 16 by 19.
	 */
	private final static Dimension HORIZONTAL_BUTTON_SIZE = new Dimension(19, 16);

	private final static Dimension VERTICAL_BUTTON_SIZE = new Dimension(16, 19);

	protected static String ARROW_NORTH = "laf/icons/sbtop.png";

	protected static String ARROW_WEST = "laf/icons/sbleft.png";

	protected static String ARROW_SOUTH = "laf/icons/sbbottom.png";

	protected static String ARROW_EAST = "laf/icons/sbright.png";

	private final JComponent m_component;

	public SSAScrollBarUI(JComponent c) {
		m_component = c;
	}

	/**
	 * @param c
	 *            component to create a UI for
	 * @return the UI object
	 */
	public static ComponentUI createUI(JComponent c) {
		// Any other look and feel gets a plain BasicScrollBarUI, so none of the image painting
		// below applies there.
		if (UIManager.getLookAndFeel() instanceof InforLookAndFeel)
			return new SSAScrollBarUI(c);
		else
			return new BasicScrollBarUI();
	}

	/**
	 * Installs an SSA look and feel on the <code>JScrollBar</code>.
	 */
	public void installUI(JComponent c) {
		scrollbar = (JScrollBar) c;
		// Orientation is set before super.installUI so that the installed layout and button
		// placement already see right-to-left when Framework.getLastBidiMode() is true.
		if (Framework.getLastBidiMode()) {
			scrollbar.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		super.installUI(c);
	}

	/**
	 * Button type used for the scrollbar arrows.
	 */
	public class ScrollButton extends JButton {
	}

	/**
	 * Creates the borderless, unfocusable arrow button at the decreasing end of the scrollbar.
	 */
	protected JButton createDecreaseButton(int orientation) {
		ScrollButton button = new ScrollButton();
		button.setFocusable(false);
		button.setBorder(new EmptyBorder(0, 0, 0, 0));

		// do orientation
		if (orientation == NORTH) {
			// Both NORTH and EAST are matched here. Every other orientation gets the west arrow
			// and the horizontal size.
			setIcon(button, getArrowNorth());
			button.setPreferredSize(getVerticalButtonSize());
		} else if (orientation == EAST) {
			setIcon(button, getArrowEast());
			button.setPreferredSize(getHorizontalButtonSize());
		} else {
			setIcon(button, getArrowWest());
			button.setPreferredSize(getHorizontalButtonSize());
		}

		return button;
	}

	/**
	 * Sets up the icon and disabled icon of the passed in button.
	 * 
	 * @param button
	 *            JButton to be customized
	 * @param arrow
	 *            String reference of the enabled icon
	 */
	private void setIcon(ScrollButton button, String arrow) {
		// The path must end in a four-character extension such as ".png". A path shorter than four
		// characters throws StringIndexOutOfBoundsException.
		button.setIcon(ResourceFactory.makeIcon(arrow));

		// -4 for the .png extension.
		String disabled = arrow.substring(0, arrow.length() - 4) + "_disabled.png";
		ImageIcon disabledIcon = ResourceFactory.makeIcon(disabled);

		// This is an identity check against the shared placeholder. When no disabled image exists,
		// no disabled icon is set and Swing derives one from the enabled icon.
		if (disabledIcon != ResourceFactory.getMissingIcon())
			button.setDisabledIcon(disabledIcon);
	}

	/**
	 * Creates the borderless, unfocusable arrow button at the increasing end of the scrollbar.
	 */
	protected JButton createIncreaseButton(int orientation) {
		ScrollButton button = new ScrollButton();
		button.setFocusable(false);
		button.setBorder(new EmptyBorder(0, 0, 0, 0));

		// do orientation
		if (orientation == SOUTH) {
			setIcon(button, getArrowSouth());
			button.setPreferredSize(getVerticalButtonSize());
		} else if (orientation == EAST) {
			setIcon(button, getArrowEast());
			button.setPreferredSize(getHorizontalButtonSize());
		} else {
			setIcon(button, getArrowWest());
			button.setPreferredSize(getHorizontalButtonSize());
		}
		return button;
	}

	/**
	 * 
	 * @return Dimension the size of vertical scroll buttons
	 */
	public Dimension getVerticalButtonSize() {
		return VERTICAL_BUTTON_SIZE;
	}

	/**
	 * 
	 * @return Dimension the size of horizontal scroll buttons
	 */
	public Dimension getHorizontalButtonSize() {
		return HORIZONTAL_BUTTON_SIZE;
	}

	/**
	 * Determine the preferred scrollbar size.
	 */
	public Dimension getPreferredSize(JComponent c) {
		// A vertical bar keeps the inherited width, and its preferred height is 16. A horizontal
		// bar keeps the inherited height, and its preferred width is 16.
		if (scrollbar.getOrientation() == JScrollBar.VERTICAL)
			return new Dimension(super.getPreferredSize(c).width, 16);
		else
			return new Dimension(16, super.getPreferredSize(c).height);
	}

	/**
	 * Draw the track in an image.
	 */
	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
		if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
			Image img = ResourceFactory.makeIcon(VERTICAL_TRACKER).getImage();
			// The track image is stretched to fill the whole track rectangle.
			g.drawImage(img, trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height, null);
		} else {
			Image img = ResourceFactory.makeIcon(HORIZONTAL_TRACKER).getImage();
			g.drawImage(img, trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height, null);
		}
	}

	/**
	 * Paint the thumb as a stretched middle image with an image at each end.
	 * 
	 */
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
			Image img = ResourceFactory.makeIcon(VERTICAL_THUMB).getImage();
			// The stretched middle is drawn first so the end caps, drawn unscaled afterwards, sit
			// on top of it.
			g.drawImage(img, thumbBounds.x, thumbBounds.y, thumbBounds.width, thumbBounds.height, null);
			img = ResourceFactory.makeIcon(VERTICAL_TOP_THUMB).getImage();
			g.drawImage(img, thumbBounds.x, thumbBounds.y, null);
			img = ResourceFactory.makeIcon(VERTICAL_BOTTOM_THUMB).getImage();
			// The -4 assumes a cap image 4 pixels tall. Example: a thumb at y=20 with height 30
			// gets its bottom cap at y=46.
			g.drawImage(img, thumbBounds.x, thumbBounds.y + thumbBounds.height - 4, null);
		} else {
			Image img = ResourceFactory.makeIcon(HORIZONTAL_THUMB).getImage();
			g.drawImage(img, thumbBounds.x, thumbBounds.y, thumbBounds.width, thumbBounds.height, null);
			img = ResourceFactory.makeIcon(HORIZONTAL_LEFT_THUMB).getImage();
			g.drawImage(img, thumbBounds.x, thumbBounds.y, null);
			img = ResourceFactory.makeIcon(HORIZONTAL_RIGHT_THUMB).getImage();
			// Same 4-pixel assumption horizontally: the right cap starts 4 pixels before the
			// thumb's right edge.
			g.drawImage(img, thumbBounds.x + thumbBounds.width - 4, thumbBounds.y, null);
		}
	}

	/**
	 * @return The minimum size for the thumb for both vertical and horizontal scrollbars.
	 */
	protected Dimension getMinimumThumbSize() {
		// Shared 16x16 instance. Callers must not modify it, or every scrollbar's minimum thumb
		// changes.
		return THUMB_SIZE;
	}

	/**
	 * @return String reference for how an up arrow is defined.
	 */
	public String getArrowNorth() {
		return ARROW_NORTH;
	}

	/**
	 * @return String reference for how a left arrow is defined.
	 */
	public String getArrowWest() {
		return ARROW_WEST;
	}

	/**
	 * @return String reference for how a down arrow is defined.
	 */
	public String getArrowSouth() {
		return ARROW_SOUTH;
	}

	/**
	 * @return String reference for how a right arrow is defined.
	 */
	public String getArrowEast() {
		return ARROW_EAST;
	}

}

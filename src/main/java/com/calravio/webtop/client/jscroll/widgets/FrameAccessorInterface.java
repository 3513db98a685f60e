package com.calravio.webtop.client.jscroll.widgets;

/**
 * A component that stands for an internal frame of the scrolling desktop, such as its tab button.
 */
public interface FrameAccessorInterface
{
	/**
	 * Implementations stand for the frame given here.
	 */
	void setAssociatedFrame(JScrollInternalFrame a_frame);

	JScrollInternalFrame getAssociatedFrame();
}

package com.calravio.webtop.client;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Interface to implement for buttons that can be in checkable state (on / off)
 * 
 */
public interface ICheckableButton
{
	/**
	 * 1 pixel top and bottom, 3 left and right, for buttons shown unchecked.
	 */
	public final static Border UNCHECKED_BORDER = BorderFactory.createEmptyBorder(1, 3, 1, 3);
	
	public void setChecked(boolean checked);
}

package com.calravio.webtop.client.widgets;

/**
 * Creates an implementation of the interface, for the common UI look and feel
*/
public class CommonUIImageParameters implements IImageParameters 
{
	/**
	 * Creates the object
	 */
	public CommonUIImageParameters()
	{
	}
	/**
	 *Returns the delete icon for XFile and XPathLocation widgets
	*/
	public String getDeleteIconName()
	{
		// The icon paths are relative resource names used by XFile and XPathLocation widgets.
		return ICON_DELETE;
	}

	/**
	 * Returns the open icon for XFile and XPathLocation widgets
	 */
	public String getOpenIconName()
	{
		return ICON_OPEN;		
	}
	
	/**
	 * Returns the intervals for xfile, xpathwidget
	 */	
	public int getIconSpace()
	{
		return ICON_SPACE;
	}
	
	
	//PRIVATE FIELDS
	private static final String ICON_DELETE = "laf/icons/commonui/icn_grid_tiny_delete.png";
	private static final String ICON_OPEN = "laf/icons/commonui/icn_tiny_folder_closed.png";
	/**
	 * Spacing in pixels between the icons.
	 */
	private static final int ICON_SPACE = 3;


	
}

package com.calravio.webtop.client.jscroll.widgets;

import java.awt.Color;

/**
 * Constants of the scrolling desktop's widgets.
 */
public interface DesktopConstants
{
	/**
	 * Caption colour of a tab button whose frame has changed contents.
	 */
	Color CONTENTS_CHANGED_COLOR = Color.red;
}

package com.calravio.webtop.client.widgets;

import javax.swing.JSplitPane;

@SuppressWarnings("serial")
public class JBidiSplitPane extends JSplitPane
{

	/**
	 *  Constructor that creates a <code>JSplitPane</code> instance with a
	 *  horizontal split orientation.
	 */

	public JBidiSplitPane()
	{
		// A horizontal split places the two children side by side, left and right of the divider.
		super(JSplitPane.HORIZONTAL_SPLIT);
	}
}

/*
 * Action listener bound to a column header that calls sort on the header's column each time its
 * action fires.
 */
package com.calravio.webtop.client.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class XGridClosure9 implements ActionListener
{
	// Outer objects
	private final XGrid.ColumnHeader columnHeader;

	///////////////////////////////////////////////////////////////////////////

	XGridClosure9(XGrid.ColumnHeader columnHeader)
	{
		this.columnHeader = columnHeader;
	}

	///////////////////////////////////////////////////////////////////////////
	// ActionListener implementation
	///////////////////////////////////////////////////////////////////////////

	public void actionPerformed(ActionEvent e)
	{
		// m_column is read through the header when the event fires, so the column the header holds
		// at that moment is the one sorted.
		columnHeader.m_column.sort();
	}
}

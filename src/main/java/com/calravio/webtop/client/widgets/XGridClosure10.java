/*
 * Action listener bound to a row header. When its action fires, it reads the header's grid and row
 * number and passes that row number to the grid listener's executeRowCommand.
 */
package com.calravio.webtop.client.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class XGridClosure10 implements ActionListener
{
	// Outer objects
	private final XGrid.RowHeader rowHeader;

	///////////////////////////////////////////////////////////////////////////

	XGridClosure10(XGrid.RowHeader rowHeader)
	{
		this.rowHeader = rowHeader;
	}

	///////////////////////////////////////////////////////////////////////////
	// ActionListener implementation
	///////////////////////////////////////////////////////////////////////////


	public void actionPerformed(ActionEvent e)
	{
		// m_rowNumber is read when the event fires rather than at construction, so the row the
		// header holds at that moment is used.
		rowHeader.grid.m_gridListener.executeRowCommand(rowHeader.m_rowNumber);
	}

}

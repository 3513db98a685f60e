/*
 * Deferred handler for a click on a row header. It stores the header and the mouse event, and when
 * run it either executes the row command or changes the row's selection.
 */
package com.calravio.webtop.client.widgets;

import java.awt.event.MouseEvent;

class XGridClosure11 implements Runnable
{
	// Outer objects
	private final XGrid.RowHeader rowHeader;

	// Event arguments
	private final MouseEvent e;

	///////////////////////////////////////////////////////////////////////////

	XGridClosure11(XGrid.RowHeader rowHeader, MouseEvent e)
	{
		this.rowHeader = rowHeader;
		this.e = e;
	}

	///////////////////////////////////////////////////////////////////////////
	// Runnable implementation
	///////////////////////////////////////////////////////////////////////////

  	public void run()
	{
		// double click executes the row command
		if(e.getClickCount()>1)
		{
			rowHeader.grid.m_gridListener.executeRowCommand(rowHeader.m_rowNumber);
		}
		else // select row:
		{
			// Passes the inverse of m_selected along with the click's modifier mask. For example,
			// an already selected row sends false.
			rowHeader.grid.onChangeRowSelection(!rowHeader.m_selected,rowHeader.m_rowNumber,e.getModifiers());
		}
	}


}

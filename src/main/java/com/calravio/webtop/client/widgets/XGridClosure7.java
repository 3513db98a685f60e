/*
 * Action listener for the column order dialog that calls moveSelectedColumnDown each time its
 * action fires.
 */
package com.calravio.webtop.client.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class XGridClosure7 implements ActionListener
{
	// Outer objects
	private final XGrid.ChangeColumnOrderDialog dialog;

	///////////////////////////////////////////////////////////////////////////

	XGridClosure7(XGrid.ChangeColumnOrderDialog dialog)
	{
		this.dialog = dialog;
	}

	///////////////////////////////////////////////////////////////////////////
	// ActionListener implementation
	///////////////////////////////////////////////////////////////////////////

	public void actionPerformed(ActionEvent e)
	{
		// Nothing from the event is passed on. The dialog alone decides which column moves and
		// whether it can.
		dialog.moveSelectedColumnDown();
	}


}

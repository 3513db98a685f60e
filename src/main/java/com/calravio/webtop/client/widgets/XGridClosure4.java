/*
 * Action listener for the column order dialog that calls showSelectedColumn each time its action
 * fires.
 */
package com.calravio.webtop.client.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class XGridClosure4 implements ActionListener
{
	// Outer objects
	private final XGrid.ChangeColumnOrderDialog dialog;

	///////////////////////////////////////////////////////////////////////////

	XGridClosure4(XGrid.ChangeColumnOrderDialog dialog)
	{
		this.dialog = dialog;
	}

	///////////////////////////////////////////////////////////////////////////
	// ActionListener overrides
	///////////////////////////////////////////////////////////////////////////

	public void actionPerformed(ActionEvent e)
	{
		// Nothing from the event is passed on. The dialog alone decides which column counts as
		// selected.
		dialog.showSelectedColumn();
	}

}

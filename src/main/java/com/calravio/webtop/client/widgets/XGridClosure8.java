/*
 * Action listener for the column order dialog. It clears the grid's customizations through the
 * dialog's grid reference, then calls populate on the dialog.
 */
package com.calravio.webtop.client.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class XGridClosure8 implements ActionListener
{
	// Outer objects
	private final XGrid.ChangeColumnOrderDialog dialog;

	///////////////////////////////////////////////////////////////////////////

	XGridClosure8(XGrid.ChangeColumnOrderDialog dialog)
	{
		this.dialog = dialog;
	}

	///////////////////////////////////////////////////////////////////////////
	// ActionListener implementation
	///////////////////////////////////////////////////////////////////////////

	public void actionPerformed(ActionEvent e)
	{
		dialog.grid.resetCustomizations();
		// This call comes only after resetCustomizations has returned, so populate reads the grid
		// after the reset.
		dialog.populate();
	}


}

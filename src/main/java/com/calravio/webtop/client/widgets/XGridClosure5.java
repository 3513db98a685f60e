/*
 * Key listener for the column order dialog. A plain Enter press calls hideSelectedColumn, and
 * every other key is left alone.
 */
package com.calravio.webtop.client.widgets;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class XGridClosure5 extends KeyAdapter
{
	// Outer objects
	private final XGrid.ChangeColumnOrderDialog dialog;

	///////////////////////////////////////////////////////////////////////////

	XGridClosure5(XGrid.ChangeColumnOrderDialog dialog)
	{
		this.dialog = dialog;
	}

	///////////////////////////////////////////////////////////////////////////
	// KeyListener overrides
	///////////////////////////////////////////////////////////////////////////

	public void keyPressed(KeyEvent e)
	{
		// If Alt, Ctrl or Shift is held, the whole handler is skipped, so Ctrl+Enter does nothing
		// here.
		if(!e.isAltDown() && !e.isControlDown() && !e.isShiftDown())
		{
			switch(e.getKeyCode())
			{
				case KeyEvent.VK_ENTER:
				{
					dialog.hideSelectedColumn();
					// Consuming the event marks the Enter press as handled, so later listeners and
					// default key handling can skip it.
					e.consume();
					break;
				}
			}
		}
	}

}

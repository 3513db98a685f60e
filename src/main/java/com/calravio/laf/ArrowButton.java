package com.calravio.laf;

import javax.swing.JButton;

/**
 * Button that never takes part in focus traversal.
 */

public class ArrowButton extends JButton {
	/**
	 * Returning false keeps the button out of the focus cycle.
	 */
	public boolean isFocusTraversable() { return false; }
}

/*
 * Scroll bar UI that builds a separate SSAScrollBarUI-based instance for each component and hands
 * that component to the superclass.
 */
package com.calravio.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class CommonUIScrollBarUI extends SSAScrollBarUI {
	/* Constructor */
	CommonUIScrollBarUI(JComponent component) {
		super(component);
	}

	public static ComponentUI createUI(JComponent b) {
		return new CommonUIScrollBarUI(b);
	}

}

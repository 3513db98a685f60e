package com.calravio.laf.ux3;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

/**
 * Popup menu delegate of the Ux3 skin: the basic popup menu with the skin's defaults.
 */
public class Ux3PopupMenuUI extends BasicPopupMenuUI
{
	/**
	 * Swing calls this by reflection; every popup menu gets its own delegate.
	 */
	public static ComponentUI createUI(JComponent a_component)
	{
		return new Ux3PopupMenuUI();
	}
}

package com.calravio.laf.ux3;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tool tip delegate of the Ux3 skin: the basic tool tip with the skin's ToolTip.* defaults.
 */
public class Ux3ToolTipUI extends BasicToolTipUI
{
	/**
	 * Swing calls this by reflection; every tool tip gets its own delegate.
	 */
	public static ComponentUI createUI(JComponent a_component)
	{
		return new Ux3ToolTipUI();
	}
}

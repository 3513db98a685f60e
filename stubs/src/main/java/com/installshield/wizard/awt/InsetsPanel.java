// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard.awt;

import java.awt.Insets;
import java.awt.Panel;

/**
 * A panel with a fixed empty border.
 */
public class InsetsPanel extends Panel
{
	private Insets m_insets;

	public InsetsPanel(int a_top, int a_left, int a_bottom, int a_right)
	{
		m_insets = new Insets(a_top, a_left, a_bottom, a_right);
	}

	public Insets getInsets()
	{
		return m_insets;
	}
}

// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard.awt;

import java.awt.Component;
import java.awt.Dimension;

/**
 * An empty component that only takes room.
 */
public class Spacing extends Component
{
	private Dimension m_size;

	private Spacing(int a_width, int a_height)
	{
		m_size = new Dimension(a_width, a_height);
	}

	public static Spacing createVerticalSpacing(int a_height)
	{
		return new Spacing(0, a_height);
	}

	public Dimension getPreferredSize()
	{
		return m_size;
	}
}

// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard.awt;

/**
 * How a component sits in its ColumnLayout row.
 */
public class ColumnConstraints
{
	static final int LEFT = 0, RIGHT = 1, FILL = 2;

	int m_align;

	private ColumnConstraints(int a_align)
	{
		m_align = a_align;
	}

	public static ColumnConstraints createHorizontalFill()
	{
		return new ColumnConstraints(FILL);
	}

	public static ColumnConstraints createRightAlign()
	{
		return new ColumnConstraints(RIGHT);
	}

	public static ColumnConstraints createLeftAlign()
	{
		return new ColumnConstraints(LEFT);
	}
}

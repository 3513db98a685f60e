/*
 * Applies a skin chosen by getName after base construction, and reports the colour code
 * "turquoise".
 */
package com.calravio.laf;

public class InforTurquoiseCommonUILookAndFeel extends CommonUILookAndFeel
{
	public InforTurquoiseCommonUILookAndFeel()
	{
		super();
		setSkin(getName());
	}

	public String getColourCode()
	{
		return "turquoise";
	}
}

/*
 * Applies a skin chosen by getName after base construction, and reports the colour code "yellow".
 */
package com.calravio.laf;

public class InforYellowCommonUILookAndFeel extends CommonUILookAndFeel
{
	public InforYellowCommonUILookAndFeel()
	{
		super();
		setSkin(getName());
	}

	public String getColourCode()
	{
		return "yellow";
	}
}

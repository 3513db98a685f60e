/*
 * Applies a skin chosen by getName after base construction, and reports the colour code "green".
 */
package com.calravio.laf;

public class InforGreenCommonUILookAndFeel extends CommonUILookAndFeel
{
	public InforGreenCommonUILookAndFeel()
	{
		super();
		setSkin(getName());
	}

	public String getColourCode()
	{
		return "green";
	}
}

/*
 * Applies a skin chosen by getName after base construction, and reports the colour code "blue".
 */
package com.calravio.laf;

public class InforBlueCommonUILookAndFeel extends CommonUILookAndFeel
{
	public InforBlueCommonUILookAndFeel()
	{
		super();
		setSkin(getName());
	}

	public String getColourCode()
	{
		return "blue";
	}
}

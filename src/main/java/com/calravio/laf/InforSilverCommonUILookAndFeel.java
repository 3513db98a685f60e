/*
 * Applies a skin chosen by getName after base construction, and reports the colour code "silver".
 */
package com.calravio.laf;

public class InforSilverCommonUILookAndFeel extends CommonUILookAndFeel
{
	public InforSilverCommonUILookAndFeel()
	{
		super();
		setSkin(getName());
	}

	public String getColourCode()
	{
		return "silver";
	}
}

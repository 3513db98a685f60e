/*
 * Applies a skin chosen by getName after base construction, and reports the colour code "orange".
 */
package com.calravio.laf;

public class InforOrangeCommonUILookAndFeel extends CommonUILookAndFeel
{
	public InforOrangeCommonUILookAndFeel()
	{
		super();
		setSkin(getName());
	}

	public String getColourCode()
	{
		return "orange";
	}
}

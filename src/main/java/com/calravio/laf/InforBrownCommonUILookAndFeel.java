/*
 * Applies a skin chosen by getName after base construction, and reports the colour code "brown".
 */
package com.calravio.laf;

public class InforBrownCommonUILookAndFeel extends CommonUILookAndFeel
{
	public InforBrownCommonUILookAndFeel()
	{
		super();
		setSkin(this.getName());
	}

	public String getColourCode()
	{
		return "brown";
	}
}

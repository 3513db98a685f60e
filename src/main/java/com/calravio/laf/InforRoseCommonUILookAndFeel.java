/*
 * Applies a skin chosen by getName after base construction, and reports the colour code "rose".
 */
package com.calravio.laf;

public class InforRoseCommonUILookAndFeel extends CommonUILookAndFeel
{
	public InforRoseCommonUILookAndFeel()
	{
		super();
		setSkin(getName());
	}

	public String getColourCode()
	{
		return "rose";
	}
}

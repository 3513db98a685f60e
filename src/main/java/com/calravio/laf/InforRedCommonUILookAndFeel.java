/*
 * Applies a skin chosen by getName after base construction, reporting colour code "red".
 */
package com.calravio.laf;

public class InforRedCommonUILookAndFeel extends CommonUILookAndFeel
{
	public InforRedCommonUILookAndFeel()
	{
		super();
		setSkin(getName());
	}

	public String getColourCode()
	{
		return "red";
	}
}

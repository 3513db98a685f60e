/*
 * Applies a skin chosen by getName after base construction, and reports the colour code "purple".
 */
package com.calravio.laf;

public class InforPurpleCommonUILookAndFeel extends CommonUILookAndFeel
{
	public InforPurpleCommonUILookAndFeel()
	{
		super();
		setSkin(getName());
	}

	public String getColourCode()
	{
		return "purple";
	}
}

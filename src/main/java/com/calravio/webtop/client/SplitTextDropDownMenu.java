/*
 * Drop-down half named after its button text. Its "_sb_" + text suffix matches the one
 * SplitButtonMenu uses, so the pair share a name stem.
 */
package com.calravio.webtop.client;

public class SplitTextDropDownMenu extends SplitDropDownMenu {
	private static final String NAME_POSTFIX = "_sb_";
	private String buttonText;
	public SplitTextDropDownMenu(String stringAttribute, String testId, String buttonText)
	{
		super(stringAttribute, testId);
		this.buttonText = buttonText;
	}

	protected String getNamePostfix() {
		// For example, text "Save" with test id "t1" gives "t1_sb_Save_Down".
		return NAME_POSTFIX + buttonText;
	}

	
}

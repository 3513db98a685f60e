/*
 * Toolbar drop-down half named with "_tb_" plus its command id, so its name stem matches
 * SplitToolbarButtonMenu's.
 */
package com.calravio.webtop.client;

public class SplitToolbarDropDownMenu extends SplitCommandDropDownMenu {
	private static final String NAME_POSTFIX = "_tb_";
	public SplitToolbarDropDownMenu(String stringAttribute, String testId, String commandId) {
		super(stringAttribute, testId, commandId);
	}
	protected String getNamePostfix() {
		return NAME_POSTFIX + getCommandId();
	}
	

}

/*
 * Drop-down half that stores a command id for subclasses to build their component names from.
 */
package com.calravio.webtop.client;

public abstract class SplitCommandDropDownMenu extends SplitDropDownMenu {
	private String m_commandId;
	public SplitCommandDropDownMenu(String stringAttribute, String testId, String commandId) {
		super(stringAttribute, testId);
		m_commandId = commandId;
	}
		
	public String getCommandId(){
		return m_commandId;
	}

}

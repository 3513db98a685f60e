/*
 * Forwards each shortcut passed to addShortcut straight to the ContainerGroups panel supplied to
 * the constructor, unchanged.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.shortcutbar.ShortcutItem;

public class InternalShortcutHandler implements IShortcutHandler {
	
	private ContainerGroups m_shortcutPanel;

	public InternalShortcutHandler(ContainerGroups a_shortcutPanel) {
		m_shortcutPanel = a_shortcutPanel;
	}

	@Override
	public void addShortcut(ShortcutItem a_shortcut) {
		m_shortcutPanel.addShortcut(a_shortcut);		
	}

}

package com.calravio.webtop.client.shortcutbar;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Action bound to one shortcut item; the name and icon become the action's label and small icon.
 */
class ShortcutItemClosure11 extends AbstractAction {

	private final ShortcutItem m_item;

	/**
	 * Constructor for the paste action.
	 * 
	 * @param name
	 * @param icon
	 */
	ShortcutItemClosure11(ShortcutItem item, String name, Icon icon) {
		super(name, icon);
		m_item = item;
	}

	/**
	 * Paste into the shortcut item
	 */
	public void actionPerformed(ActionEvent e) {
		m_item.onPaste();
	}

}

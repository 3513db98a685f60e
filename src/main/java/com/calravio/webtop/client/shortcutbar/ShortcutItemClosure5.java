package com.calravio.webtop.client.shortcutbar;

import com.calravio.webtop.client.dialogs.ModalDialog;

/**
 * Confirmation dialog for removing the shortcut item; the removal happens only in afterOk.
 */
class ShortcutItemClosure5 extends ModalDialog {

	private final ShortcutItem m_item;

	ShortcutItemClosure5(ShortcutItem item) {
		super(item.getFramework());
		m_item = item;
	}

	/**
	 * @return true -- to close dialog. Remove is complete.
	 */
	public boolean afterOk() {
		m_item.remove();
		return true;
	}

}

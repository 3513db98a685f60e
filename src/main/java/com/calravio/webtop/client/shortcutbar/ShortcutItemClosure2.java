package com.calravio.webtop.client.shortcutbar;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ShortcutItemClosure2 extends MouseAdapter {

	private final ShortcutItem m_item;

	ShortcutItemClosure2(ShortcutItem item) {
		super();
		m_item = item;
	}

	/**
	 * Based on which mouse button is used, display the popup menu.
	 * 
	 * @param e
	 *            description of parameter
	 */
	public void mousePressed(MouseEvent e) {
		// Swing reports the popup trigger on press on some platforms and on release on others, so
		// both handlers check it.
		if (e.isPopupTrigger()) {
			// A new menu is built each time it is shown.
			m_item.createPopupMenu().show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * Based on which mouse button is used, display the popup menu.
	 * 
	 * @param e
	 *            description of parameter
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			m_item.createPopupMenu().show(e.getComponent(), e.getX(), e.getY());
		}
	}

}

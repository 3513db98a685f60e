/*
 * Swing action that gives keyboard focus to the shortcut panel, calling autoShow first when that
 * panel is not shown.
 */
package com.calravio.webtop.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FrameworkClosure7 extends AbstractAction {
	private final Framework framework;
	
	FrameworkClosure7(final Framework framework) {
		this.framework = framework;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (!framework.m_shortcutPanelShown) {
			framework.autoShow();
		}
		
		framework.m_shortcutPanel.requestFocus();
	}
}

/*
 * Swing action that focuses the navigation tree and selects its first row, calling autoShow first
 * when the navigation panel is hidden.
 */
package com.calravio.webtop.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FrameworkClosure6 extends AbstractAction {
	private final Framework framework;
	
	FrameworkClosure6(final Framework framework) {
		this.framework = framework;
	}
	public void actionPerformed(ActionEvent e) {
		// Does nothing while the navigation window has no tree.
		if (framework.m_navigationWindow.getTree() != null) {
			if (!framework.m_navigationPanelShown) {
				framework.autoShow();
			}
			
			framework.m_navigationWindow.getTree().requestFocus();
			framework.m_navigationWindow.getTree().setSelectionRow(0);
		}
	}
}

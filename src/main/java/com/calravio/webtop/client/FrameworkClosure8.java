/*
 * Swing action that, when fired, moves keyboard focus into the framework's navigation tree and
 * selects its first row, doing nothing while the tree is absent.
 */
package com.calravio.webtop.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FrameworkClosure8 extends AbstractAction {
    private final Framework framework;

    FrameworkClosure8(Framework framework) {
        this.framework = framework;
    }

    public void actionPerformed(ActionEvent e) {
        // focus the navigation tree and select its first row
        if (framework.m_navigationWindow.getTree() != null) {
            // The tree is looked up on each call rather than stored.
            framework.m_navigationWindow.getTree().requestFocus();
            framework.m_navigationWindow.getTree().setSelectionRow(0);
        }
    }
}

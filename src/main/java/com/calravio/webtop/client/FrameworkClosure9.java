/*
 * Swing action that, when fired, gives keyboard focus to the framework's shortcut panel, read from
 * the framework each time.
 */
package com.calravio.webtop.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FrameworkClosure9 extends AbstractAction {
    private final Framework framework;

    FrameworkClosure9(Framework framework) {
        this.framework = framework;
    }

    public void actionPerformed(ActionEvent e) {
        framework.m_shortcutPanel.requestFocus();
    }
}

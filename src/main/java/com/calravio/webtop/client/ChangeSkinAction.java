/*
 * Swing action with a text label and no icon that stores a look-and-feel class name and a skin
 * name given at construction.
 */
package com.calravio.webtop.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ChangeSkinAction extends AbstractAction {
	String m_lafClassName = null;
	String m_skinName = null;

	public ChangeSkinAction(String text, String lafClassName, String skinName) {
		super(text, null);
		m_lafClassName = lafClassName;
		m_skinName = skinName;
	}

	public void actionPerformed(ActionEvent e) {    	
	}
}

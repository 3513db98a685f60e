/*
 * Checkbox menu item with a text label that also counts as an IToolbarItem.
 */
package com.calravio.webtop.client;

import javax.swing.JCheckBoxMenuItem;

public class CheckBoxMenuItem extends JCheckBoxMenuItem implements IToolbarItem {
	public CheckBoxMenuItem(String label) {
		super(label);
	}
}

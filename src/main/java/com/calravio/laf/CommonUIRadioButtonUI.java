/*
 * Radio button UI that draws its focus box as a dashed rectangle in a colour read from the UI
 * defaults when defaults are installed.
 */
package com.calravio.laf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicRadioButtonUI;

public class CommonUIRadioButtonUI extends BasicRadioButtonUI {
	protected Color focusColor;

	public void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		// The key is the property prefix plus "focus", which is RadioButton.focus under
		// BasicRadioButtonUI; a subclass that changes the prefix reads its own key.
		focusColor = UIManager.getColor(getPropertyPrefix() + "focus");
	}

	public static ComponentUI createUI(JComponent b) {
		return new CommonUIRadioButtonUI();
	}

	protected Color getFocusColor() {
		return this.focusColor;
	}

	/**
	 * paints the dashed focus box around the label
	 * 
	 * @param g
	 * @param focusRect
	 * @param d
	 */
	protected void paintFocus(java.awt.Graphics g, java.awt.Rectangle focusRect, java.awt.Dimension d) {
		g.setColor(getFocusColor());
		BasicGraphicsUtils.drawDashedRect(g, focusRect.x, focusRect.y, focusRect.width, focusRect.height);
	}
}

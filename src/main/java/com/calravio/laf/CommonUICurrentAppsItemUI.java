/*
 * Paints radio-button menu items as a Swing UI delegate, with a hand cursor while installed, a
 * fixed row height, and the mouse-over colour passed as the highlight background. A check icon is
 * drawn only for selected items, and selected CurrentAppsMenuItem entries get a dedicated marker
 * image instead.
 */
package com.calravio.laf;

import com.calravio.webtop.client.toplevelmenu.CurrentAppsMenuItem;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

public class CommonUICurrentAppsItemUI extends BasicRadioButtonMenuItemUI
{
	/**
	 * Pixel height forced on every item; the width still comes from the basic layout.
	 */
	private static final int ELEMENT_HEIGHT = 18;
	
	public CommonUICurrentAppsItemUI() {
		super();
	}
	
	public static ComponentUI createUI(JComponent b) {
		return new CommonUICurrentAppsItemUI();
	}
	
	public void installUI(JComponent c) {
		super.installUI(c);
		c.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
		// Restores the default cursor so the hand cursor set in installUI does not outlive this
		// delegate.
		c.setCursor(Cursor.getDefaultCursor());
	}
	
	public Dimension getPreferredSize(JComponent c) {
		Dimension pref = super.getPreferredSize(c);
		return new Dimension(pref.width,ELEMENT_HEIGHT);
	}
	
	protected void paintMenuItem(Graphics g, JComponent c,
            Icon checkIcon, Icon arrowIcon,
            Color background, Color foreground,
            int defaultTextIconGap){
		
		Color selectColor = UIManager.getColor("MenuItem.mouseOverBack");
		JRadioButtonMenuItem item = (JRadioButtonMenuItem)c;
		
		// A null icon leaves the check column empty for unselected items.
		if(!item.isSelected())
			checkIcon = null;
		
		// The image is loaded on each paint of a selected current-apps item.
		if ((item instanceof CurrentAppsMenuItem) && item.isSelected())
			checkIcon = ResourceFactory.makeIcon("laf/icons/icon_currentsession_8x8.png");
		
		super.paintMenuItem(g, item, checkIcon, arrowIcon, selectColor, foreground, defaultTextIconGap);
		
	}
	
	protected void paintText(Graphics g, JMenuItem menuItem, Rectangle textRect,String text) {
	    g.setColor(Color.WHITE);
	   	super.paintText(g, menuItem, textRect, text);
    }
	
}

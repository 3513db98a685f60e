/*
 * Menu item delegate that shows a hand cursor while installed. It drops the check icon from plain
 * menu items, and for check-box and radio items it paints a check icon only while the item is
 * selected.
 */
package com.calravio.laf;

import com.calravio.webtop.client.Command;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class SSAMenuItemUI extends BasicMenuItemUI
{

	/**
	 * Instantiates a new SSA menu item ui.
	 */
	public SSAMenuItemUI ()
	{
		super();
	}
	
	/**
	 * Creates the UI for an SSA Menu Item.
	 *
	 * @param a_comp the a_comp
	 * @return the component ui
	 */
	public static ComponentUI createUI(JComponent a_comp)
	{
		return new SSAMenuItemUI();
	}

	@Override
	public void installUI(JComponent b) 
	{
		super.installUI(b);
		b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		// Plain items get no check icon; check-box and radio items keep the one installed by
		// super.installUI.
		if (!(b instanceof JCheckBoxMenuItem))
			if (!(b instanceof JRadioButtonMenuItem))
				checkIcon = null;
	}

	@Override
	protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon, Color background, Color foreground, int defaultTextIconGap){
		// Selected check-box items keep the passed icon, selected radio items use
		// Command.s_radioIcon instead, and unselected ones of either kind get none; other items
		// pass through unchanged.
		if (c instanceof JCheckBoxMenuItem)
		{
			if (!(((JCheckBoxMenuItem)c).isSelected()))
				checkIcon = null;
		}
		else if (c instanceof JRadioButtonMenuItem)
		{
			if (!(((JRadioButtonMenuItem)c).isSelected()))
				checkIcon = null;
			else
				checkIcon = Command.s_radioIcon;
		}
		super.paintMenuItem(g, c, checkIcon, arrowIcon, background, foreground, defaultTextIconGap);
	}		
	
	@Override
	public void uninstallUI(final JComponent a_comp)
	{
		super.uninstallUI(a_comp);
		a_comp.setCursor(Cursor.getDefaultCursor());
	}
}

/*
 * Menu UI that clears the check icon for menus that are not check box or radio items. When the
 * component's webtop framework is in bidirectional mode, it paints the submenu arrow flipped
 * through FlippedIcon.
 */
package com.calravio.laf;

import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.WebtopFinder;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

public class SSAMenuUI extends BasicMenuUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new SSAMenuUI();
	}
	
	public void installUI(JComponent c)
	{
		super.installUI(c);
		
		// Clearing checkIcon after super.installUI stops a check icon from being painted for plain
		// menus.
		if (!(c instanceof JCheckBoxMenuItem) && !(c instanceof JRadioButtonMenuItem))
			checkIcon = null;
	}
	
	protected void paintMenuItem(Graphics a_g, JComponent a_c, Icon a_checkIcon, Icon a_arrowIcon, 
		Color a_background, Color a_foreground, int a_defaultTextIconGap)
	{
		Icon arrowIcon = a_arrowIcon;
		
		// we need to flip the arrow for submenus for bi-dir.
		Webtop webtop = WebtopFinder.find(a_c);
		// If no webtop is found, the arrow is passed through unchanged.
		if (webtop != null && webtop.getFramework().isInBidiMode())
		{
			arrowIcon = new FlippedIcon(a_arrowIcon);
		}
		
		super.paintMenuItem(a_g, a_c, a_checkIcon, arrowIcon, a_background, a_foreground, a_defaultTextIconGap);
	}
}

/*
 * Menu bar delegate that shows a hand cursor over the bar while installed and restores the default
 * cursor on uninstall. It takes colors and border from the MenuBar keys, or from the MainMenuBar
 * keys for the application's main menu bar class.
 */
package com.calravio.laf;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuBarUI;

public class SSAMenuBarUI extends BasicMenuBarUI
{
	/**
	 * Instantiates a new SSA menu bar ui.
	 */
	public SSAMenuBarUI ()
	{
		super();
	}

	/**
	 * Creates the UI for an SSA Menu Bar.
	 *
	 * @param a_comp the a_comp
	 * @return the component ui
	 */
	public static ComponentUI createUI(JComponent a_comp) {
		return new SSAMenuBarUI();
	}

	@Override
	public void installUI(final JComponent a_comp)
	{
		super.installUI(a_comp);
		a_comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	
	@Override
	protected void installDefaults()
	{
		super.installDefaults();
		String bg = "MenuBar.background";
		String fg = "MenuBar.foreground";
		String border = "MenuBar.border";
		
		// The class is matched by its fully qualified name, so only that exact class, not a
		// subclass, reads the MainMenuBar keys.
		if (menuBar.getClass().getName().equals("com.calravio.webtop.client.MainMenuBar"))
		{
			bg = "MainMenuBar.background";
		    fg = "MainMenuBar.foreground";
		    border = "MainMenuBar.border";
		}
		
		// Runs after super.installDefaults so these keys are applied last; installColors and
		// installBorder replace only values that are null or UI resources, so colors and borders
		// set by the application are kept.
		LookAndFeel.installColors(menuBar, bg, fg);
		LookAndFeel.installBorder(menuBar, border);
	}
	
	@Override
	public void uninstallUI(final JComponent a_comp)
	{
		super.uninstallUI(a_comp);
		a_comp.setCursor(Cursor.getDefaultCursor());
	}

}

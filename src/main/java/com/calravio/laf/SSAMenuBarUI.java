/*
 * Menu bar UI that installs colors and a border from UIManager keys. It switches to the
 * MainMenuBar keys when the bar's runtime class is exactly MainMenuBar. On uninstall it resets the
 * bar's cursor to the default.
 */
package com.calravio.laf;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuBarUI;

public class SSAMenuBarUI extends BasicMenuBarUI
{
	public static ComponentUI createUI(JComponent c)
    {
        return new SSAMenuBarUI();
    }

	public void installUI(JComponent c)
    {
        super.installUI(c);
    }
	
	protected void installDefaults()
    {
    	super.installDefaults();

    	String background = "MenuBar.background";
    	String foreground = "MenuBar.foreground";
    	String border	  = "MenuBar.border"; 
    	
    	String className = menuBar.getClass().getName();
	    // This is an exact class-name match, so subclasses of MainMenuBar keep the plain MenuBar
	    // keys.
	    if (className.equals("com.calravio.webtop.client.MainMenuBar"))
	    {
	    	background = "MainMenuBar.background";
	    	foreground = "MainMenuBar.foreground";
	    	border	  = "MainMenuBar.border";
	    }
	    	
        // Runs after super.installDefaults, so these values replace the ones the superclass
        // installed.
        LookAndFeel.installColors(menuBar, background, foreground);
		LookAndFeel.installBorder(menuBar,border); 	
    }
	
	public void uninstallUI(JComponent m)
	{
		super.uninstallUI(m);
		m.setCursor(Cursor.getDefaultCursor());
	}	
}

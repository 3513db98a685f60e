/*
 * Radio-button menu item that differs from the standard Swing one only by carrying the
 * NavigationElement marker.
 */
package com.calravio.webtop.client.toplevelmenu;

import javax.swing.JRadioButtonMenuItem;

public class NavigationRadioButtonMenuItem extends JRadioButtonMenuItem implements NavigationElement
{
    public NavigationRadioButtonMenuItem(String label)
    {
        super(label);
    }
}

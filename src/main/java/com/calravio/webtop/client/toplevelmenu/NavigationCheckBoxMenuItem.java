/*
 * Check-box menu item that differs from the standard Swing one only by carrying the
 * NavigationElement marker.
 */
package com.calravio.webtop.client.toplevelmenu;

import javax.swing.JCheckBoxMenuItem;

public class NavigationCheckBoxMenuItem extends JCheckBoxMenuItem implements NavigationElement
{
    public NavigationCheckBoxMenuItem(String label)
    {
        super(label);
    }
}

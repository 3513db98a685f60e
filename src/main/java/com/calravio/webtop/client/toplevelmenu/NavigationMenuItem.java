/*
 * A plain Swing menu item that carries the NavigationElement marker and adds nothing else.
 */
package com.calravio.webtop.client.toplevelmenu;

import javax.swing.JMenuItem;

public class NavigationMenuItem extends JMenuItem implements NavigationElement
{
    public NavigationMenuItem(String label)
    {
        super(label);
    }
}

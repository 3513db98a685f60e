/*
 * A Swing menu that carries the NavigationElement marker and adds nothing else.
 */
package com.calravio.webtop.client.toplevelmenu;

import javax.swing.JMenu;

public class NavigationMenu extends JMenu implements NavigationElement
{
    public NavigationMenu(String label)
    {
        super(label);
    }
}

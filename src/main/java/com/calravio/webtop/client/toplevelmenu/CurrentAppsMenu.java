/*
 * Builds the " V " session menu with Back and Forward items, whose listeners call back() and
 * forward() on the framework's stack panel, followed by a separator.
 */
package com.calravio.webtop.client.toplevelmenu;

import com.calravio.laf.CommonUISeparatorUI;
import com.calravio.webtop.client.Framework;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class CurrentAppsMenu extends TopLevelMenu
{
    public CurrentAppsMenu(final Framework a_framework)
    {
        super(a_framework," V ");

        // Labels come from the framework's "BACK" and "FORWARD" resources, and each item takes the
        // framework's component orientation.
        JMenuItem back = new NavigationMenuItem(a_framework.getResource("BACK"));
        back.setComponentOrientation(a_framework.getComponentOrientation());
        back.setOpaque(false);

        back.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    a_framework.getStackPanel().back();
                }
            });

        add(back);

        JMenuItem forward = new NavigationMenuItem(a_framework.getResource("FORWARD"));
        forward.setComponentOrientation(a_framework.getComponentOrientation());
        forward.setOpaque(false);

        forward.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    a_framework.getStackPanel().forward();
                }
            });

        add(forward);

        add(new CommonUISeparatorUI());
    }
}

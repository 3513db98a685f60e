/*
 * A radio-button menu item that reports "CurrentAppsItemUI" as its UI class ID, so the look and
 * feel supplies its delegate under that key.
 */
package com.calravio.webtop.client.toplevelmenu;

import javax.swing.JRadioButtonMenuItem;

public class CurrentAppsMenuItem extends JRadioButtonMenuItem implements NavigationElement
{
    private static final String uiClassID = "CurrentAppsItemUI";

    public CurrentAppsMenuItem(String name) {
        super(name);
    }

    public String getUIClassID()
    {
        return uiClassID;
    }
}

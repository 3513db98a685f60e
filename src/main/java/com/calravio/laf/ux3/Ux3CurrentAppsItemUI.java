/*
 * Swing UI delegate for radio-button menu items that sets a hand cursor while installed, a fixed
 * row height, antialiased text and a hover background colour taken from UIManager. Painting runs
 * from paint through the superclass into paintMenuItem, which picks the check icon by selection
 * state and item type.
 */
package com.calravio.laf.ux3;

import com.calravio.webtop.client.toplevelmenu.CurrentAppsMenuItem;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

public class Ux3CurrentAppsItemUI extends BasicRadioButtonMenuItemUI
{
    /**
     * Row height in pixels; getPreferredSize keeps the superclass width but always returns this
     * height.
     */
    private static final int ELEMENT_HEIGHT = 30;

    public static ComponentUI createUI(JComponent comp)
    {
        return new Ux3CurrentAppsItemUI();
    }

    public void installUI(JComponent c)
    {
        super.installUI(c);
        c.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    public void uninstallUI(JComponent c)
    {
        super.uninstallUI(c);
        // Puts back the default cursor so the component no longer shows the hand cursor set in
        // installUI.
        c.setCursor(Cursor.getDefaultCursor());
    }

    public Dimension getPreferredSize (JComponent comp)
    {
        Dimension parentDim = super.getPreferredSize(comp);
        return new Dimension(parentDim.width, ELEMENT_HEIGHT);
    }

    public void paint(Graphics g, JComponent c)
    {
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        super.paint(g, c);
    }

    protected void paintMenuItem (Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon, Color background, Color foreground, int defaultTextIconGap)
    {
        // The passed background is not used; this UIManager colour goes to the superclass instead,
        // and is null if the key is not defined.
        Color menuBackground = UIManager.getColor("MenuItem.mouseOverBack");
        JRadioButtonMenuItem me = (JRadioButtonMenuItem)c;
        // Unselected items paint no marker; a selected plain radio item keeps the default check
        // icon, while a selected CurrentAppsMenuItem gets the session icon below.
        if (!me.isSelected())
            checkIcon = null;
        if (me instanceof CurrentAppsMenuItem && me.isSelected())
        {
            checkIcon = ResourceFactory.makeIcon("laf/icons/icon_currentsession_8x8.png");
        }
        super.paintMenuItem (g, me, checkIcon, arrowIcon, menuBackground, foreground, defaultTextIconGap);
    }


    protected void paintText(Graphics g, JMenuItem menuItem, Rectangle textRect, String text) 
    {
        super.paintText(g,menuItem,textRect,text);
    }

}

/*
 * Supplies the menu bar UI; the application navigation bar gets a stretched background image and a
 * bottom rule under the normal painting, while other menu bars are painted by SSAMenuBarUI alone.
 */
package com.calravio.laf;

import com.calravio.webtop.client.toplevelmenu.CommonUIHeaderPanel;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

public class CommonUIMenuBarUI extends SSAMenuBarUI
{

	public static CommonUIMenuBarUI createUI(JComponent c)
	{
		return new CommonUIMenuBarUI();
	}

	public void paint(Graphics g, JComponent c) {
        //Paint Application Navigation Menu Bar 
        if(c instanceof CommonUIHeaderPanel.ApplicationNavigationMenuBar)
        {
           // The image is scaled over the whole bar, then a black line is drawn on the last pixel
           // row (y = height - 1, so 27 for a 28-pixel bar) before super.paint draws the menus
           // over both.
           Dimension dim = c.getSize();
           int width = dim.width;
           int height = dim.height;
           Image bgAppnav = ResourceFactory.makeIcon("laf/icons/commonui/bg_appNav_empty_1x28.png").getImage();
           if (bgAppnav != null)
           {
                g.drawImage(bgAppnav, 0, 0, c.getWidth(), c.getHeight(), null);
            }
           g.setColor(Color.BLACK);
           g.drawLine(0,height-1,width,height-1);               
        }
        super.paint(g,c);
	}

}

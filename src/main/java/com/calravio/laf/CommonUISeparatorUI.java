/*
 * Separator component that paints a dotted line in the colour of the menu separator.
 */
package com.calravio.laf;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JSeparator;
import javax.swing.UIManager;

public class CommonUISeparatorUI extends JSeparator {
    
    
    Color color = UIManager.getColor("Menu.separator");
        public void paintComponent(java.awt.Graphics g) {
            int w = getParent().getWidth();
            g.setColor(color);
            // Dots are 3 pixels apart on row 0, with 10 pixels left clear at each end of the
            // parent's width; a 40-pixel parent gets dots at x=10 to 28.
            for ( int i = 10 ; i < w-10;i=i+3) 
                g.drawLine(i,0,i,0);
        }
}

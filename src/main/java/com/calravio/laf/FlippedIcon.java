package com.calravio.laf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Used to paint an icon that's flipped horizontally.  This is a very expensive
 * way to paint something, so only use it where a flipped icon is required.
 */
public class FlippedIcon implements Icon {
    private final Icon wrappee;

    public FlippedIcon(Icon wrappee) {
        this.wrappee = wrappee;
    }

    public int getIconHeight() {
        return wrappee.getIconHeight();
    }

    public int getIconWidth() {
        return wrappee.getIconWidth();
    }

    /* (non-Javadoc)
     * Paint the image to the screen, but flipped.
     * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The wrapped icon is drawn into an ARGB image at its own size, then mirrored. Two images
        // are allocated on every paint.
        Image image = createImage(c, x, y);
        if (image != null) {
            image = flip(image);
        }
        if (image != null) {
            Icon icon = new ImageIcon(image);
            icon.paintIcon(c, g, x, y);
        }
    }

    private Image createImage(Component standInComponent, int x, int y) {
        BufferedImage image = new BufferedImage(
            getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB);

        Graphics g = image.createGraphics();
        try {
            // The foreground is set first so that icons painting in the current color pick up the
            // component's foreground.
            g.setColor(standInComponent.getForeground());
            wrappee.paintIcon(standInComponent, g, 0, 0);
            return image;
        } finally {
            g.dispose();
        }
    }

    private Image flip(Image image ) 
    { 
    	BufferedImage flipImage = new BufferedImage(
            getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB);

        Graphics g = flipImage.getGraphics(); 
        Graphics2D g2d = (Graphics2D)g.create(); 

        try { 
        	// Draw it mirrored: source x runs from right to left
            g2d.drawImage(image , 0, 0, getIconWidth(), getIconHeight(), getIconWidth(), 0, 0, getIconHeight(), null); 
        } finally { 
        	g2d.dispose(); 
        	g.dispose(); 
        } 
        return flipImage; 
    } 
}

/*
 * Paints a 4-pixel drop shadow around a component by stretching and placing theme images along the
 * top, sides and corners. The insets match that 4-pixel thickness on every side, so content never
 * overlaps the shadow. setDrawSouth chooses between a full frame with a bottom edge and a
 * shortened frame with no bottom strip.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A drop shadow border, drawn with images from the theme.
 * 
 */
public class StaticDropShadowBorder implements Border {
  private boolean m_drawSouth = true;

  public StaticDropShadowBorder() {
  }

  public Insets getBorderInsets(Component c) {
    // Each inset equals the thickness of the shadow strips drawn in paintBorder, so the
    // component's content starts inside them.
    return new Insets(4,4,4,4);
  }
  
  public boolean isBorderOpaque() {
    return false;
  }
  
  public void setDrawSouth(boolean a_draw) {
    m_drawSouth = a_draw;
  }
  
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    g.drawImage(ResourceFactory.makeIcon("laf/icons/shadowtop.png").getImage(), x, y, width, 4, null);
    g.drawImage(ResourceFactory.makeIcon("laf/icons/shadowtopleft.png").getImage(), x, y+4, null);
    g.drawImage(ResourceFactory.makeIcon("laf/icons/shadowtopright.png").getImage(), x+width-4, y+4, null);
    // With the south edge on, the sides run from y+8 for height-12 pixels, ending exactly where
    // the bottom corners start at y+height-4, and the bottom strip fills the gap between x+8 and
    // x+width-8.
    if (m_drawSouth) {
      g.drawImage(ResourceFactory.makeIcon("laf/icons/shadowleft.png").getImage(), x, y+8, 4, height-12, null);
      g.drawImage(ResourceFactory.makeIcon("laf/icons/shadowright.png").getImage(), x+width-4, y+8, 4, height-12, null);
      g.drawImage(ResourceFactory.makeIcon("laf/icons/shadowbottomleft.png").getImage(), x, y+height-4, null);
      g.drawImage(ResourceFactory.makeIcon("laf/icons/shadowbottomright.png").getImage(), x+width-8, y+height-4, null);
      g.drawImage(ResourceFactory.makeIcon("laf/icons/shadowbottom.png").getImage(), x+8, y+height-4, width-16, 4, null);
    }
    else {
      // Without the south edge, the sides stop 28 pixels above the bottom and the bottom corners
      // sit there with no strip between them; for a height of 100 the sides span y+8 to y+72 and
      // the corners are drawn at y+72.
      g.drawImage(ResourceFactory.makeIcon("laf/icons/shadowleft.png").getImage(), x, y+8, 4, height-36, null);
      g.drawImage(ResourceFactory.makeIcon("laf/icons/shadowright.png").getImage(), x+width-4, y+8, 4, height-36, null);
      g.drawImage(ResourceFactory.makeIcon("laf/icons/shadowbottomleft.png").getImage(), x, y+height-28, null);
      g.drawImage(ResourceFactory.makeIcon("laf/icons/shadowbottomright.png").getImage(), x+width-8, y+height-28, null);
    }
  }
}

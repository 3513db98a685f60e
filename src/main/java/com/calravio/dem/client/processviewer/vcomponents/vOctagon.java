package com.calravio.dem.client.processviewer.vcomponents;

import java.awt.Color;
import java.awt.Graphics;

/*
 * vOctagon.java
 *
 * This is an aware which is used for creating an Octagon shaped aware.
 *
 */

/**
 * This class is an extension of a vRectangle. It takes care of representing an
 * awareObject in the form of a rectangle with the extention that it draws four
 * diagonal corners in the aware. The geometry of the 4 corners is dependent on
 * the width and height of the rectangular object (a third of each).
 */

public class vOctagon extends vRectangle {
  /**
   * Super-class implementation of draw method. Calls the objects
   * implementation of drawOctagon method if the vComponent is not
   * transparent.
   */
  public void draw(Graphics g) {
    // A transparent octagon shows only what vRectangle draws, with no corner lines.
    super.draw(g);
    if (!isTransparent()) drawOctagon(g);
  }

  /**
   * Octagon implementation of the drawOctagon method. Draws the corners.
   */
  private void drawOctagon(Graphics g) {
    g.setColor(Color.black);
    // draw the corners
    g.drawLine(m_startx + m_width/3, m_starty, m_startx, m_starty + m_height/3);
    // Each corner cuts a third of the width and height. With width 90 and height 60 the cut is 30
    // by 20. The -1 keeps right and bottom lines on the last pixel inside the box.
    g.drawLine(m_startx + m_width - m_width/3, m_starty, m_startx + m_width - 1, m_starty + m_height/3);
    g.drawLine(m_startx + m_width/3, m_starty + m_height - 1, m_startx, m_starty + m_height - m_height/3);
    g.drawLine(m_startx + m_width - m_width/3, m_starty + m_height - 1, m_startx + m_width - 1, m_starty + m_height - m_height/3);
  }
}

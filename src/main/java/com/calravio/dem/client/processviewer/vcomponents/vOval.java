package com.calravio.dem.client.processviewer.vcomponents;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

/*
 * vOval.java extends vComponent
 *
 * The simpleoval component. Uses the Graphics.fillOval method
 * implementation-of: vComponent
 */


/**
 * Simple Oval class to draw a filled oval.
 * defines the draw method. The draw method checks the mode in which it is
 * required te be drawn and the border style to draw the correct border.
 */

public class vOval extends vComponent {
  /**
   * Draw method. Checks what to draw. Regarding the border style, the correct
   * border will be used.
   */
  public void draw(Graphics g) {
    super.draw(g);
    boolean bidi = false;
    // Print mode draws only a black outline and no fill or border.
    if (getParent().isInPrintMode()) {
      g.setColor(Color.black);
      if (isDimmed()) {
        // Draw a dashed outline of the oval.
        int darc = 10;
        // 10 degree arcs start every 20 degrees, giving 18 dashes around the oval.
        for (int arc = 0; arc < 360; arc = arc + darc + darc) {
          if (bidi) {
            int w = this.getParent().getSize().width; // get width of the component
            g.drawArc(w - m_startx - m_width, m_starty, m_width, m_height, arc, darc);
          } else {
            g.drawArc(m_startx, m_starty, m_width, m_height, arc, darc);
          }
        }
      } else {
        if (bidi) {
          int w = this.getParent().getSize().width; // get width of the component
          g.drawOval(w - m_startx - m_width, m_starty, m_width, m_height);
        } else {
          g.drawOval(m_startx, m_starty, m_width, m_height);
        }
      }
    } else {
      // The selection rectangle is built once, from the position and size at the first non-print
      // draw.
      if (m_rect == null) {
  		if (bidi) {
  		  int w = this.getParent().getSize().width; // get width of the component
  		  m_rect = new vCompRectangle(w - m_startx - m_width, m_starty, m_width, m_height, getSelectColor());
  		} else {
          m_rect = new vCompRectangle(m_startx, m_starty, m_width, m_height, getSelectColor());
  		}
      }
      // 0 outdent, 1 heavy outdent, 2 indent, 3 heavy indent, 4 shadow, 5 none
      switch (m_borderLine) {
        case 0: drawOvalOutdent(g); break;
        case 1: drawOvalHeavyOutdent(g); break;
        case 2: drawOvalIndent(g); break;
        case 3: drawOvalHeavyIndent(g); break;
        // Case 4 falls through to case 5: the shadow is drawn, then a full oval in the border
        // color.
        case 4:  drawOvalShadow(g);
        case 5: drawOvalNoBorder(g); break;
        default: ;
      }
      drawOval(g);
    }
  }

  /**
   * Draws the select indicators. If isSelected, sets the selectColor.
   */
  public void drawSelect(Graphics g) {
    // Only sets the color and draws nothing itself.
    if (isSelected()) g.setColor(getSelectColor());
  }

  /**
   * Method to draw an Oval with or without gradient.
   */
  private void drawOval(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    if (!isDimmed()) {
      // A dimmed oval ignores the gradient. Both gradient points share one x, so the gradient is
      // vertical: fill color at the bottom, top color at the top.
      if (hasGradient()) {
        // fill oval with gradient
        GradientPaint gp = new GradientPaint(m_width/2, m_starty+m_height, m_fillc, m_width/2, m_starty, m_gradientTopColor);
        g2d.setPaint(gp);
      } else {
        // don't fill oval with gradient
        g2d.setColor(m_fillc);
      }
    } else {
      // dimmed!!
      g2d.setColor(m_dimmedColor);
    }
    // The fill is inset by the border width on every side. Width 100 with border 2 gives a 96 px
    // wide fill starting at m_startx+2.
    int borderWidth = getBorderWidth();
    // draw the filled oval
    g2d.fillOval(m_startx+borderWidth, m_starty+borderWidth, m_width-2*borderWidth,  m_height-2*borderWidth);
  }

  /**
   * Method to draw an Oval without any border.
   */
  private void drawOvalNoBorder (Graphics g){
    // set the border color
    g.setColor(getBorderColor());
    g.fillOval(m_startx, m_starty, m_width, m_height);
  }

  /**
   * Method to draw an Oval with an outdent border.
   */
  private void drawOvalOutdent (Graphics g){
    // the border
    g.setColor(Color.lightGray);
    // A larger arc is painted first and a smaller one over it, leaving a 1 px outer ring and a 1
    // px inner ring. The upper-left half (45 to 225 degrees) is light outside, and the opposite
    // half dark outside.
    g.fillArc(m_startx-2, m_starty-2, m_width+4, m_height+4, 45, 180);
    g.setColor(Color.gray);
    g.fillArc(m_startx-1, m_starty-1, m_width+2, m_height+2, 45, 180);
    g.fillArc(m_startx-2, m_starty-2, m_width+4, m_height+4, 45, -180);
    g.setColor(Color.lightGray);
    g.fillArc(m_startx-1, m_starty-1, m_width+2, m_height+2, 45, -180);
  }

  /**
   * Method to draw an Oval with a heavy outdent border.
   */
  private void drawOvalHeavyOutdent (Graphics g) {
    // draw white line
    g.setColor(Color.white);
    g.fillArc(m_startx-4, m_starty-4, m_width + 8, m_height + 8, 45, 180);
    // draw light gray line
    g.setColor(Color.lightGray);
    g.fillArc(m_startx-3, m_starty-3, m_width+6, m_height+6, 45, 180);
    g.setColor(Color.lightGray);
    g.fillArc(m_startx-2, m_starty-2, m_width+4, m_height+4, 45, 180);
    // draw gray line
    g.setColor(Color.gray);
    g.fillArc(m_startx-1, m_starty-1, m_width+2, m_height+2, 45, 180);
    // draw dark gray line
    g.setColor(Color.darkGray);
    g.fillArc(m_startx-4, m_starty-4, m_width+8, m_height+8, 0, -90);
    g.setColor(Color.gray);
    g.fillArc(m_startx-3, m_starty-3, m_width+6, m_height+6, 45, -180);
    g.fillArc(m_startx-2, m_starty-2, m_width+4, m_height+4, 10, -210);
    g.fillArc(m_startx-1, m_starty-1, m_width+2, m_height+2, 70, -210);
  }

  /**
   * Method to draw an Oval with an indented border.
   */
  private void drawOvalIndent (Graphics g) {
    // the border
    g.setColor(Color.black);
    g.fillArc(m_startx-2, m_starty-2, m_width+4, m_height+4, 45, 180);
    g.setColor(Color.lightGray);
    g.fillArc(m_startx-1, m_starty-1, m_width+2, m_height+2, 45, 180);
    g.setColor(Color.lightGray);
    g.fillArc(m_startx-2, m_starty-2, m_width+4, m_height+4, 45, -180);
    g.setColor(Color.gray);
    g.fillArc(m_startx-1, m_starty-1, m_width+2, m_height+2, 45, -180);
  }

  /**
   * Method to draw an Oval with an heavy indented border.
   */
  private void drawOvalHeavyIndent (Graphics g) {
    // draw dark gray line
    g.setColor(Color.darkGray);
    g.fillArc(m_startx-4, m_starty-4, m_width + 8, m_height + 8, 45, 180);
    // draw gray line
    g.setColor(Color.gray);
    g.fillArc(m_startx-3, m_starty-3, m_width+6, m_height+6, 45, 180);
    // draw light gray line
    g.setColor(Color.lightGray);
    g.fillArc(m_startx-2, m_starty-2, m_width+4, m_height+4, 45, 180);
    g.setColor(Color.lightGray);
    g.fillArc(m_startx-1, m_starty-1, m_width+2, m_height+2, 45, 180);
    // draw white line
    g.setColor(Color.white);
    // The lower half spans 181 degrees from 46 so it overlaps the upper half and leaves no gap at
    // the seam.
    g.fillArc(m_startx-4, m_starty-4, m_width+8, m_height+8, 46, -181);
    // draw light gray line
    g.setColor(Color.lightGray);
    g.fillArc(m_startx-3, m_starty-3, m_width+6, m_height+6, 46, -181);
    g.setColor(Color.lightGray);
    g.fillArc(m_startx-2, m_starty-2, m_width+4, m_height+4, 46, -181);
    // draw gray line
    g.setColor(Color.gray);
    g.fillArc(m_startx-1, m_starty-1, m_width+2, m_height+2, 46, -181);
  }

  private void drawOvalShadow (Graphics g){
    // The shadow offset scales with zoom, for example 7 px at zoom 1 and 10 px at zoom 1.5.
    int shadow = (int) (7 * m_z);
    g.setColor(new Color(142, 142, 142));
    g.fillOval(m_startx + shadow,m_starty + shadow, m_width, m_height);
  }
}

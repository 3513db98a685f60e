/*
 * Draws a polyline through the zoomed midpoints in one of four patterns: solid, dashed, dotted or
 * dash-dot. draw first runs vPolygon.draw, which rescales m_midpoints by the zoom factor and
 * creates the selection polygon, and only then picks a pattern painter. Each painter walks
 * consecutive midpoint pairs, calls getCalcValues to load the shared m_fromline/m_toline fields
 * and the segment length, then advances m_fromlineX/Y along the segment while painting. Fat
 * segments come from drawFatLine. getXPos and getYPos report the top-left corner of the points'
 * bounding box.
 */
package com.calravio.dem.client.processviewer.vcomponents;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * This is the extension to vComponent the undelying draw-visual game-rules of
 * an object. It implements the draw method of vComponent according to the
 * line-behaviour: solid, dashed, dotted and dash-dot lines.
 */

public class vLine extends vPolygon {
  /**
   * Super-class implementation of draw method
   * Calls objects draw method and draws the selectionIndicators if
   * the vComponent is selected. When inPrintMode, a dimmed line is
   * drawn as a black dashed line.
   */
  public void draw(Graphics g) {
    super.draw(g);
    // In print mode a dimmed line is always black and dashed whatever its style, and this branch
    // never draws selection indicators.
    if (getParent().isInPrintMode() && isDimmed()) {
      // PRINT DIMMED
      g.setColor(Color.black);
      dashedLine(g);
    } else {
      if (getParent().isInPrintMode()) {
  	  	g.setColor(Color.black);
      }
      // NORMAL DRAW: 0 solid, 1 dashed, 2 dotted, 3 dash-dot
      switch (getLineStyle()) {
        // Any value outside 0 to 3 falls to default and is drawn solid.
        case 0:
          drawLine(g); break;
        case 1:
          dashedLine(g); break;
        case 2:
          dottedLine(g); break;
        case 3:
          dashDotLine(g); break;
        default:
          drawLine(g);
      }
      drawSelect(g);
    }
  }

  /**
   * Method for drawing the selection indicators of the object
   */
  public void drawSelect(Graphics g) {
    // m_poly is created lazily by vPolygon.draw, so the super.draw call in draw must come before
    // this.
    if (isSelected()) m_poly.draw(g);
  }

  private void drawLine (Graphics g) {
    for (int tel = 0; tel < (m_midpoints.length-1); tel++) {
      drawFatLine(m_midpoints[tel].x, m_midpoints[tel].y,
                  m_midpoints[tel+1].x, m_midpoints[tel+1].y, g);
    }
  }

  private void dashedLine (Graphics g) {
    double whiteStep = 3.0;
    double drawStep = 2.0;
    for (int tel = 0; tel < (m_midpoints.length-1); tel++) {
      // Overwrites the shared m_fromline and m_toline fields; the loop below then moves
      // m_fromlineX/Y forward, so they are only valid within this segment.
      getCalcValues(tel);
      // One period is 5 px, 2 drawn and 3 blank. For a 50 px horizontal segment, counter is 10,
      // StepX is 5 and colorStepX is (int)(0.4*5)=2.
      double counter = m_Tdistance / (whiteStep + drawStep);
      double StepX = (m_tolineX - m_fromlineX) / counter;
      double StepY = (m_tolineY - m_fromlineY) / counter;
      int colorStepX = (int) ((drawStep / (whiteStep + drawStep)) * StepX);
      int colorStepY = (int) ((drawStep / (whiteStep + drawStep)) * StepY);
      for (int i = 0; i < (int)(counter); i++) {
        drawFatLine(m_fromlineX, m_fromlineY,
                    m_fromlineX + colorStepX, m_fromlineY + colorStepY, g);
        // The position is truncated to int each step, so error builds up; the closing drawFatLine
        // paints whatever remains up to the exact segment end.
        m_fromlineX = (int) (m_fromlineX + StepX);
        m_fromlineY = (int) (m_fromlineY + StepY);
      }
      drawFatLine(m_fromlineX, m_fromlineY, m_tolineX, m_tolineY, g);
    }
  }

  private void dottedLine (Graphics g) {
    // The dot and the gap both grow with the zoomed width; a width of 2 gives one dot every 8 px.
    double whiteStep = 2 + getLineWidth();
    double drawStep = 2 + getLineWidth();
    boolean bidi = false;
    int w = this.getParent().getSize().width; // get width of the component
    for (int tel = 0; tel < (m_midpoints.length-1); tel++) {
      getCalcValues(tel);
      double counter = m_Tdistance / (whiteStep + drawStep);
      double StepX = (m_tolineX - m_fromlineX) / counter;
      double StepY = (m_tolineY - m_fromlineY) / counter;
      for (int i = 0; i < (int)(counter); i++) {
        if (bidi) {
          // The oval is offset by half the zoomed width so it is centred on the path point.
          g.fillOval(w - (m_fromlineX - getLineWidth()/2), m_fromlineY - getLineWidth()/2, m_linewidth+2, m_linewidth+1);
        } else {
          g.fillOval(m_fromlineX - getLineWidth()/2, m_fromlineY - getLineWidth()/2, m_linewidth+2, m_linewidth+1);
        }
        m_fromlineX = (int) (m_fromlineX + StepX);
        m_fromlineY = (int) (m_fromlineY + StepY);
      }
    }
  }

  private void dashDotLine (Graphics g) {
	double whiteStep = 7.0;
	double drawStep = 20.0;
	boolean bidi = false;
	int w = this.getParent().getSize().width; // get width of the component
	for (int tel = 0; tel < (m_midpoints.length-1); tel++) {
	  getCalcValues(tel);
	  // One period is 7+20+7 = 34 px. For a 68 px horizontal segment, counter is 2 and StepX is
	  // 34. Each period draws a 20 px dash (colorStepX) and puts a dot at 27 px (whiteStepX),
	  // after the dash and one gap.
	  double counter = m_Tdistance / (whiteStep + drawStep + whiteStep);
	  double StepX = (m_tolineX - m_fromlineX) / counter;
	  double StepY = (m_tolineY - m_fromlineY) / counter;
	  int colorStepX = (int) ((drawStep / (whiteStep + drawStep + whiteStep)) * StepX);
	  int colorStepY = (int) ((drawStep / (whiteStep + drawStep + whiteStep)) * StepY);
	  int whiteStepX = (int) (((drawStep + whiteStep) / (whiteStep + drawStep + whiteStep)) * StepX);
	  int whiteStepY = (int) (((drawStep + whiteStep) / (whiteStep + drawStep + whiteStep)) * StepY);

	  for (int i = 0; i < (int)(counter); i++) {
	    drawFatLine(m_fromlineX, m_fromlineY,
	                m_fromlineX + colorStepX, m_fromlineY + colorStepY, g);
	    if (bidi) {
          g.fillOval(w - (m_fromlineX + whiteStepX -1) - getLineWidth()/2, m_fromlineY + whiteStepY - 1 - getLineWidth()/2, 2+getLineWidth(), 1+getLineWidth());
	    } else {
          g.fillOval(m_fromlineX + whiteStepX -1 - getLineWidth()/2, m_fromlineY + whiteStepY - 1 - getLineWidth()/2, 2+getLineWidth(), 1+getLineWidth());
	    }
	    m_fromlineX = (int) (m_fromlineX + StepX);
	    m_fromlineY = (int) (m_fromlineY + StepY);
	  }
	  drawFatLine(m_fromlineX, m_fromlineY, m_tolineX, m_tolineY, g);
	}
  }

  private void drawEndofLine (int x2, int y2, Graphics g) {
    int x1 = (int) (x2 - m_linewidth * m_z / 2);
    int y1 = (int) (y2 - m_linewidth * m_z / 2);
    g.fillOval (x1, y1, getLineWidth(), getLineWidth());
  }

  public int getXPos() {
    // An empty midpoint array leaves MAX_VALUE, which is mapped to 0. The value follows the zoom
    // last applied by draw.
    int x = Integer.MAX_VALUE;
    for (Point point : m_midpoints) {
      x = Math.min(x, new Double(point.getX()).intValue());
    }
    if (x == Integer.MAX_VALUE) {
      x = 0;
    }
    return x;
  }

  public int getYPos() {
    int y = Integer.MAX_VALUE;
    for (Point point : m_midpoints) {
      y = Math.min(y, new Double(point.getY()).intValue());
    }
    if (y == Integer.MAX_VALUE) {
      y = 0;
    }
    return y;
  }
  
}

/*
 * Rounded variant of vRectangle that replaces its drawing helpers with round-rect fills whose
 * corner arc is s_roundSize (22) scaled by zoom; the inherited draw still chooses between print
 * and screen paths and the border style. drawRectangle fills an outer border-colored round rect
 * one pixel larger than the component and an inner fill inset by the border width. drawEmptyBorder
 * simply repaints that, and the bevel and shadow helpers call it before or after their own layers,
 * so the rectangle can be painted more than once per draw. Print mode draws two concentric
 * outlines, built from dashed lines and dashed arcs when dimmed.
 */
package com.calravio.dem.client.processviewer.vcomponents;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class vRoundRectangle extends vRectangle
{
  private static int s_roundSize = 22;

  protected void drawOutdent(Graphics g)
  {
    drawTopLeftLines(3, g);
  }

  protected void drawHeavyOutdent(Graphics g)
  {
    drawTopLeftLines(5, g);
  }

  protected void drawIndent(Graphics g)
  {
    drawBottomRightLines(3, g);
  }

  protected void drawHeavyIndent(Graphics g)
  {
    drawBottomRightLines(5, g);
  }

  protected void drawShadow(Graphics g)
  {
    // The shadow is offset by 10 times zoom and rounded like the shape; drawEmptyBorder then
    // paints the rectangle over it.
    int shadow = (int) (10 * m_z);
    g.setColor(getShadowColor());
    g.fillRoundRect(m_startx + shadow, m_starty + shadow, m_width, m_height, (int) (s_roundSize * m_z), (int) (s_roundSize * m_z));
    drawEmptyBorder(g);
  }


  protected void drawRectangle(Graphics g)
  {
    Graphics2D g2d = (Graphics2D) g;

    int thickness = getBorderWidth();
    g2d.setColor(getBorderColor());
    // The outer fill is one pixel wider and taller than the component with a slightly larger arc,
    // (22+1)*zoom = 23 at zoom 1.0. The inner fill below is inset by the border width, e.g. width
    // 100 and border 2 give an outer 101 and an inner 97 starting 2 pixels in.
    g2d.fillRoundRect(m_startx, m_starty, m_width + 1, m_height + 1, (int) ((s_roundSize + 1) * m_z), (int) ((s_roundSize + 1) * m_z));

    if (isDimmed() == false)
    {
      if (hasGradient())
      {
        GradientPaint gp = new GradientPaint(m_width / 2, m_starty + m_height, m_fillc, m_width / 2, m_starty, m_gradientTopColor);
        g2d.setPaint(gp);
      }
      else
      {
        g2d.setColor(m_fillc);
      }
    }
    else
    {
      g2d.setColor(m_dimmedColor);
    }
    g2d.fillRoundRect(m_startx + thickness, m_starty + thickness, m_width - 2 * thickness + 1, m_height - 2 * thickness + 1, (int) (s_roundSize * m_z), (int) (s_roundSize * m_z));
  }

  protected void drawEmptyBorder(Graphics g)
  {
    drawRectangle(g);
  }

  /**
   * Raised look: a gray round rect shifted down-right by thickness is covered by a light gray one
   * starting at thickness-1 and narrower by 2*thickness-1, so gray shows only along the bottom and
   * right; e.g. thickness 3 places gray at +3 and light gray at +2.
   */
  private void drawTopLeftLines(int thickness,Graphics g)
  {
    drawEmptyBorder(g);
    g.setColor(Color.gray);
    g.fillRoundRect(m_startx + thickness, m_starty + thickness, m_width - thickness, m_height - thickness,(int) (s_roundSize * m_z), (int) (s_roundSize * m_z));
    g.setColor(Color.lightGray);
    g.fillRoundRect(m_startx + thickness - 1, m_starty + thickness - 1, m_width - 2 * thickness + 1, m_height - 2 * thickness + 1,(int) (s_roundSize * m_z), (int) (s_roundSize * m_z));
  }

  /**
   * Sunken look: gray starts one pixel in and ends thickness short, and light gray starts at
   * +thickness, so gray shows only along the top and left.
   */
  private void drawBottomRightLines(int thickness, Graphics g)
  {
    drawEmptyBorder(g);
    g.setColor(Color.gray);
    g.fillRoundRect(m_startx + 1, m_starty + 1, m_width - thickness, m_height - thickness,(int) (s_roundSize * m_z), (int) (s_roundSize * m_z));
    g.setColor(Color.lightGray);
    g.fillRoundRect(m_startx +thickness , m_starty + thickness, m_width - 2*thickness+2, m_height - 2*thickness+2,(int) (s_roundSize * m_z), (int) (s_roundSize * m_z));
  }

  protected void drawPrintRectangle(Graphics g)
  {
    int thickness = getBorderWidth();
    g.setColor(Color.black);

    if (isDimmed())
    {
      // The cast applies before the division, so zoom 1.0 gives 22/2 = 11 and zoom 1.5 gives 33/2
      // = 16. Straight dashes on the outer and inner outlines stop this far from each corner,
      // leaving room for the arcs.
      int arcradius = (int) (s_roundSize * m_z) / 2;

      drawHorizontalDashedLine(g, m_startx + arcradius, m_starty, m_startx + m_width + 1 - arcradius, 2, 3);
      drawHorizontalDashedLine(g, m_startx + thickness + arcradius, m_starty + thickness, m_startx + m_width - thickness - arcradius + 1, 2, 3);
      drawHorizontalDashedLine(g, m_startx + arcradius, m_starty + m_height + 1, m_startx + m_width + 1 - arcradius, 2, 3);
      drawHorizontalDashedLine(g, m_startx + thickness + arcradius, m_starty + m_height + 1 - thickness,
                               m_startx + m_width - thickness - arcradius + 1, 2, 3);

      drawVerticalDashedLine(g, m_startx, m_starty + arcradius, m_starty + m_height + 1 - arcradius, 2, 3);
      drawVerticalDashedLine(g, m_startx + thickness, m_starty + arcradius + thickness,
                             m_starty + m_height + 1 - arcradius - thickness, 2, 3);
      drawVerticalDashedLine(g, m_startx + m_width + 1, m_starty + arcradius, m_starty + m_height + 1 - arcradius, 2, 3);
      drawVerticalDashedLine(g, m_startx + m_width + 1 - thickness, m_starty + arcradius + thickness,
                             m_starty + m_height + 1 - arcradius - thickness, 2, 3);

      // Doubled back to the full arc size, used as the bounding box of each corner arc.
      arcradius = arcradius * 2;

      // Each corner gets an outer arc and an inner arc shifted by the border width, covering one
      // quadrant; AWT angles start at 3 o'clock and run counterclockwise, so 90 to 180 is the
      // top-left corner.
      drawDashedArc(g, m_startx, m_starty, arcradius, arcradius, 90, 10, 180);
      drawDashedArc(g, m_startx + thickness, m_starty + thickness, arcradius, arcradius, 90, 10, 180);

      drawDashedArc(g, m_startx + m_width + 1 - arcradius, m_starty, arcradius, arcradius, 0, 10, 90);
      drawDashedArc(g, m_startx + m_width + 1 - thickness - arcradius, m_starty + thickness, arcradius, arcradius, 0, 10, 90);

      drawDashedArc(g, m_startx + m_width + 1 - arcradius, m_starty + m_height + 1 - arcradius, arcradius, arcradius, 270, 10, 360);
      drawDashedArc(g, m_startx + m_width + 1 - thickness - arcradius, m_starty + m_height + 1 - thickness - arcradius, arcradius, arcradius, 270, 10, 360);

      drawDashedArc(g, m_startx , m_starty + m_height + 1 - arcradius , arcradius, arcradius, 180, 10, 270);
      drawDashedArc(g, m_startx + thickness, m_starty + m_height + 1 - thickness - arcradius , arcradius, arcradius, 180, 10, 270);

    }
    else
    {
      g.drawRoundRect(m_startx, m_starty, m_width + 1, m_height + 1, (int) (s_roundSize * m_z), (int) (s_roundSize * m_z));
      g.drawRoundRect(m_startx + thickness, m_starty + thickness, m_width - 2 * thickness + 1, m_height - 2 * thickness + 1, (int) (s_roundSize * m_z), (int) (s_roundSize * m_z));
    }
  }

  /**
   * Draws a_deltaarc-degree dashes separated by equal gaps, since arc advances by twice the delta;
   * e.g. 90 to 180 in steps of 10 draws dashes at 90, 110, 130, 150 and 170.
   */
  private void drawDashedArc(Graphics g, int a_x, int a_y, int a_width, int a_height, int a_startarc,
                             int a_deltaarc, int a_endarc)
  {
    boolean bidi = false;
    int w = getParent().getSize().width;

    int arc = a_startarc;
    while (arc < a_endarc)
    {
      if (bidi)
      {
        g.drawArc(w - a_x - a_width, a_y, a_width, a_height, arc, a_deltaarc);
      }
      else
      {
        g.drawArc(a_x, a_y, a_width, a_height, arc, a_deltaarc);
      }
      arc = arc + a_deltaarc + a_deltaarc;
    }
  }
}

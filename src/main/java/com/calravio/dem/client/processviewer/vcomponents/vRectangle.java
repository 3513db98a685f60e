/*
 * Paints a rectangular process-viewer component onto an AWT Graphics, either as a thin black
 * outline when the parent is in print mode or as a filled shape whose border style comes from
 * m_borderLine. draw picks the path and delegates to drawRectangle, which floods the whole area
 * with the border color and then fills an inset area with the fill, gradient or dimmed color,
 * before or after the bevel and shadow helpers. The ux3 flag set through setUx3Activity switches
 * fills to rounded corners, derives border thickness from zoom and selection, and makes
 * getBorderColor read look-and-feel colors. Subclasses override the draw helpers and reuse the
 * dashed-line helpers.
 */
package com.calravio.dem.client.processviewer.vcomponents;

import com.calravio.laf.ux3.Ux3LookAndFeel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class vRectangle extends vComponent
{
  private boolean m_ux3Activity = false;

  public void setUx3Activity(boolean a_val)
  {
    m_ux3Activity = a_val;
  }

  public void draw(Graphics g)
  {
    super.draw(g);

    //-- If in print mode, draw line border to indicate rectangle area.
    if (getParent().isInPrintMode())
    {
      if (!isTransparent())
      {
        drawPrintRectangle(g);
      }
    }
    else
    {
      // The selection rectangle is built only on the first non-print draw, from the position, size
      // and select color current at that moment.
      if (m_rect == null)
      {
        m_rect = new vCompRectangle(m_startx, m_starty, m_width, m_height, getSelectColor());
      }


      if (!isTransparent())
      {

        // Values outside 0 to 5 paint nothing. For each style the rectangle is painted first and
        // the bevel lines on top of it, except style 4, where the shadow goes first so the
        // rectangle covers its top-left part.
        switch (m_borderLine)
        {
          case 0: drawRectangle(g);
                  drawOutdent(g);
                  break;

          case 1: drawRectangle(g);
                  drawHeavyOutdent(g);
                  break;

          case 2: drawRectangle(g);
                  drawIndent(g);
                  break;

          case 3: drawRectangle(g);
                  drawHeavyIndent(g);
                  break;

          case 4: drawShadow(g);
                  drawRectangle(g);
                  break;

          case 5: drawRectangle(g);
                  break;
        }
      }
    }
  }

  protected void drawRectangle(Graphics g)
  {
    Graphics2D g2d = (Graphics2D) g;

    //-- Draw outline, so need to use border color.
    g2d.setColor(getBorderColor());

    // The border color fills the whole area; the inner fill below leaves only a frame of it
    // visible.
    if (m_ux3Activity)
    {
      g2d.fillRoundRect(m_startx, m_starty, m_width, m_height, 10, 10);
    }
    else
    {
      g2d.fillRect(m_startx, m_starty, m_width, m_height);
    }

    if (isDimmed() == false)
    {
      if (hasGradient())
      {
        // Both points share one x, so the gradient runs purely vertically, from m_fillc at the
        // bottom edge to m_gradientTopColor at the top.
        GradientPaint gp = new GradientPaint(m_width/2,m_starty+m_height,m_fillc,m_width/2,m_starty, m_gradientTopColor);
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


    //-- Draw inline, so adjust for border width.
    int thickness = getBorderWidth();
    // The inner fill is inset by thickness on the left, right and bottom and by borderTopWidth at
    // the top; e.g. at (10,20) sized 100x50 with thickness 2 and top width 4 it covers (12,24)
    // sized 96x44.
    int borderTopWidth = getBorderTopWidth();

    if (m_ux3Activity)
    {
      // In ux3 mode the configured widths are replaced by zoom-scaled ones: at zoom 1.0 selected
      // gives (int)2.5 = 2 and unselected gives 1; Math.max keeps at least 1 pixel when zoomed
      // out, e.g. zoom 0.5 selected gives 1.25, truncated to 1.
      if (m_isSelected)
      {
        thickness = Math.max(1, (int)(2.5*m_z));
        borderTopWidth = Math.max(1, (int)(2.5*m_z));
      }
      else
      {
        thickness = Math.max(1, (int)(1.5*m_z));
        borderTopWidth = Math.max(1, (int)(1.5*m_z));
      }

      g2d.fillRoundRect(m_startx + thickness, m_starty + borderTopWidth,
                        m_width - 2 * thickness, m_height - thickness - borderTopWidth, 8, 8);
    }
    else
    {
      g2d.fillRect(m_startx + thickness, m_starty + borderTopWidth,
                   m_width - 2 * thickness, m_height - thickness - borderTopWidth);
    }

  }

  protected void drawShadow(Graphics g)
  {
    // With a shadow border color, two gradient shadows are layered at offsets 8 and 4 times zoom
    // (8 and 4 at zoom 1.0); the deeper one is drawn first so the nearer one overlaps it.
    if (hasShadowBorderColor())
    {
      Graphics2D g2d = (Graphics2D) g;

      //-- Two layered shadows with a border and gradient.
      int shadow = (int) (8 * m_z);

      drawShadow(g2d, shadow, getShadowBorderColor(), getShadowGradientColor(),
                 getShadowColor());
      shadow = (int) (4 * m_z);
      drawShadow(g2d, shadow, getShadowBorderColor(), getShadowGradientColor(),
                 getShadowColor());
    }
    else
    {
      //-- No gradient, single offset shadow.
      int shadow = (int) (7 * m_z);
      g.setColor(getShadowColor());
      if (m_ux3Activity)
      {
        g.fillRoundRect(m_startx + shadow, m_starty + shadow, m_width, m_height, 10, 10);
      }
      else
      {
        g.fillRect(m_startx + shadow, m_starty + shadow, m_width, m_height);
      }
    }
  }

  /**
   * Fills the offset rectangle with the frame color, then paints the area inside the four
   * specialized border widths over it with a vertical gradient from bottomColor near the bottom to
   * topColor three pixels below the top, or with the dimmed color.
   */
  private void drawShadow(Graphics2D g2d, int shadow, Color frameColor, Color topColor, Color bottomColor)
  {
    //-- Draw the border
    g2d.setPaint(frameColor);
    g2d.fillRect(m_startx + shadow, m_starty + shadow, m_width, m_height);

    if (isDimmed() == false)
    {
      //-- Draw filled in shadow with gradient
      GradientPaint gp = new GradientPaint(m_width / 2, m_starty + m_height - 1 + shadow,
                                           bottomColor, m_width / 2, m_starty + 3 + shadow, topColor);
      g2d.setPaint(gp);
    }
    else
    {
      //-- Draw filled in shadow with reduced color.
      g2d.setColor(m_dimmedColor);
    }

    //-- Draw the filled in area inside the specialized borders
    g2d.fillRect(m_startx + this.getSpecializedBorderWidth(1) + shadow, m_starty + getSpecializedBorderWidth(3) + shadow,
                 m_width - this.getSpecializedBorderWidth(2), m_height - this.getSpecializedBorderWidth(4));
  }

  protected void drawPrintRectangle(Graphics g)
  {
    // Edges end at width-1 and height-1 so the outline stays inside the component's own pixels;
    // dimmed components get dashes of 2 pixels separated by gaps of 3.
    g.setColor(java.awt.Color.black);

    if (isDimmed())
    {
      drawHorizontalDashedLine(g, m_startx, m_starty, m_startx + m_width - 1, 2, 3);
      drawVerticalDashedLine(g, m_startx, m_starty + 1, m_starty + m_height - 1, 2, 3);
      drawHorizontalDashedLine(g, m_startx, m_starty + m_height - 1, m_startx + m_width - 1, 2, 3);
      drawVerticalDashedLine(g, m_startx + m_width - 1, m_starty, m_starty + m_height - 1, 2, 3);
    }
    else
    {
      g.drawLine(m_startx, m_starty, m_startx + m_width - 1, m_starty);
      g.drawLine(m_startx, m_starty + 1, m_startx, m_starty + m_height - 1);
      g.drawLine(m_startx, m_starty + m_height - 1, m_startx + m_width - 1, m_starty + m_height - 1);
      g.drawLine(m_startx + m_width - 1, m_starty, m_startx + m_width - 1, m_starty + m_height - 1);
    }
  }

  /**
   * Each dash is step pixels long and the next begins step+interval further on; e.g. from 0 to 10
   * with step 2 and interval 3, dashes start at 0 and 5 and the loop stops at 10. The last dash
   * may run up to step pixels past endx.
   */
  protected void drawHorizontalDashedLine(Graphics g, int startx, int y, int endx, int step, int interval)
  {
    int w = getParent().getSize().width;
    boolean bidi = false;
    int x = startx;
    while (x < endx)
    {
      if (bidi)
      {
        g.drawLine(w - x, y, w - x - step, y);
      }
      else
      {
        g.drawLine(x, y, x + step, y);
      }
      x = x + step + interval;
    }
  }

  protected void drawVerticalDashedLine(Graphics g, int x, int starty, int endy, int step, int interval)
  {
    int w = getParent().getSize().width;
    boolean bidi = false;
    int y = starty;
    while (y < endy)
    {
      if (bidi)
      {
        g.drawLine(w - x, y, w - x, y + step);
      }
      else
      {
        g.drawLine(x, y, x, y + step);
      }
      y = y + step + interval;
    }
  }

  /**
   * Dimmed components do not react to clicks.
   */
  protected boolean mayBeClicked()
  {
    return !isDimmed();
  }

  /**
   * drawTopLeftLines and drawBottomRightLines draw thickness-1 lines, so thickness 2 gives one
   * line per side and thickness 1 gives none.
   */
  protected void drawOutdent(Graphics g)
  {
    drawTopLeftLines(2, Color.white, g);
    drawBottomRightLines(2, Color.white, g);
    drawBottomRightLines(1, java.awt.Color.gray, g);
  }

  protected void drawHeavyOutdent(Graphics g)
  {
    drawTopLeftLines(4, java.awt.Color.white, g);
    drawBottomRightLines(4, java.awt.Color.gray, g);
  }

  protected void drawIndent(Graphics g)
  {
    drawTopLeftLines(2, java.awt.Color.gray, g);
    drawBottomRightLines(2, java.awt.Color.white, g);
  }

  protected void drawHeavyIndent(Graphics g)
  {
    drawTopLeftLines(4, java.awt.Color.gray, g);
    drawBottomRightLines(4, java.awt.Color.white, g);
  }

  /**
   * Draws the outline, then getBorderWidth rows along the top and columns along the left, each one
   * pixel further inward.
   */
  protected void drawEmptyBorder(Graphics g)
  {
    g.setColor(getBorderColor());
    g.drawRect(m_startx, m_starty, m_width, m_height);
    g.setColor(getBorderColor());

    for (int i = 1; i < getBorderWidth() + 1; i++)
    {
      g.drawLine(m_startx, m_starty + i - 1, m_startx + m_width - 1, m_starty + i - 1);
      g.drawLine(m_startx + i - 1, m_starty + i, m_startx + i - 1, m_starty + m_height - i);
    }
  }

  /**
   * Redraws the full border-colored outline first, then lines that step inward by one pixel per
   * iteration, each top row ending one pixel sooner on the right.
   */
  private void drawTopLeftLines(int thickness, java.awt.Color cc, Graphics g)
  {
    g.setColor(getBorderColor());
    g.drawRect(m_startx, m_starty, m_width, m_height);
    g.setColor(cc);

    for (int i = 1; i < thickness; i++)
    {
      g.drawLine(m_startx + i - 1, m_starty + i - 1, m_startx + m_width - (i + 1), m_starty + i - 1);
      g.drawLine(m_startx + i - 1, m_starty + i, m_startx + i - 1, m_starty + m_height - i);
    }
  }

  /**
   * Mirrors drawTopLeftLines on the bottom and right edges, moving up and left by one pixel per
   * iteration, without redrawing the outline.
   */
  private void drawBottomRightLines(int thickness, java.awt.Color cc, Graphics g)
  {
    g.setColor(cc);


    for (int i = 1; i < thickness; i++)
    {
      g.drawLine(m_startx + i - 1, m_starty + m_height - i, m_startx + m_width - i, m_starty + m_height - i);
      g.drawLine(m_startx + m_width - i, m_starty + i - 1, m_startx + m_width - i, m_starty + m_height - i);
    }
  }

  @Override
  public Color getBorderColor()
  {
    // Outside ux3 mode the inherited color applies; in ux3 mode only a selected, undimmed
    // component gets the azure highlight, every other state the normal border color.
    if (!m_ux3Activity)
    {
      return super.getBorderColor();
    }

    if (!m_isDimmed)
    {
      if (!m_isSelected)
      {
        return Ux3LookAndFeel.getColorProperty("normalborder");
      }
      else
      {
        return Ux3LookAndFeel.getColorProperty("azure");
      }
    }
    else
    {
      return Ux3LookAndFeel.getColorProperty("normalborder");
    }

  }

}

/*
 * Draws a multi-line text label inside a parent component's box, whose position and size arrive
 * unzoomed through the setParent* setters and are scaled by m_z only at draw time. Lines are split
 * on '^' and newline, trimmed, and placed according to the alignment. A line too wide for the
 * parent is shrunk to no less than 75%, and lines are packed closer when the whole text is too
 * tall. setFontsize and the style flags must be set before setFont, which builds the font and the
 * metrics that draw relies on; setZoom rebuilds them only once a font exists.
 */
package com.calravio.dem.client.processviewer.vcomponents;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.util.StringUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.util.StringTokenizer;

public class vText extends vComponent
{
  private String m_text;
  private Font m_font;
  private String m_fontname;
  private int m_fontsize;
  private int m_baseFntSz;
  private boolean m_italic = false;
  private boolean m_bold = false;
  private boolean m_visible = true;
  private Color m_textColor;
  private Color m_dimmedTextColor;
  private FontMetrics m_fm;
  private int m_sizewidth;
  private boolean m_underline = false;

  private enum Alignment {LEFT, CENTER, RIGHT};
  private Alignment m_alignment = Alignment.CENTER;

  /**
   * Parent box in unzoomed coordinates; draw multiplies each by m_z.
   */
  private int m_pstartx;
  private int m_pstarty;
  private int m_pheight;
  private int m_pwidth;

  private final static int LEFT_RIGHT_OFFSET = 3;
  private final static int CENTER_OFFSET = 1;

  public vText()
  {
  }

  public void setText(String text)
  {
    m_text = StringUtil.denormalize(text);
  }

  public String getText()
  {
    return m_text;
  }

  /**
   * Starts from the framework's default font, so m_fontname is not consulted here; style is
   * applied before size because each deriveFont call returns a new font built from the previous
   * one.
   */
  public void setFont()
  {
    m_font = Framework.getFont(Framework.getDefaultFont());

    if (m_bold && m_italic)
    {
      m_font = m_font.deriveFont(Font.BOLD | Font.ITALIC);
    }
    else if (m_italic)
    {
      m_font = m_font.deriveFont(Font.ITALIC);
    }
    else if (m_bold)
    {
      m_font = m_font.deriveFont(Font.BOLD);
    }

    m_font = m_font.deriveFont((float) m_fontsize);
    m_fm = Toolkit.getDefaultToolkit().getFontMetrics(m_font);
  }

  public Font getFont()
  {
    return m_font;
  }

  public void setFontname(String fontname)
  {
    m_fontname = fontname;
  }

  public String getFontname()
  {
    return m_fontname;
  }

  public void setFontsize(int fonts)
  {
    // The stored size is 1.35 times the given one, truncated: 10 becomes 13.
    m_baseFntSz = (int) (fonts * 1.35);
    m_fontsize = m_baseFntSz;
  }

  public int getFontsize()
  {
    return m_fontsize;
  }

  public void setItalic(boolean italic)
  {
    m_italic = italic;
  }

  public void setBold(boolean bold)
  {
    m_bold = bold;
  }

  public void setAlignment(Alignment a_alignment)
  {
    m_alignment = a_alignment;
  }

  /**
   * 0 means left and 2 means right; every other value centers.
   */
  public void setAlignmentAsInt(int a_alignment)
  {
    if (a_alignment == 0)
    {
      setAlignment(Alignment.LEFT);
    }
    else if (a_alignment == 2)
    {
      setAlignment(Alignment.RIGHT);
    }
    else
    {
      setAlignment(Alignment.CENTER);
    }
  }

  public void setUnderlined(boolean underline)
  {
    m_underline = underline;
  }

  public void setTextToCenter(boolean center)
  {
    setAlignment(Alignment.CENTER);
  }

  public void setSizewidth(int sizewidth)
  {
    m_sizewidth = sizewidth;
  }

  public int getSizewidth()
  {
    return m_sizewidth;
  }

  public void setTextColor(int color)
  {
    m_textColor = new Color(color);
  }

  public void setDimmedColor(int color)
  {
    m_dimmedColor = new Color(color);
  }

  public void setDimmedTextColor(int color)
  {
    m_dimmedTextColor = new Color(color);
  }

  public FontMetrics getFontMetrics()
  {
    return m_fm;
  }

  public void setParentxpos(int pstartx)
  {
    m_pstartx = pstartx;
  }

  public void setParentypos(int pstarty)
  {
    m_pstarty = pstarty;
  }

  public void setParentheight(int phigh)
  {
    m_pheight = phigh;
  }

  public void setParentwidth(int pwidth)
  {
    m_pwidth = pwidth;
  }


  public void setZoom(double zoom)
  {
    m_z = zoom;
    // Zoom always scales the unzoomed base size, e.g. base 13 at zoom 1.5 gives 19, so repeated
    // calls do not compound.
    m_fontsize = (int) (m_baseFntSz * zoom);

    if (m_font != null)
    {
      setFont();
    }
  }


  /**
   * Text never reports a hit, so position-based clicks do not select it.
   */
  public boolean contains(int xpos, int ypos)
  {
    return false;
  }

  public void onClick()
  {
  }

  public void onDoubleClick()
  {
  }

  public void setVisible(boolean visible)
  {
    m_visible = visible;
  }

  public void draw(java.awt.Graphics g)
  {

    if (g == null)
    {
      return;
    }

    if ((m_text == null) || (!m_visible))
    {
      return;
    }

    super.draw(g);

    if (!isDimmed())
    {
      g.setColor(m_textColor);
    }
    else
    {
      g.setColor(m_dimmedTextColor);
    }

    StringTokenizer st = new StringTokenizer(m_text, "^\n", false);

    int y = m_starty ;

    // The first baseline is at least one line height below the scaled parent top, so the first
    // line is not drawn above the parent; e.g. parent top 100, zoom 1.0 and line height 15 give a
    // y of at least 115.
    if (y < (m_pstarty*m_z) + m_fm.getHeight())
    {
      y = ((int) (m_pstarty * m_z)) + m_fm.getHeight();
    }

    int lineHeight = m_fm.getHeight();

    // Text that is too tall gets 80% line spacing and starts 40% of that spacing higher; e.g. a
    // height of 15 becomes 12 and y moves up 4.
    if (!textFitsVerticallyInParentComponent())
    {
      lineHeight = (int) (.80 * lineHeight);
      y = y - (int) (.4 * lineHeight);
    }

    int offset = (m_alignment == Alignment.CENTER)?CENTER_OFFSET:LEFT_RIGHT_OFFSET;

    while (st.hasMoreTokens())
    {
      // Reset on every line because a shrunk font set for a wide previous line would otherwise
      // carry over.
      g.setFont(m_font);

      String toPrint = st.nextToken().trim();
      int width = m_fm.stringWidth(toPrint);

      // scale text down to fit the parent width, but not below 75%
      int availableWidth = (int)(m_pwidth*m_z - offset*m_z*2);

      if (width > availableWidth)
      {
        // A 120-pixel line in 94 pixels gives a factor of about 0.78; a 200-pixel line would give
        // 0.47, which is raised to 0.75, so that line still overflows the parent.
        double factor = availableWidth / (1.0 * width);
        factor = Math.max(factor, 0.75);

        Font font = m_font.deriveFont((float) (m_fontsize * factor));
        g.setFont(font);
        width = (int) (factor * width);
      }

      int x;

      if (m_alignment == Alignment.CENTER)
      {
        // Centers within the scaled parent width using the possibly shrunk width.
        x = (int) (m_pstartx * m_z) + (((int) (m_pwidth * m_z)) - width) / 2;
      }
      else if (m_alignment == Alignment.RIGHT)
      {
        x = (int) (m_pstartx * m_z) + ((int) (m_pwidth * m_z)) - (int) (offset * m_z) - width;
      }
      else
      {
        x = (int) (m_pstartx * m_z) + (int) (offset * m_z);
      }

      g.drawString(toPrint, x, y);

      if (m_underline)
      {
        // The underline uses the descent of the unshrunk font metrics, even when this line was
        // drawn with a smaller font.
        g.drawLine(x, y + m_fm.getDescent(), x + width, y + m_fm.getDescent());
      }

      y = y + lineHeight;



    }
  }
  private boolean textFitsVerticallyInParentComponent()
  {
    StringTokenizer st = new StringTokenizer(m_text, "^\n", false);

    // Counts the same tokens draw prints and allows an extra half line; e.g. 3 lines of height 15
    // need 52 pixels, so the parent's scaled height must exceed 52.
    int textHeight = (int)((st.countTokens()+.5)*m_fm.getHeight());
    int compHeight = (int)(m_pheight*m_z);

    return textHeight < compHeight;


  }




}

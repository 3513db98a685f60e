/*
 * Draws a block of text onto a Graphics, splitting it into lines at '^' or newline characters.
 * Callers set the text, style flags, size, colors and the parent's unscaled position and size,
 * then call setFont to build the font and its metrics, which draw needs. setZoom scales the base
 * font size and rebuilds the font once one exists. draw scales the parent geometry by the same
 * zoom to place each line, choosing x by alignment and stepping y down by the font height. Text
 * takes no part in hit testing and ignores clicks.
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
  //==============================================================================
  // enumeration for alignment
  //==============================================================================
  private enum Alignment {
      LEFT, CENTER, RIGHT
  }

  /**
   * Text as stored after StringUtil.denormalize; draw treats any '^' or newline in it as a line
   * break.
   */
  private String m_text;
  private Font m_font;
  private String m_fontname;
  private int m_fontsize;

  // source fontsize. zoom is a multiple to this value
  private int m_baseFntSz;

  private boolean m_italic = false;
  private boolean m_bold 	 = false;
  private boolean m_visible = true;
  private Color m_textColor;
  private Color m_dimmedTextColor;
  /**
   * Metrics for m_font; stays null until setFont runs, and draw dereferences it, so setFont must
   * be called before the first draw.
   */
  private FontMetrics m_fm;

  private int m_sizewidth;
  /**
   * Horizontal inset in unscaled pixels; draw multiplies it by the zoom, so at zoom 2 it becomes
   * 6.
   */
  private int m_offset = 3;
  private boolean m_underline = false;

  private Alignment m_alignment = Alignment.CENTER;

  // parents location
  private int m_pstartx;
  private int m_pstarty;
  //parents size
  private int m_pheight;
  private int m_pwidth;

  public void setText (String input)
  {
    m_text = StringUtil.denormalize(input);
  }

  public String getText()
  {
    return m_text;
  }

  /**
   * Builds the font from the framework default font rather than from m_fontname, applies bold and
   * italic, sets the current zoomed size, then refreshes m_fm to match.
   */
  public void setFont ()
  {
    m_font = Framework.getFont(Framework.getDefaultFont());
    if (m_bold && m_italic)
      m_font = m_font.deriveFont(Font.BOLD | Font.ITALIC);
    else if (m_italic)
      m_font = m_font.deriveFont (Font.ITALIC);
    else if (m_bold)
      m_font = m_font.deriveFont (Font.BOLD);

    m_font = m_font.deriveFont((float)m_fontsize);
    m_fm = Toolkit.getDefaultToolkit().getFontMetrics(m_font);
  }

  public Font getFont()
  {
    return m_font;
  }

  public void setFontname (String fontname)
  {
    m_fontname = fontname;
  }

  public String getFontname()
  {
    return m_fontname;
  }

  /**
   * Sets both the base and the current size, so any earlier zoom is dropped until setZoom runs
   * again; the font itself is not rebuilt here.
   */
  public void setFontsize (int size)
  {
    m_baseFntSz = size;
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

  public void setAlignment(Alignment align)
  {
    m_alignment = align;

  }

  public void setAlignmentAsInt (int al)
  {
    // 0 is left, 2 is right; any other value means center.
    if (al == 0)
      this.setAlignment(Alignment.LEFT);
    else if (al ==2)
      this.setAlignment(Alignment.RIGHT);
    else
      this.setAlignment(Alignment.CENTER);

  }

  public void setUnderlined(boolean u)
  {
    m_underline = u;
  }

  public void setTextToCenter(boolean IsCenter)
  {
    // The argument is ignored; the text is always centered.
    setAlignment(Alignment.CENTER);
  }


  public void setSizewidth (int sw)
  {
    m_sizewidth = sw;
  }

  public int getSizewidth ()
  {
    return m_sizewidth;
  }


  public void setTextColor (int rgb)
  {
    m_textColor = new Color(rgb);
  }

  public void setDimmedColor (int rgb)
  {
    m_dimmedColor = new Color(rgb);
  }
  
  public void setDimmedTextColor (int rgb)
  {
    m_dimmedTextColor = new Color(rgb);
  }

  public FontMetrics getFontMetrics ()
  {
    return m_fm;
  }

  /**
   * Parent geometry is stored unscaled; draw multiplies it by m_z on every call.
   */
  public void setParentxpos (int startx)
  {
    m_pstartx = startx;
  }

  public void setParentypos (int starty)
  {
    m_pstarty = starty;
  }

  public void setParentheight (int height)
  {
    m_pheight = height;
  }
  public void setParentwidth (int width)
  {
    m_pwidth = width;
  }

  /**
   * Current size is the base size times the zoom, truncated: base 10 at zoom 1.5 gives 15, and at
   * 0.75 gives 7. The font is rebuilt only if setFont has already created one.
   */
  public void setZoom (double zoom)
  {
    m_z = zoom;
    m_fontsize = (int)(m_baseFntSz * m_z);
    if (m_font != null)
      setFont();
  }

  // ==============================================
  // Text never takes part in hit testing.
  // ==============================================
	public boolean contains (int inpx, int inpy)
  {
    return false;
  }

  // ==============================================
  // Clicks on text are ignored.
  // ==============================================
	public void onClick()   { }
	public void onDoubleClick() { }

  public void setVisible(boolean visible) {
    m_visible = visible;
  }

  //============================================================================
  //  purpose:  Override of the vComponent draw.
  //============================================================================
  public void draw(Graphics g)
  {
    if( g == null)
    {
      return;
    }

    // Hidden or null text draws nothing at all, so super.draw is skipped as well.
    if (m_text == null || m_visible == false)
      return;

    super.draw(g);
    // prep up the string
    if (!isDimmed())
      g.setColor(m_textColor);
    else
      g.setColor(m_dimmedTextColor);

    // Both '^' and newline split lines; the delimiters are dropped, and runs of them produce no
    // empty lines.
    StringTokenizer tokenizer = new StringTokenizer (m_text, "^\n", false);
    int cx = m_startx;
    int num = 0;
    // Parent's current width, used to mirror the x position of every line after the first.
    int alignRight = getParent().getSize().width;

    int cy = m_starty;

    // Keeps the first baseline at least one line height below the parent's scaled top: with parent
    // y 20, zoom 2 and line height 14, the floor is 54.
    if (cy < m_pstarty*m_z + m_fm.getHeight())
      cy = (int) (m_pstarty*m_z) + m_fm.getHeight() ;

    g.setFont(m_font) ;
    while (tokenizer.hasMoreTokens())
    {
      String ctext = tokenizer.nextToken();
      // Left alignment leaves cx at m_startx. Center example: parent x 10, width 100, zoom 1 and
      // string width 40 give cx 10 + 30 = 40.
      if (m_alignment == Alignment.CENTER)
        cx = (int)(m_pstartx*m_z) + ((int)(m_pwidth*m_z) - m_fm.stringWidth(ctext)) / 2;
      else if (m_alignment == Alignment.RIGHT)
        cx = (int)(m_pstartx*m_z) + (int)(m_pwidth*m_z) - m_fm.stringWidth(ctext);

      // Lines after the first are placed at the parent width minus cx, the inset and the string
      // width; only the first line uses cx plus the inset directly.
      if (num != 0)  // not first line
        g.drawString(ctext, alignRight - cx - (int)(m_offset * m_z) - m_fm.stringWidth(ctext), cy);
      else
        g.drawString(ctext, cx + (int)(m_offset * m_z), cy  );

      if (m_underline)
      {
        // The underline sits one descent below the baseline and runs from cx plus the inset to cx
        // plus the string width, computed from cx for every line.
        g.drawLine(cx + (int)(m_offset * m_z), cy + m_fm.getDescent(), cx + m_fm.stringWidth(ctext), cy + m_fm.getDescent());
      }

      cy = cy + m_fm.getHeight();
    }
  }
}

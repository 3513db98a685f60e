/*
 * Paints a grid of character cells held by the DsBase widget into a Swing panel, and draws
 * box-drawing glyphs as polylines rather than as text. paint turns the clip rectangle into a row
 * and column range and asks the widget to mark those cells touched. It then calls refresh, which
 * redraws only touched lines and clears their flag. Each line is split into runs of cells that
 * share one style and one kind, either text or line-draw. A run is flushed when the style or kind
 * changes, when two line-draw glyphs do not join, or when the point buffer nears full. In GUI test
 * mode the drawn text is also copied into a character grid, which getText returns.
 */
package com.calravio.erp.client.bi;

import com.calravio.webtop.client.init.Webtop;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class BiCwindow extends JPanel implements CWindowConstants {
	private DsBase m_widget;
	/**
	 * Pixel size computed by setSize and reported by getPreferredSize; both stay 0 until setSize
	 * is called.
	 */
	private int m_width, m_height;
	/**
	 * True from construction until the first paint call; while it is true refresh draws nothing,
	 * so refreshes requested before the panel is first exposed are dropped.
	 */
	private boolean m_expose_expected;
	/**
	 * Palette indexed by the 4-bit foreground and background fields of a cell style; it has 9
	 * entries, so those fields must be in the range 0 to 8, where 8 is light gray.
	 */
	private static Color m_colors[] = {
		Color.black,
		Color.red,
		Color.green,
		Color.yellow,
		Color.blue,
		Color.magenta,
		Color.cyan,
		Color.white,
		Color.lightGray
	};
	/**
	 * Copy of the characters last drawn, one row per widget row; allocated only in GUI test mode
	 * and read back by getText.
	 */
	private char[][] m_chars;

	/**
	 * A cell is drawn as line art when its style carries the CWIN_LINEDRAW bit (0x4000), which
	 * sits above the 12 bits holding attributes and colours.
	 */
	private boolean IS_LINEDRAW(int style) {
        return (style & CWIN_LINEDRAW) != 0;
   	}
	public BiCwindow(DsBase w) {
		super();
		m_widget = w;
		m_expose_expected = true;
		setBackground(Color.black);
		setForeground(Color.white);
		setName("BiCwindow");
	}
	public void setFont(Font f) {
		super.setFont(f);
	}
	/**
	 * The size passed here does not change getPreferredSize, which reports only the values
	 * computed by setSize.
	 */
	public void setPreferredSize(Dimension d) {
		super.setPreferredSize(d);
	}
	public Dimension getPreferredSize() {
		return new Dimension(m_width, m_height);
	}
	/**
	 * Minimum equals preferred, so a layout manager that honours it cannot shrink the panel below
	 * its full character size.
	 */
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
	/**
	 * Sizes each cell by the width of 'M' and by the font's ascent plus descent; for example, an
	 * 'M' 8 pixels wide and 80 columns give a width of 640. The method only stores the size and
	 * starts no layout or repaint.
	 */
	public void setSize(int rows, int columns, DsFont font) {
		FontMetrics fm = this.getFontMetrics(font.getFont());
		m_width = fm.charWidth('M') * columns;
		m_height = (fm.getAscent() + fm.getDescent()) * rows;
	}
	public void paint(Graphics g) {
		// Clearing the flag first lets the refresh below, and every later refresh, actually draw.
		m_expose_expected = false;
		Rectangle clip = g.getClipBounds();
		// Clip pixels map to cells by integer division, clamped to the grid. With 16-pixel rows, a
		// clip at y 20 with height 30 touches rows 1 to 3, and a clip that reaches past the bottom
		// stops at the last row.
		m_widget.touchChars(
			Math.max(clip.y / m_widget.getFontHeight(), 0),
			Math.min(
				(clip.y + clip.height) / m_widget.getFontHeight(),
				m_widget.getNumRows() - 1),
			Math.max(clip.x / m_widget.getFontWidth(), 0),
			Math.min(
				(clip.x + clip.width) / m_widget.getFontWidth(),
				m_widget.getNumColumns() - 1));

		refresh(g);
	}
	/**
	 * Allocates an empty grid at the widget's current row and column counts; every cell starts as
	 * the char value 0.
	 */
	private void clean() {
		m_chars = new char[m_widget.getNumRows()][m_widget.getNumColumns()];
	}
	public void refresh(Graphics g) {
		// The test grid is allocated before the null and exposure checks, so it exists even when
		// nothing is drawn.
		if(Webtop.inGuiTestMode() && m_chars == null) {
			clean();
		}
		if (g == null)
			return;
		if (m_expose_expected)
			return;

		// Polyline vertices for the current line-draw run; the Point objects are created once per
		// refresh and then overwritten in place.
		final int MAX_POLY_POINTS = 50;
		Point[] pt = new Point[MAX_POLY_POINTS];
		for (int i = 0; i < pt.length; i++) {
			pt[i] = new Point();
		}
		int xpoint, ypoint;
		boolean lc, rc;

		// lc is the left continuity of the current line-draw glyph and rc the right continuity of
		// the previous one. Both persist across cells and lines and change only when a line-draw
		// glyph is met.
		lc = rc = false;
		// Holds the characters of the current text run; a run must fit in its 512 entries.
		char[] buf = new char[512];
		int ch, old_ch;
		int fontwidth = m_widget.getFontWidth();
		int fontheight = m_widget.getFontHeight();
		int fontbase = m_widget.getFontBase();
		for (int y = 0; y < m_widget.getNumRows(); y++) {
			Line l = m_widget.getLine(y);
			// Only touched lines are redrawn; the flag is cleared before drawing, so a line is not
			// repainted again until it is touched anew.
			if (l.touched) {
				l.touched = false;
				// The scan reads one cell past last, at l.last + 1, where the final run is
				// flushed; l.chars must have room for that extra cell.
				l.last = Math.min(l.last, m_widget.getNumColumns() - 1);
				// The run's style starts as that of the first touched cell, and since i is 0
				// there, the first cell never triggers a flush.
				old_ch = l.chars[l.first];
				int old_style = DsCwindow.getStyle(old_ch);
				boolean old_lined = IS_LINEDRAW(DsCwindow.getStyle(old_ch));
				int num_points = 0;
				Point newpoint = pt[num_points];
				// x walks the touched cells plus one; i counts the cells in the current run, which
				// spans columns x - i to x - 1 when flushed.
				for (int x = l.first, i = 0; x <= l.last + 1; x++) {
					ch = l.chars[x];
					int style = DsCwindow.getStyle(ch);
					boolean lined = IS_LINEDRAW(DsCwindow.getStyle(ch));
					if (lined) {
						// The continuity tables are indexed by glyph code minus 128, which is
						// 0x80, the first line-draw code.
						lc = DsBase.lc_tbl[DsCwindow.getCh(ch) - 128];
					}
					// Two adjacent line-draw glyphs share one polyline only when the earlier one
					// reaches its right edge and the later one reaches its left edge; otherwise
					// the run is split so no segment joins them. For example, LD_LV, whose rc is
					// false, followed by any glyph forces a split.
					boolean dup = i > 0 && old_lined && lined && (!lc || !rc);
					// A run is flushed at the end of the line, on a change of style or kind, at a
					// non-joining line-draw pair, or once 46 points are held. That margin works
					// because a continued glyph drops one point and adds at most five, so it ends
					// at index 49, inside the 50-slot array.
					if (i > 0 && (
						x == l.last + 1 ||
						old_style != style ||
						old_lined != lined ||
						dup ||
						MAX_POLY_POINTS <= num_points + 4)) {
						// Style layout is bits 0-3 for attributes, 4-7 for foreground and 8-11 for
						// background. For example, 0x274 gives attr 4 (reverse), foreground 7
						// (white) and background 2 (green).
						int attr = old_style & 0x0F;
						int fg = (old_style & 0xF0) >> 4;
						int bg = (old_style & 0xF00) >> 8;
						// Reverse video swaps the colours: the cells are filled with the
						// foreground colour and the text is drawn in the background colour.
						if ((attr & TS_REVERSE) != 0) {
							g.setColor(m_colors[fg]);
							// Run rectangle example: 3 cells flushed at x 10 with 8-pixel cells
							// start at pixel 56 and are 24 pixels wide.
							g.fillRect(
								(x - i) * fontwidth,
								y * fontheight,
								i * fontwidth,
								fontheight);
							g.setColor(m_colors[bg]);
						} else {
							g.setColor(m_colors[bg]);
							g.fillRect(
								(x - i) * fontwidth,
								y * fontheight,
								i * fontwidth,
								fontheight);
							g.setColor(m_colors[fg]);
						}
						// Line-draw runs refill the cells with the background and draw in the
						// foreground whatever the reverse bit says, replacing the fill just made.
						if (old_lined) {
							g.setColor(m_colors[bg]);
							g.fillRect(
								(x - i) * fontwidth,
								y * fontheight,
								i * fontwidth,
								fontheight);
							g.setColor(m_colors[fg]);
							// Copies only the points gathered for this run into fresh arrays of
							// length num_points.
							int[] xpoints = new int[num_points];
							int[] ypoints = new int[num_points];
							for (int j = 0; j < num_points; j++) {
								xpoints[j] = pt[j].x;
								ypoints[j] = pt[j].y;
							}
							g.drawPolyline(xpoints, ypoints, num_points);
						} else if ((attr & (TS_BLINK | TS_DIM | TS_UNDERLINE))
							!= 0) {
							Font origfont = g.getFont();
							int effects = origfont.getStyle();
							// Blink and dim are both shown as bold; underline alone keeps the
							// current font style.
							if ((attr & (TS_BLINK | TS_DIM)) != 0) {
								effects |= Font.BOLD;
							}
							Font solidfont = new Font(origfont.getName(), effects, origfont.getSize());
							g.setFont(solidfont);
							// Bold text is drawn one glyph per cell, so each glyph starts at its
							// own column's left edge rather than where the bold font's advances
							// would place it.
							if(solidfont.isBold()) {
								for(int j=0;j<i;j++) {								
									// The baseline is the row's bottom edge minus the font base;
									// with 16-pixel rows and a base of 4, row 2 draws at y 44.
									g.drawChars(buf, j, 1, (x - i + j) * fontwidth, (y + 1) * fontheight - fontbase);
								}
							} else {
								g.drawChars(buf, 0, i, (x - i) * fontwidth, (y + 1) * fontheight - fontbase);
							}
							// Copies the run into the test grid at its columns; cells of line-draw
							// runs are never recorded.
							if(Webtop.inGuiTestMode()) {
								for(int j=0;j<i;j++) {								
									m_chars[y][(x - i + j)] = buf[j];
								}
							}
							g.setFont(origfont); // put back the original one
							if ((attr & TS_UNDERLINE) != 0) {
								// The underline sits 2 pixels below the baseline and spans from
								// the run's first pixel to the last pixel before column x.
								g.drawLine(
									(x - i) * fontwidth,
									(y + 1) * fontheight - fontbase + 2,
									x * fontwidth - 1,
									(y + 1)* fontheight - fontbase + 2);
							}
						} else {
							g.drawChars(buf, 0, i, (x - i) * fontwidth, (y + 1) * fontheight - fontbase);
							if(Webtop.inGuiTestMode()) {
								for(int j=0;j<i;j++) {								
									m_chars[y][(x - i + j)] = buf[j];
								}
							}
						}
						// The flushing cell becomes the first cell of the next run; resetting i to
						// 0 also makes the line-draw code below treat that cell as not continued.
						old_style = style;
						old_lined = lined;
						i = 0;
						num_points = 0;
						newpoint = pt[num_points];
					}
					if (lined) {
						// A glyph at the start of a run adds its own entry point on the cell edge,
						// and later glyphs skip that point.
						boolean continued = i == 0 ? false : true;
						// a continued run reuses the last point of the previous segment
						if (continued)
							num_points--;
						newpoint = pt[num_points];
						// Cell geometry: xpoint and ypoint are the top-left corner, midx and midy
						// the centre, and nextx and nexty the right and bottom edges, which are
						// also the next cell's left and top edges.
						xpoint = x * fontwidth;
						int midx = xpoint + fontwidth / 2;
						int nextx = xpoint + fontwidth;
						ypoint = y * fontheight;
						int midy = ypoint + fontheight / 2;
						int nexty = ypoint + fontheight;
						// Each case emits the glyph's stroke as one path; the tee and cross shapes
						// run out to an edge and back to the centre so a single polyline can draw
						// them.
						switch (DsCwindow.getCh(ch)) {
							default :
								break;
							case LD_CTL :
								if (!continued) {
									newpoint.x = midx;
									newpoint.y = nexty;
									num_points++;
									newpoint = pt[num_points];
								}
								newpoint.x = midx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = nextx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								break;
							case LD_CTR :
								if (!continued) {
									newpoint.x = xpoint;
									newpoint.y = midy;
									num_points++;
									newpoint = pt[num_points];
								}
								newpoint.x = midx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = midx;
								newpoint.y = nexty;
								num_points++;
								newpoint = pt[num_points];
								break;
							case LD_CBL :
								if (!continued) {
									newpoint.x = midx;
									newpoint.y = ypoint;
									num_points++;
									newpoint = pt[num_points];
								}
								newpoint.x = midx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = nextx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								break;
							case LD_CBR :
								if (!continued) {
									newpoint.x = xpoint;
									newpoint.y = midy;
									num_points++;
									newpoint = pt[num_points];
								}
								newpoint.x = midx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = midx;
								newpoint.y = ypoint - 1;
								num_points++;
								newpoint = pt[num_points];
								break;
							case LD_TT :
								if (!continued) {
									newpoint.x = xpoint;
									newpoint.y = midy;
									num_points++;
									newpoint = pt[num_points];
								}
								newpoint.x = midx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = midx;
								newpoint.y = nexty;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = midx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = nextx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								break;
							case LD_TR :
								if (!continued) {
									newpoint.x = xpoint;
									newpoint.y = midy;
									num_points++;
									newpoint = pt[num_points];
								}
								newpoint.x = midx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = midx;
								newpoint.y = ypoint;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = midx;
								newpoint.y = nexty;
								num_points++;
								newpoint = pt[num_points];
								break;
							case LD_TL :
								if (!continued) {
									newpoint.x = midx;
									newpoint.y = ypoint;
									num_points++;
									newpoint = pt[num_points];
								}
								newpoint.x = midx;
								newpoint.y = nexty;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = midx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = nextx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								break;
							case LD_TB :
								if (!continued) {
									newpoint.x = xpoint;
									newpoint.y = midy;
									num_points++;
									newpoint = pt[num_points];
								}
								newpoint.x = midx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = midx;
								newpoint.y = ypoint;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = midx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = nextx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								break;
							case LD_LH :
								if (!continued) {
									newpoint.x = xpoint;
									newpoint.y = midy;
									num_points++;
									newpoint = pt[num_points];
								}
								newpoint.x = nextx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								break;
							case LD_LV :
								if (!continued) {
									newpoint.x = midx;
									newpoint.y = ypoint;
									num_points++;
									newpoint = pt[num_points];
								}
								newpoint.x = midx;
								newpoint.y = nexty;
								num_points++;
								newpoint = pt[num_points];
								break;
							case LD_LHV :
								if (!continued) {
									newpoint.x = xpoint;
									newpoint.y = midy;
									num_points++;
									newpoint = pt[num_points];
								}
								newpoint.x = midx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = midx;
								newpoint.y = ypoint;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = midx;
								newpoint.y = nexty;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = midx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								newpoint.x = nextx;
								newpoint.y = midy;
								num_points++;
								newpoint = pt[num_points];
								break;
						}
						// Records whether this glyph reaches its right edge, for the join test on
						// the next cell.
						rc = DsBase.rc_tbl[DsCwindow.getCh(ch) - 128];
						i++;
					} else {
						// Text cells store only the character part of the cell value; the cell's
						// style is tracked separately in old_style.
						buf[i++] = DsCwindow.getCh(ch);
					}
				}
			}
		}
	}
	/**
	 * Returns the test grid as one line per row, each ended by a newline; cells that were never
	 * drawn hold the char value 0.
	 */
	public String getText() {
		// Returns empty outside GUI test mode, and in test mode before the first refresh.
		if(m_chars == null) return "";
		StringBuffer sb = new StringBuffer();
		for (int row = 0; row < m_widget.getNumRows(); row++){
			for (int col = 0; col < m_widget.getNumColumns(); col++){
			   sb.append(m_chars[row][col]);
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}

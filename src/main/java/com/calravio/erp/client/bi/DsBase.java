/*
 * Maintains a character-cell screen that composites a stack of DsCwindow children into one shared
 * buffer of lines and drives the BiCwindow component that shows it. Each Line holds the shown
 * cells in chars, the pending cells in new_chars, and a touched column span. Painting a rectangle
 * blanks its new_chars, lets each visible window from back to front write its cells, then
 * refreshTouched copies only changed cells into chars and repaints. The order of m_windows is the
 * stacking order, with index 0 at the front, and the cb* callbacks reorder it and invalidate the
 * affected area. Screen size comes from attribute messages, is clamped by min/max flags, can grow
 * to fit mapped windows, and is turned into pixels with the font metrics.
 */
package com.calravio.erp.client.bi;

import com.calravio.webtop.client.Framework;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DsBase extends DsComponent implements CWindowConstants {
	/**
	 * Fixed-pitch font used for the component and for cell metrics; initFont sets it before the
	 * first setSize needs metrics.
	 */
	private Font m_CwinFont = null;
	private static final int LEFT_BUTTON = 1;
	private static final int MIDDLE_BUTTON = 2;
	private static final int RIGHT_BUTTON = 3;
	private static final int DEFAULT_CWINDOW_ROWS = 24;
	private static final int DEFAULT_CWINDOW_COLUMNS = 80;
	private static final int STATE_NONE = 0x0000;
	private static final int STATE_SHIFT = 0x0001;
	private static final int STATE_LOCK = 0x0002;
	private static final int STATE_CONTROL = 0x0004;
	private static final int STATE_MODIFIER = 0x0008;
	private static final int STATE_LBUTTON = 0x0100;
	private static final int STATE_MBUTTON = 0x0200;
	private static final int STATE_RBUTTON = 0x0400;
	/**
	 * Current grid size; clip bounds every rectangle by it, and each row's cell arrays hold
	 * m_num_cols + 1 entries.
	 */
	private int m_num_rows;
	private int m_num_cols;
	/**
	 * The min/max limits apply only while their m_flags bit is set.
	 */
	private int m_min_rows;
	private int m_min_cols;
	private int m_max_rows;
	private int m_max_cols;
	private int m_font_w;
	private int m_font_h;
	private int m_font_b;
	/**
	 * Bit 0x01 enables autoResize; 0x10, 0x08, 0x40 and 0x20 enable min rows, min cols, max rows
	 * and max cols in setSize.
	 */
	private int m_flags = 0x0000;
	/**
	 * Set when a window is inserted at the front, and cleared by the next refreshAllCWindows.
	 */
	private boolean m_refresh_all;
	/**
	 * Stacking order: index 0 is the front window, the last element is the back.
	 */
	private Vector m_windows = new Vector();
	/**
	 * One Line per row; reallocated by allocateBuffer whenever the size changes.
	 */
	private Line[] m_lines;

	/**
	 * Style bit 0x4000 decides whether dumpWindow copies the cell's character into the output
	 * buffer.
	 */
	private boolean IS_LINEDRAW(int style) {
		return (style & 0x4000) != 0;
	}

	public DsBase(DsMessageServer parent, int instance, String name) {
		super(parent, instance, name);
		m_Type = 0;
	}

	/**
	 * Types 50, 110, 108, 109, 107, 19 and 20 are read in changeObject and reported in getObject,
	 * and 44 is reported only in getObject.
	 */
	private static final int[][] s_attributeList = {
			{ 50, 7 },
			{ 110, 7 },
			{ 108, 7 },
			{ 109, 7 },
			{ 107, 7 },
			{ 19, 7 },
			{ 20, 7 },
			{ 33, 7 },
			{ 44, 4 },
			{ 39, 4 } };

	public static int[][] getAttributeList() {
		return s_attributeList;
	}

	/**
	 * Static fields initialize in textual order, so this must stay below s_attributeList or the
	 * table would be built from null.
	 */
	private static final Hashtable s_attributeTable = createAttributeHashTable(s_attributeList);

	protected Hashtable getAttributeTable() {
		return s_attributeTable;
	}

	public BiLayoutManager getLayout() {
		return null;
	}

	/**
	 * The font must be set before setSize, because setSize measures it through m_Component;
	 * initialize then resets the window list and buffer and reapplies the size.
	 */
	protected void initObject(DsMessage message) throws ThreeGLException {
		m_Component = new BiCwindow(this);
		initFont();
		setFont();
		setSize(DEFAULT_CWINDOW_ROWS, DEFAULT_CWINDOW_COLUMNS);
		m_Parent.add(this);
		getMainWindow();
		initialize();
	}

	/**
	 * Falls back to a plain 12-point Courier new when the framework has no default fixed font.
	 */
	private void initFont() {
		if (Framework.getDefaultFixedFont() != null)
			m_CwinFont = Framework.getFont(Framework.getDefaultFixedFont());
		else
			m_CwinFont = new java.awt.Font("Courier new", java.awt.Font.PLAIN,
					12);
	}

	/**
	 * Makes the component focusable so key events reach the listener registered here.
	 */
	protected void addListeners() {
		m_Component.setFocusable(true);
		m_Component.addKeyListener(this);
		super.addListeners();
	}

	protected void changeObject(DsMessage message) throws ThreeGLException {
		boolean reset_size = false;
		int num_rows = -1;
		int num_cols = -1;
		final Hashtable attributes = message.getAttributes();
		for (Enumeration enumAttribs = attributes.elements(); enumAttribs
				.hasMoreElements();) {
			DsAttribute attribute = (DsAttribute) enumAttribs.nextElement();
			int type = attribute.getType();
			switch (type) {
			case 50:
				// Flags are OR-ed in, so a message can set bits but never clear them.
				m_flags |= attribute.getValueInt();
				break;
			case 110:
				m_max_rows = attribute.getValueInt();
				reset_size = true;
				break;
			case 108:
				m_max_cols = attribute.getValueInt();
				reset_size = true;
				break;
			case 109:
				m_min_rows = attribute.getValueInt();
				reset_size = true;
				break;
			case 107:
				m_min_cols = attribute.getValueInt();
				reset_size = true;
				break;
			case 19:
				num_rows = attribute.getValueInt();
				reset_size = true;
				break;
			case 20:
				num_cols = attribute.getValueInt();
				reset_size = true;
				break;
			// Unhandled types skip the removal below and stay in the message for the superclass.
			default:
				continue;
			}
			// Handled attributes are removed from the table before the message goes on to
			// super.changeObject.
			attributes.remove(new Integer(type));
		}
		if (m_Font == null) {
			initFont();
			setFont();
		}
		// A dimension not given keeps its current value, so a message carrying only type 20 = 100
		// calls setSize(m_num_rows, 100); a new min or max only takes effect if its flag bit is
		// already on.
		if (reset_size) {
			if (num_rows < 0) {
				num_rows = m_num_rows;
			}
			if (num_cols < 0) {
				num_cols = m_num_cols;
			}
			setSize(num_rows, num_cols);
		}
		super.changeObject(message);
	}

	/**
	 * Fills each requested attribute of a known type with the current value and adds it to the
	 * superclass's reply; other types are left out.
	 */
	protected DsMessage getObject(DsMessage message) {
		DsMessage result = super.getObject(message);
		for (Enumeration e = message.getAttributes().elements(); e.hasMoreElements();) {
			DsAttribute attribute = (DsAttribute) e.nextElement();
			switch ( attribute.getType() ) {
			case 50:
				attribute.setValue(m_flags);
				break;
			case 110:
				attribute.setValue(m_max_rows);
				break;
			case 108:
				attribute.setValue(m_max_cols);
				break;
			case 109:
				attribute.setValue(m_min_rows);
				break;
			case 107:
				attribute.setValue(m_min_cols);
				break;
			case 19:
				attribute.setValue(m_num_rows);
				break;
			case 20:
				attribute.setValue(m_num_cols);
				break;
			// Reports the oid of the front window, or 0 when there are no windows.
			case 44:
			{
				int oid;
				if (m_windows.size() > 0) {
					oid = ((DsCwindow)m_windows.elementAt(0)).getOid();
				} else {
					oid = 0;
				}
				attribute.setValue(oid);
			}
			break;
			default:
				continue;
			}
			result.addAttribute(attribute);
		}
		return result;
	}

	protected boolean reportChangeFocus(int ca) {
		return false;
	}

	/**
	 * r must be in 0..m_num_rows-1; there is no bounds check.
	 */
	public Line getLine(int r) {
		return m_lines[r];
	}

	public int getNumRows() {
		return m_num_rows;
	}

	public int getNumColumns() {
		return m_num_cols;
	}

	/**
	 * State 11 sets the main window to state 3 and then 1 before updating geometry and notifying
	 * the change; other states go to the superclass.
	 */
	protected void setState(int state) throws ThreeGLException {
		switch (state) {
		case 11:
			getMainWindow().setState(3);
			getMainWindow().setState(1);
			updateGeometry();
			afterChange();
			break;
		default:
			super.setState(state);
			break;
		}
	}

	protected void setFont() {
		if (m_Component != null && m_CwinFont != null) {
			m_Component.setFont(m_CwinFont);
		}

	}

	/**
	 * The new Line objects have no cell arrays; allocateBuffer fills them in.
	 */
	private Line[] createLines(int num_rows) {
		Line[] lines = new Line[num_rows];
		for (int y = 0; y < num_rows; y++) {
			lines[y] = new Line();
		}
		return lines;
	}

	private int[] createChars(int num_cols) {
		return new int[num_cols];
	}

	/**
	 * Turns each nonzero min or max limit into its flag bit, so limits set before this call are
	 * enforced by setSize.
	 */
	private void initialize() {
		int num_rows;
		int num_cols;
		m_refresh_all = false;
		m_windows = new Vector();
		m_lines = null;
		if (m_min_rows != 0)
			m_flags |= 0x10;
		if (m_min_cols != 0)
			m_flags |= 0x08;
		if (m_max_rows != 0)
			m_flags |= 0x40;
		if (m_max_cols != 0)
			m_flags |= 0x20;
		num_rows = m_num_rows;
		num_cols = m_num_cols;
		// Zeroing the size defeats setSize's unchanged-size early return, forcing a fresh buffer
		// since m_lines was just set to null.
		m_num_rows = 0;
		m_num_cols = 0;
		setSize(num_rows, num_cols);
	}

	private void destroy() {
		freeBuffer();
	}

	/**
	 * Hit test from front to back, so the topmost visible window containing the cell wins; returns
	 * null if none does.
	 */
	private DsCwindow findCWindow(int rr, int cc) {
		DsCwindow c;
		int r, c0, num_rows, num_cols;
		for (int i = 0; i < m_windows.size(); i++) {
			c = (DsCwindow) m_windows.elementAt(i);
			if (c.isVisible()) {
				Values geom = new Values();
				c.getGeometry(geom);
				r = geom.row;
				c0 = geom.col;
				num_rows = geom.num_rows;
				num_cols = geom.num_cols;
				if (rr >= r && rr < r + num_rows && cc >= c0
						&& cc < c0 + num_cols) {
					return c;
				}
			}
		}
		return (null);
	}

	/**
	 * Front insertion changes what covers everything, so a full repaint is requested.
	 */
	public void cbInsertCWindow(DsCwindow c) {
		m_windows.insertElementAt(c, 0);
		m_refresh_all = true;
	}

	public void cbAppendCWindow(DsCwindow c) {
		m_windows.addElement(c);
	}

	public void cbRemoveCWindow(DsCwindow c) {
		m_windows.removeElement(c);
	}

	/**
	 * firstElement throws NoSuchElementException on an empty list, so c is expected to be
	 * registered.
	 */
	public void cbRaiseCWindow(DsCwindow c) {
		if (m_windows.firstElement() == c) {

			return;

		}
		cbRemoveCWindow(c);
		cbInsertCWindow(c);
		if (c.isVisible()) {
			invalidateWindowRect(c);
		}
	}

	public void cbLowerCWindow(DsCwindow c) {
		if (c == m_windows.lastElement()) {
			return;

		}
		cbRemoveCWindow(c);
		cbAppendCWindow(c);
		if (c.isVisible()) {
			invalidateWindowRect(c);
		}
	}

	/**
	 * Only a visible window can change the size or the picture, so both steps are skipped
	 * otherwise.
	 */
	public void cbMapCWindow(DsCwindow c) {
		if (c.isVisible()) {
			autoResize();
			invalidateWindowRect(c);
		}
	}

	/**
	 * Repainting the area exposes what lies underneath.
	 */
	public void cbUnmapCWindow(DsCwindow c) {
		autoResize();
		invalidateWindowRect(c);
	}

	/**
	 * The rectangle is the union of the old and new positions; a window at row 5 with 3 rows
	 * moving to row 8 gives rows 5..10, and the result is the same whichever of the two is already
	 * stored in geom.
	 */
	public void cbMoveCWindow(DsCwindow c, int rr, int cc) {
		if (!c.isVisible()) {
			return;

		}
		Values geom = new Values();
		c.getGeometry(geom);
		int r = geom.row;
		int c0 = geom.col;
		int num_rows = geom.num_rows;
		int num_cols = geom.num_cols;
		r = Math.min(r, rr);
		c0 = Math.min(c0, cc);
		num_rows += Math.abs(geom.row - rr);
		num_cols += Math.abs(geom.col - cc);
		autoResize();
		invalidateRect(r, r + num_rows - 1, c0, c0 + num_cols - 1);
	}

	/**
	 * Uses the larger of the old and new sizes from the same top-left corner, so both the shrunken
	 * and the grown area are repainted.
	 */
	public void cbResizeCWindow(DsCwindow c, int num_rows, int num_cols) {
		if (!c.isVisible()) {
			return;

		}
		Values geom = new Values();
		c.getGeometry(geom);
		int r = geom.row;
		int c0 = geom.col;
		num_rows = Math.max(geom.num_rows, num_rows);
		num_cols = Math.max(geom.num_cols, num_cols);
		autoResize();
		invalidateRect(r, r + num_rows - 1, c0, c0 + num_cols - 1);
	}

	/**
	 * Because cbInsertCWindow sets m_refresh_all, raising the window leads to a full-screen
	 * repaint whenever any window is visible. Otherwise only the window's touched cells are
	 * pushed. The main window is then refreshed, and its exception is printed, not rethrown.
	 */
	public void cbRefreshCWindow(DsCwindow c) {
		boolean raise = false;
		if (c != m_windows.firstElement()) {
			cbRemoveCWindow(c);
			cbInsertCWindow(c);
			raise = true;
		}
		if (!refreshAllCWindows()) {
			if (c.isVisible()) {
				if (raise) {
					invalidateWindowRect(c);
				} else {
					invalidateWindow(c);
				}
			}
		}
		try {
			DsMwindow mainwindow = getMainWindow();
			mainwindow.setState(3);
			mainwindow.afterChange();
			mainwindow.updateGeometry();
		} catch (ThreeGLException e) {
			e.printStackTrace();
		}
	}

	public void cbRefreshNoRaiseCWindow(DsCwindow c) {
		if (!refreshAllCWindows()) {
			if (c.isVisible()) {
				invalidateWindowRect(c);
			}
		}
	}

	/**
	 * Hidden windows are marked refreshed. The whole screen is repainted only if some window is
	 * visible, and the flag is cleared either way.
	 */
	private boolean refreshAllCWindows() {
		DsCwindow c;
		boolean visible;
		if (!m_refresh_all) {
			return (false);
		}
		visible = false;
		for (int i = 0; i < m_windows.size(); i++) {
			c = (DsCwindow) m_windows.elementAt(i);
			if (!c.isVisible()) {
				c.setRefreshed();
			}
			if (c.isVisible()) {
				visible = true;
			}
		}
		if (visible) {
			autoResize();
			invalidateRect(0, m_num_rows - 1, 0, m_num_cols - 1);
		}
		m_refresh_all = false;
		return (visible);
	}

	/**
	 * Sizes the screen to the bounding box of the mapped windows. With none mapped the request is
	 * 0 x 0, which setSize raises to 1 x 1 unless a minimum is in force.
	 */
	private void autoResize() {
		DsCwindow c;
		Values geom = new Values();
		if ((m_flags & 0x01) == 0) {
			return;

		}
		int num_rows = 0;
		int num_cols = 0;
		for (int i = 0; i < m_windows.size(); i++) {
			c = (DsCwindow) m_windows.elementAt(i);
			if (!c.m_mapped) {
				continue;

			}
			c.getGeometry(geom);
			int r = geom.row;
			int c0 = geom.col;
			int nr = geom.num_rows;
			int nc = geom.num_cols;
			num_rows = Math.max(num_rows, r + nr);
			num_cols = Math.max(num_cols, c0 + nc);
		}
		setSize(num_rows, num_cols);
	}

	/**
	 * Max limits are applied before min limits, so min wins when they conflict: min rows 30, max
	 * rows 20, request 24 gives 20 and then 30.
	 */
	private void setSize(int num_rows, int num_cols) {
		if ((m_flags & 0x40) != 0) {
			num_rows = Math.min(num_rows, m_max_rows);
		}
		if ((m_flags & 0x20) != 0) {
			num_cols = Math.min(num_cols, m_max_cols);
		}
		if ((m_flags & 0x10) != 0) {
			num_rows = Math.max(num_rows, m_min_rows);
		}
		if ((m_flags & 0x08) != 0) {
			num_cols = Math.max(num_cols, m_min_cols);
		}
		num_rows = Math.max(num_rows, 1);
		num_cols = Math.max(num_cols, 1);
		// An unchanged size keeps the buffer and pixel size as they are.
		if (num_rows == m_num_rows && num_cols == m_num_cols) {
			return;

		}
		allocateBuffer(num_rows, num_cols);

		// Metrics are refreshed first because the pixel size is cols * m_font_w by rows *
		// m_font_h, e.g. 80 x 24 cells of 7 x 15 pixels is 560 x 360.
		switchFont();
		setWidthHeight(true, true, num_cols * m_font_w, num_rows * m_font_h);

	}

	/**
	 * Cell width is the width of 'X', which treats the font as fixed-pitch; the base value is a
	 * constant 3.
	 */
	private void switchFont() {
		FontMetrics metrics = m_Component.getFontMetrics(m_CwinFont);
		m_font_w = metrics.charWidth('X');
		m_font_h = metrics.getHeight();
		m_font_b = 3;
	}

	public int getFontWidth() {
		return (m_font_w);
	}

	public int getFontHeight() {
		return (m_font_h);
	}

	public int getFontBase() {
		return (m_font_b);
	}

	/**
	 * Mode 0 asks every visible window, back to front, for the whole screen without blanking
	 * new_chars first, then pushes the changes. Mode 1 does a full invalidateRect. Any other mode
	 * does nothing.
	 */
	public void rebuild(int mode) {
		DsCwindow c;
		switch (mode) {
		case 0:
			for (int i = m_windows.size() - 1; i >= 0; i--) {
				c = (DsCwindow) m_windows.elementAt(i);
				if (!c.isVisible()) {
					c.setRefreshed();
				}
				if (c.isVisible()) {
					c.dumpChars(0, m_num_rows - 1, 0, m_num_cols - 1);
				}
			}
			refreshTouched();
			break;
		case 1:
			invalidateRect(0, m_num_rows - 1, 0, m_num_cols - 1);
			break;
		}
	}

	/**
	 * Incremental path: only cells the window marked as touched are written, then pushed.
	 */
	private void invalidateWindow(DsCwindow c) {
		c.dumpTouchedChars();
		refreshTouched();
	}

	private void invalidateWindowRect(DsCwindow c) {
		Values geom = new Values();
		c.getGeometry(geom);
		int r = geom.row;
		int c0 = geom.col;
		int r0 = r;
		int r1 = r + geom.num_rows - 1;
		int c2 = c0;
		int c1 = c0 + geom.num_cols - 1;
		invalidateRect(r0, r1, c2, c1);
	}

	private void initializeRect(int r0, int r1, int c0, int c1) {
		initChars(r0, r1, c0, c1);
		invalidateRect(r0, r1, c0, c1);
	}

	/**
	 * Cells covered by no visible window end up blank, because clearChars resets them before the
	 * windows write.
	 */
	private void invalidateRect(int r0, int r1, int c0, int c1) {
		DsCwindow c;
		Values2 rect = new Values2(r0, r1, c0, c1);
		if (!clip(rect)) {
			return;

		}
		int r0_ = rect.row1;
		int r1_ = rect.row2;
		int c0_ = rect.col1;
		int c1_ = rect.col2;
		clearChars(r0_, r1_, c0_, c1_);
		// Back to front, so the front window's cells are written last and cover those below.
		for (int i = m_windows.size() - 1; i >= 0; i--) {
			c = (DsCwindow) m_windows.elementAt(i);
			if (c.isVisible()) {
				c.dumpChars(r0_, r1_, c0_, c1_);
			}
		}
		refreshTouched();
	}

	/**
	 * Rows are resized first and columns second. Old Line objects are carried over by reference,
	 * so kept rows keep their cells.
	 */
	private void allocateBuffer(int num_rows, int num_cols) {
		if (num_rows != m_num_rows) {
			int nr = m_num_rows;
			m_num_rows = num_rows;
			if (num_rows > nr) {
				Line[] data = m_lines;
				m_lines = createLines(num_rows);
				if (data != null) {
					System.arraycopy(data, 0, m_lines, 0, nr);
					data = null;
				}
				Line r;
				for (int y = nr; y < num_rows; y++) {
					r = m_lines[y];
					r.touched = false;
					// New rows are sized with the old column count because the column step below
					// reallocates every row anyway.
					r.chars = createChars(m_num_cols + 1);
					r.new_chars = createChars(m_num_cols + 1);
				}
				// The extra rows are given blank cells, clipped to the current column count.
				initializeRect(nr, num_rows - 1, 0, m_num_cols - 1);
			} else {
				Line r;
				// Dropped rows lose their arrays before the Line array is shortened.
				for (int y = num_rows; y < nr; y++) {
					r = m_lines[y];
					r.chars = null;
					r.new_chars = null;
				}
				Line[] data = m_lines;
				m_lines = createLines(num_rows);
				if (data != null) {
					System.arraycopy(data, 0, m_lines, 0, num_rows);
					data = null;
				}
			}
		}
		if (num_cols != m_num_cols) {
			int nc = m_num_cols;
			m_num_cols = num_cols;
			Line r;
			int c0;
			for (int y = 0; y < m_num_rows; y++) {
				r = m_lines[y];
				int[] data = r.chars;
				r.chars = createChars(m_num_cols + 1);
				if (data != null) {
					c0 = nc > num_cols ? num_cols : nc;
					// Copies the overlapping columns plus the extra slot: going from 80 to 100
					// columns copies 81 entries, and initializeRect then blanks columns 80..99.
					System.arraycopy(data, 0, r.chars, 0, c0 + 1);
					data = null;
				}
				data = r.new_chars;
				r.new_chars = createChars(m_num_cols + 1);
				if (data != null) {
					c0 = num_cols > nc ? nc : num_cols;
					System.arraycopy(data, 0, r.new_chars, 0, c0 + 1);
					data = null;
				}
			}
			if (num_cols > nc) {
				initializeRect(0, m_num_rows - 1, nc, num_cols - 1);
			}
		}
	}

	/**
	 * Leaves m_lines null, so any later use of the buffer needs a new setSize.
	 */
	private void freeBuffer() {
		Line r;
		for (int y = 0; y < m_num_rows; y++) {
			r = m_lines[y];
			r.chars = null;
			r.new_chars = null;
		}
		m_lines = null;
	}

	/**
	 * Clipped-off leading cells are skipped in the source: c = -3 with count 10 clips to columns
	 * 0..6 and copies 7 entries from offset 3. The cells go into new_chars and are shown by the
	 * next refreshTouched.
	 */
	public void setChars(int r, int c, int[] chars, int count) {
		Values2 rect = new Values2(r, r, c, c + count - 1);
		if (!clip(rect)) {
			return;

		}
		int c_ = 0;
		int r_ = rect.row1;
		int r1_ = rect.row2;
		int c0_ = rect.col1;
		int c1_ = rect.col2;
		System.arraycopy(chars, c_ + (c0_ - c), m_lines[r].new_chars, c0_, c1_
				- c0_ + 1);
		touchChars(r, r, c0_, c1_);
	}

	/**
	 * A blank cell is a space with style 0.
	 */
	private void initChars(int[] chars, int c0, int c1) {
		for (int c = c0; c <= c1; c++) {
			DsCwindow.setStyle(chars, c, 0);
			DsCwindow.setCh(chars, c, ' ');
		}
	}

	/**
	 * Blanks both the shown and pending arrays and marks the span touched.
	 */
	private void initChars(int r0, int r1, int c0, int c1) {
		Values2 rect = new Values2(r0, r1, c0, c1);
		if (!clip(rect)) {
			return;
		}
		int r0_ = rect.row1;
		int r1_ = rect.row2;
		int c0_ = rect.col1;
		int c1_ = rect.col2;
		Line line;
		for (int r = r0_; r <= r1_; r++) {
			line = m_lines[r];
			initChars(line.chars, c0_, c1_);
			initChars(line.new_chars, c0_, c1_);
		}
		touchChars(r0_, r1_, c0_, c1_);
	}

	/**
	 * Only new_chars is blanked, so refreshTouched still sees which shown cells differ.
	 */
	private void clearChars(int r0, int r1, int c0, int c1) {
		Values2 rect = new Values2(r0, r1, c0, c1);
		if (!clip(rect)) {
			return;
		}
		int r0_ = rect.row1;
		int r1_ = rect.row2;
		int c0_ = rect.col1;
		int c1_ = rect.col2;
		Line line;
		for (int r = r0_; r <= r1_; r++) {
			line = m_lines[r];
			initChars(line.new_chars, c0_, c1_);
			touchChars(r, r, c0_, c1_);
		}
	}

	/**
	 * Widens each row's touched span to cover the given columns, or starts a new span on an
	 * untouched row.
	 */
	public void touchChars(int r0, int r1, int c0, int c1) {
		Values2 rect = new Values2(r0, r1, c0, c1);
		if (!clip(rect)) {
			return;

		}
		int r0_ = rect.row1;
		int r1_ = rect.row2;
		int c0_ = rect.col1;
		int c1_ = rect.col2;
		Line line;
		for (int r = r0_; r <= r1_; r++) {
			line = m_lines[r];
			if (line.touched) {
				line.first = Math.min(line.first, c0_);
				line.last = Math.max(line.last, c1_);
			} else {
				line.first = c0_;
				line.last = c1_;
				line.touched = true;
			}
		}
	}

	/**
	 * Clamps the rectangle in place to the grid and reports whether anything is left: (-2, 5, 70,
	 * 90) on 24 x 80 becomes (0, 5, 70, 79).
	 */
	private boolean clip(Values2 rect) {
		rect.row1 = Math.max(rect.row1, 0);
		rect.row2 = Math.min(rect.row2, m_num_rows - 1);
		rect.col1 = Math.max(rect.col1, 0);
		rect.col2 = Math.min(rect.col2, m_num_cols - 1);
		return (rect.row1 <= rect.row2 && rect.col1 <= rect.col2);
	}

	/**
	 * For each touched row, differing pending cells are copied into chars. A row with changes
	 * keeps its touch, with first moved to the first changed column. A row with none is untouched.
	 */
	private void refreshTouched() {
		Line line;
		for (int r = 0; r < m_num_rows; r++) {
			line = m_lines[r];
			if (line.touched) {
				// Caps the span at the last column in case it was recorded before a shrink.
				int c0 = Math.min(line.first, m_num_cols - 1);
				int c1 = Math.min(line.last, m_num_cols - 1);
				boolean visible = false;
				for (int c = c0; c <= c1; c++) {
					final int old_cell = line.chars[c];
					final int new_cell = line.new_chars[c];
					if (DsCwindow.getCh(old_cell) != DsCwindow.getCh(new_cell)
							|| DsCwindow.getStyle(old_cell) != DsCwindow.getStyle(new_cell)) {
						line.chars[c] = new_cell;
						if (!visible) {
							c0 = c;
							visible = true;
						}
					}
				}
				if (visible) {
					line.first = c0;
					line.last = c1;
				} else {
					line.touched = false;
				}
			}
		}
		// Only a visible component is repainted; the buffer is brought up to date in any case.
		if (isRealized()) {
			refresh();
		}
	}

	public boolean isRealized() {
		return (m_Component != null && m_Component.isVisible());
	}

	/**
	 * A null window dumps the base screen at its full size; otherwise the window's own lines and
	 * size are used.
	 */
	private void createWindowDump(DsCwindow c, char[] buffer, int buffer_size,
			Values geom) {
		if (c == null) {
			geom.num_rows = m_num_rows;
			geom.num_cols = m_num_cols;
			dumpWindow(buffer, buffer_size, m_lines, geom);
		} else {
			c.getSize(geom);
			dumpWindow(buffer, buffer_size, c.getLines(), geom);
		}
	}

	private void dumpWindow(char[] buffer, int buffer_size, final Line[] lines,
			Values geom) {
		Line r;
		int c;
		int[] chars;
		int i = 0;
		// The row loop stops once fewer than 6 slots remain and the cell loop once fewer than 13
		// remain, leaving room for the markers and line ends.
		buffer_size -= 1;
		int num_rows = geom.num_rows;
		int num_cols = geom.num_cols;
		short font = 0;
		short attr = 0;
		r = lines[i];
		for (int y = 0, num_rows_ = num_rows - 1; y <= num_rows_ && i <= (buffer_size - 6); y++) {
			r = lines[y];
			c = 0;
			chars = r.chars;
			short font_ = 0;
			short attr_ = 0;
			int num_cols_ = num_cols - 1;
			for (; c <= num_cols_ && i <= (buffer_size - 13); c++) {
				short style = DsCwindow.getStyle(chars[c]);
				// The low four style bits select the font and bits 4-7 the attribute. Both reset
				// to 0 at the start of each row, so each row re-emits any markers it needs.
				font = (short) (style & 0x0F);
				if (font != font_) {
					// font switch marker in the private-use area
					buffer[++i] = (char) (0xF8E0 + font);
					font_ = font;
				}
				attr = (short) ((style & 0xF0) >> 4);
				if (attr != attr_) {
					buffer[++i] = '\u001b';
					buffer[++i] = (char) ('0' + attr);
					attr_ = attr;
				}
				if (IS_LINEDRAW(style)) {
					buffer[++i] = DsCwindow.getCh(chars[c]);
				} else {
					char[] temp = new char[2];
					temp[0] = DsCwindow.getCh(chars[c]);
					temp[1] = 0;
				}
			}
			// Returns to font 0 and attribute 0 at the end of a row that ended in another font or
			// attribute, then writes CR LF.
			if (font != 0) {
				buffer[++i] = '\uf8e0';
			}
			if (attr != 0) {
				buffer[++i] = '\u001b';
				buffer[++i] = '0';
			}
			buffer[++i] = '\r';
			buffer[++i] = '\n';

		}
		buffer[i] = '\0';
	}

	/**
	 * Paints through the component's current Graphics.
	 */
	private void refresh() {
		BiCwindow component = (BiCwindow) m_Component;
		component.refresh(component.getGraphics());

	}

	public void printAllLines() {
		if (m_lines != null) {
			for (int y = 0; y < m_lines.length; y++) {
				DsCwindow.printLine(m_lines[y]);
			}
		}
	}

	/**
	 * Prints the legend, then the base screen's lines, then each window's lines in stacking order.
	 */
	public void printAllWindows(String legend) {
		DsCwindow c;
		System.out.println(legend);
		System.out.println("Printing Lines of Base....");
		printAllLines();
		System.out.println("Printing Lines of Cwindows....");
		for (Enumeration e = m_windows.elements(); e.hasMoreElements();) {
			c = (DsCwindow) e.nextElement();
			c.printAllLines();
		}
	}

	public int getWindowCount() {
		return m_windows.size();
	}
}

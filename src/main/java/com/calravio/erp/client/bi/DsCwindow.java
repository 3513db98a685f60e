/*
 * Maintains a character-cell window that lives inside a base window and is driven by messages from
 * a message server. Create, change and query messages arrive through changeObject, getObject and
 * handleMessage. Their numbered attributes are decoded into drawing, cursor, style, geometry and
 * state operations, which write packed cells into m_lines and record each row's touched column
 * range. dumpTouchedChars and dumpChars later push those cells to the DsBase, while callbacks such
 * as cbMoveCWindow and cbRefreshCWindow report geometry and visibility changes. A window with a
 * context reads its rows from that enclosing window and is clipped to it, and mouse input leaves
 * as 1-based event messages.
 */
package com.calravio.erp.client.bi;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;

// ##############################################################
//           Ds object management.
//##############################################################
public class DsCwindow extends DsObject implements CWindowConstants {
	/**
	 * Command codes read from the type-36 attribute of change messages; DS_POSITION and
	 * DS_WINDOW_SIZE instead select extra reply values in getObject.
	 */
	private static final int DS_CLEAR_WINDOW	= 2; 	
	private static final int DS_FOREGROUND		= 5; 	
	private static final int DS_BACKGROUND		= 6; 	
	private static final int DS_CURSOR_OFF		= 7; 	
	private static final int DS_CURSOR_ON		= 8; 	
	private static final int DS_WMOVE		= 9; 	
	private static final int DS_BELL		= 10; 	
	private static final int DS_POSITION		= 11;	
	private static final int DS_WTAB		= 12; 	
	private static final int DS_WCLRTOEOL		= 13; 	
	private static final int DS_WATTRON		= 14; 	
	private static final int DS_WATTROFF		= 15; 	
	private static final int DS_WATTRSET		= 16; 	
	private static final int DS_CF_ON		= 17; 	
	private static final int DS_WCLRTOBOT		= 19; 	
	private static final int DS_CHANGE_ATTRIBUTE	= 20; 	
	private static final int DS_WOVERLAY		= 22; 	
	private static final int DS_MOVE_WINDOW		= 24; 	
	private static final int DS_RESIZE_WINDOW	= 25; 	
	private static final int DS_SCROLL_ON		= 26; 	
	private static final int DS_SCROLL_OFF		= 27; 	
	private static final int DS_WINDOW_SIZE		= 30; 	
	private static final int DS_CURSOR_SHAPE	= 47; 	
	/**
	 * Values of the flags attribute for DS_CURSOR_SHAPE; they map to m_cursorShape 1 and 0
	 * respectively.
	 */
	private static final int DS_INSERT_CURSOR	= 1; 	
	private static final int DS_OVERWRITE_CURSOR	= 2; 	
	/**
	 * Window kinds read from the type-36 attribute when a window is set up; only DS_SUBWIN gives
	 * the window a context in initObject.
	 */
	private static final int DS_NEWWIN		= 1; 	
	private static final int DS_SUBWIN		= 2; 	
	private static final int DS_FRAMEWIN		= 3; 	
	/**
	 * Primitive kinds read by drawPrimitive from the type-36 attribute.
	 */
	private static final int DS_LINE		= 2; 	
	private static final int DS_RECTANGLE		= 5; 	
	private static final int DS_RUN_TIME_BOX	= 20; 	
	
	/**
	 * Enclosing window of a subwindow, or null for a window with its own buffer; when set,
	 * moveBuffer and resizeBuffer clip this window to it and load its rows from it.
	 */
	private DsCwindow	m_context;
	
	/**
	 * For a subwindow m_row and m_col share the context's frame, since moveBuffer adds the
	 * context's origin; getCharPtr, dumpChars and overlay treat them as this window's origin.
	 */
	private int		m_row;			
	private int		m_col;			
	private int		m_rowCount;		
	private int		m_colCount;		
	/**
	 * Cursor cell relative to this window; moveCursor keeps it inside the window or resets it to
	 * 0,0.
	 */
	private int		m_curRow;
	private int		m_curCol; 
	/**
	 * Current style as a 16-bit word: cfOn sets bits 0-3, changeForeground bits 4-7,
	 * changeBackground bits 8-11, attrSet, attrOn and attrOff the low byte, and 0x4000 marks
	 * line-drawing cells.
	 */
	private short		m_curStyle; 
	private DsBase	m_base; 
	public boolean		m_mapped; 
	/**
	 * Set by refresh and setRefreshed and cleared by initialize, so a new window is not visible
	 * until it is refreshed.
	 */
	private boolean		m_refreshed; 
	/**
	 * True while the cursor cell's style is inverted in the buffer; cursorOn and cursorOff toggle
	 * the inversion only on a state change.
	 */
	private boolean		m_cursorOn; 
	/**
	 * 0 selects the XOR mask 4 for the shown cursor, any other value the mask 8.
	 */
	private int		m_cursorShape; 
	/**
	 * When set, moving below the last row scrolls the lines up instead of wrapping to row 0, and
	 * moving above row 0 inserts a line.
	 */
	private boolean		m_scrollOn; 
	/**
	 * When set, text and line-drawing characters shift the row right before being written; toggled
	 * by the ESC ESC and ESC 0x1c sequences.
	 */
	private boolean		m_insertMode = false; 
	/**
	 * One Line per row, each holding m_colCount packed cells (character in the low 16 bits, style
	 * in the high 16) and the touched span used by dumpTouchedChars.
	 */
	private Line[]		m_lines; 

	/**
	 * Merge tables for drawRuntimeRectangle: row 0 serves the top edge, 1 the bottom, 2 the left
	 * and 3 the right, each indexed by a line-drawing character minus 0x80.
	 */
	static char[][]		mrg_tbl = {};

	private static final int[][] s_attributeList =
	{
	};
	
	/**
	 * Built once, at class load, from s_attributeList.
	 */
	private static final Hashtable s_attributeTable = createAttributeHashTable( s_attributeList );

	public DsCwindow( DsMessageServer server, int histId, String oid ) {
		super( server, histId, oid );
		m_Type = 3;
	}
	
	/****************************************
	 * This returns a list of all attributes that this class supports.
	 */
	public static int[][] getAttributeList() {
		return s_attributeList;
	}

	/** Returns the lookup table of the supported attributes. */
	protected Hashtable getAttributeTable() {
		return s_attributeTable;
	}


	/**
	 * A window counts as visible only once it is mapped and has been refreshed since initialize.
	 */
	public boolean isVisible() {
		return m_mapped && m_refreshed;
	}

	public void setRefreshed() {		
		m_refreshed = true;
	}

	private int getStyle() {
		return m_curStyle;
	}

	/**
	 * Adds this window's offset to its context's position, itself computed the same way, with the
	 * row in x and the column in y; a context at (2,3) and m_row 1, m_col 4 give (3,7). A window
	 * without context starts from (0,0).
	 */
	public Point getPosition() {
		Point p;
		if (m_context != null)
		{
			p = m_context.getPosition();
		}
		else
		{
			p = new Point(0, 0);
		}
		p.translate(m_row, m_col);
		return p;
	}

	public void getSize( Values values ) {
		values.num_rows = m_rowCount;
		values.num_cols = m_colCount;
	}

	/**
	 * Other windows read origin and extent through this in moveBuffer, resizeBuffer and overlay.
	 */
	public void getGeometry(Values values) {
		values.row = m_row;
		values.col = m_col;
		values.num_rows = m_rowCount;
		values.num_cols = m_colCount;
	}    

	public Line[] getLines() {
		return m_lines;
	}    

	/**
	 * Copies one row's cells from absolute column col to the end of the line into a new array; row
	 * and col are in the frame of m_row and m_col. With m_col 5, col 7 and a 10-cell line, off is
	 * 2 and cells 2..9 are copied, 8 in all. Callers get a copy, so writing to it leaves this
	 * window unchanged.
	 */
	private int[] getCharPtr(int row, int col) {
		int[] chars;
		int off, n;
		off = col - m_col;
		n = m_lines[row - m_row].chars.length - off;
		chars = createChars(n);
		System.arraycopy(m_lines[row - m_row].chars, col - m_col, chars, 0, n);
		return chars;
	}

	/**
	 * Dispatches drawing and printing messages by message type; the reply stays null for every
	 * handled type, and any other type raises ThreeGLException.
	 */
	public final DsMessage handleMessage( DsMessage msg ) throws ThreeGLException {
		DsMessage reply = null;
		switch( msg.getType() ) {
			case 7: {
				drawPrimitive( msg );
				break;
			}
			case 13: {
				printString( msg );
				break;
			}
			case 15: {
				printPrimitive( msg );
				break;
			}
			default: {
				throw new ThreeGLException( "Unknown message type " + msg.getType() );
			}
		}
		return reply;
	}

	/****************************************
	 * Process a message to print a primitive. 
	 */
	protected void printPrimitive( DsMessage msg ) throws ThreeGLException
	{
		// Interprets the type-33 string at the current cursor and in the current style, so the
		// cursor advances as the text is written.
		primitive( msg.getAttribute( 33 ).getValueString() );
	}

	/****************************************
	 * Process a message to draw a primitive.
	 */
	protected void drawPrimitive( DsMessage msg ) throws ThreeGLException
	{
		// Attributes are removed as they are read, so they are consumed from the message; the four
		// geometry attributes are read only for lines and rectangles, while a runtime box reads
		// just the type-24 attribute.
		int type = msg.removeAttribute( 36 ).getValueInt();
		int option = msg.removeAttribute( 31 ).getValueInt();
		int attr = 0;
		int row = 0;
		int col = 0;
		int num_rows = 0;
		int num_cols = 0;

		if( type == DS_RUN_TIME_BOX ) {
			attr = msg.removeAttribute( 24 ).getValueInt();
		}
		else {
			row = msg.removeAttribute( 3 ).getValueInt();
			col = msg.removeAttribute( 4 ).getValueInt();
			num_rows = msg.removeAttribute( 5 ).getValueInt();
			num_cols = msg.removeAttribute( 6 ).getValueInt();
		}
		switch( type ) {
			case DS_LINE: {
				// The option value doubles as the fill character of a line.
				drawLine( row, col, num_rows, num_cols, (char)option );
				break;
			}
			case DS_RECTANGLE: {
				drawBox( row, col, num_rows, num_cols, option );
				break;
			}
			case DS_RUN_TIME_BOX: {
				if( option == 1 ) {
					// Only the high byte of the type-24 value reaches the drawing methods, so attr
					// 0x1200 gives color 0x12; option 1 draws frame characters, any other option
					// only restyles the border cells.
					drawRuntimeRectangle( attr >> 8 );
				}
				else {
					drawRuntimeBox( attr >> 8 );
				}
				break;
			}
			default: {
				throw new ThreeGLException( "Unknown type in drawPrimitive" );
			}
		}
	}

	/****************************************
	 * Process a message to print a string into the child window.
	 */
	protected void printString( DsMessage msg ) throws ThreeGLException {
		Hashtable attrs = msg.getAttributes();
		int row = 0;
		int col = 0;
		int attr = 0;
		String value = null;
		
		// Recognized attributes are removed after being read; the continue in the default branch
		// skips that removal, so unknown attributes stay in the message.
		Enumeration enumeration = attrs.elements();
		while( enumeration.hasMoreElements() ) {
			DsAttribute attribute = (DsAttribute) enumeration.nextElement();
			int type = attribute.getType();
			switch( type ) {
				case 3: {
					row = attribute.getValueInt(); 
					break;
				}
				case 4: {
					col = attribute.getValueInt(); 
					break;
				}
				case 11: {
					value = attribute.getValueString(); 
					break;
				}
				case 31: {
					attr = attribute.getValueInt(); 
					break;
				}
				default: {
					continue;
				}
			}
			attrs.remove( new Integer( type ) );
		}
		// Missing attributes leave row, column and style at 0, and a null string makes primitive
		// return without writing.
		text( row, col, value, attr );
	}

	protected void initObject( DsMessage msg ) throws ThreeGLException {
		Hashtable attrs = msg.getAttributes();
		Enumeration enumeration = attrs.elements();
		int type = 0;
		int target_oid = 0;
		while( enumeration.hasMoreElements() ) {
			DsAttribute attribute = (DsAttribute) enumeration.nextElement();
			switch( attribute.getType() ) {
				case 36: {
					type = attribute.getValueInt();
					break;
				}
				case 12: {
					target_oid = attribute.getValueInt();
					break;
				}
			}
		}
		// Only a subwindow gets a context, looked up by the type-12 oid under the message's pid.
		if( type == DS_SUBWIN ) {
			DsObject context = getObject( msg.getPid(), target_oid );
			try {
				m_context = (DsCwindow)context;
			}
			catch( ClassCastException cce ) {
				throw new ThreeGLException( "Object "+target_oid+" is not a DsCcwindow object" );
			}
		}
		try {
			// The base window comes from the parent, which must be a DsMwindow; every later buffer
			// callback goes to this DsBase.
			m_base = ((DsMwindow)m_Parent).getBaseWindow();
		}
		catch( ClassCastException cce1 ) { 
			throw new ThreeGLException( "Parent of cwindow " + this + " is not a DsCmwindow object" );
		}
	}

	/****************************************
	 * Process a change object message.
	 */
	protected void changeObject( DsMessage msg ) throws ThreeGLException {
		boolean size_changed = false; 
		int row = 0;
		int col = 0;
		int num_rows = 0;
		int num_cols = 0;
		int state = 0;
		int type = -1;
		int num = 0;
		int flags = 0;
		int fore = 0;
		int back = 0;
		DsCwindow target = null;

		Hashtable attrs = msg.getAttributes();
		Enumeration enumeration = attrs.elements();
		// This pass only collects values, with one exception: the type-11 string is printed as
		// soon as it is met, before any command or geometry change below is applied.
		while( enumeration.hasMoreElements() ) {
			DsAttribute attribute = (DsAttribute) enumeration.nextElement();
			int attr_type = attribute.getType();
			switch( attr_type ) {
				case 17: {
					row = attribute.getValueInt(); 
					break;
				}
				case 18: {
					col = attribute.getValueInt(); 
					break;
				}
				case 38: {
					flags = attribute.getValueInt(); 
					break;
				}
				case 1: {
					fore = attribute.getValueInt(); 
					break;
				}
				case 2: {
					back = attribute.getValueInt(); 
					break;
				}
				case 31: {
					num = attribute.getValueInt(); 
					break;
				}
				// The type-9 attribute names another window, needed only by DS_WOVERLAY; an
				// unknown oid or a non-window object fails at once.
				case 9: {
					int target_oid = attribute.getValueInt();
					DsObject context = getObject( msg.getPid(), target_oid );
					if( context == null) {
						throw new ThreeGLException( "Object "+target_oid+" is not a valid DsCwindow object" );
					}
					try {
						target = (DsCwindow)context;
					}
					catch( ClassCastException cce ) {
						throw new ThreeGLException( "Object "+target_oid+" is not a DsCwindow object" );
					}
					break;
				}
				case 11: {
					primitive( attribute.getValueString() );
					break;
				}
				case 69: {
					state = attribute.getValueInt();
					break;
				}
				case 36: {
					type = attribute.getValueInt();
					break;
				}
				// A row count below 1 is raised to 1 and one above 500 is rejected; an accepted
				// value requests a resize.
				case 19: {
					num_rows = attribute.getValueInt(); 
					if( num_rows < 1 ) {
						num_rows = 1;
					}
					if( num_rows > 500 ) {
						throw new ThreeGLException( "DsNrows value out of range (max 500) in " + getOid() );
					}
					size_changed = true;
					break;
				}
				// Same rules as for rows, with a limit of 1000 columns.
				case 20: {
					num_cols = attribute.getValueInt(); 
					if( num_cols < 1 ) {
						num_cols = 1;
					}
					if( num_cols > 1000 ) {
						throw new ThreeGLException( "DsNcolumns value out of range (max 1000) in " + getOid() );
					}
					size_changed = true;
					break;
				}
				default: {
					continue;
				}
			}
			attrs.remove( new Integer( attr_type ) );
		}

		// A command runs only when a type-36 attribute was present.
		if( type != -1 ) {
			// For message type 2 a new window or subwindow only records colors and raw geometry;
			// initialize, at the end of this method, builds the buffer from them.
			if( msg.getType() == 2 ) {
				switch( type ) {
					case DS_NEWWIN:
					case DS_SUBWIN: {
						changeForeground( fore );
						changeBackground( back );
						m_row = row;
						m_col = col; 
						m_rowCount = num_rows;
						m_colCount = num_cols; 
						break;
					}
				}
			}
			else {
				switch( type ) {
					case DS_CLEAR_WINDOW: {
						clearWindow( row, col, num_rows, num_cols );
						// Here num_rows and num_cols are the extent to clear, not a new size, so
						// the pending resize is cancelled.
						size_changed = false; 
						break;
					}
					case DS_CURSOR_OFF: {
						cursorOff();
						break;
					}
					case DS_CURSOR_ON: {
						cursorOn();
						break;
					}
					case DS_FOREGROUND: {
						changeForeground( fore );
						break;
					}
					case DS_BACKGROUND: {
						changeBackground( back );
						break;
					}
					case DS_WMOVE: {
						moveCursor( row, col );
						break;
					}
					case DS_BELL: {
						bell();
						break;
					}
					case DS_WTAB: {
						tab( col );
						break;
					}
					case DS_WCLRTOEOL: {
						clearToEoln();
						break;
					}
					case DS_WATTRON: {
						attrOn( num );
						break;
					}
					case DS_WATTROFF: {
						attrOff( num );
						break;
					}
					case DS_WATTRSET: {
						attrSet( num );
						break;
					}
					case DS_CF_ON: {
						cfOn( num );
						break;
					}
					case DS_WCLRTOBOT: {
						clearToBottom();
						break;
					}
					case DS_CHANGE_ATTRIBUTE: {
						changeAttribute( row, col, num_cols, flags, num );
						// num_cols is the run length to restyle, so the pending resize is
						// cancelled.
						size_changed = false; 
						break;
					}
					case DS_WOVERLAY: {
						if( target == null) {
							throw new ThreeGLException( "DS_WOVERLAY needs a DsNobject attribute in object " + this );
						}
						overlay( target );
						break;
					}
					case DS_MOVE_WINDOW: {
						setPosition( row, col );
						break;
					}
					case DS_RESIZE_WINDOW: {
						setSize( num_rows, num_cols );
						break;
					}
					case DS_SCROLL_ON: {
						scrollOn();
						break;
					}
					case DS_SCROLL_OFF: {
						scrollOff();
						break;
					}
					case DS_CURSOR_SHAPE: {
						// Flag values other than the two cursor kinds leave the shape unchanged.
						switch( flags ) {
							case DS_INSERT_CURSOR: {
								cursorShape( 1 );
								break;
							}
							case DS_OVERWRITE_CURSOR: {
								cursorShape( 0 );
								break;
							}
						}
						break;
					}
				}
			}
		}
		// A dimension that was not sent stays 0 and setSize raises it to 1, so sending only a row
		// count also sets the width to 1.
		if( size_changed ) {
			setSize( num_rows, num_cols );
		}
		// Without a type-69 attribute the state is 0, which reaches the default branch of setState
		// and is forwarded to the base.
		setState( state );
		// Every attribute is dropped before the base class runs, including ones this method did
		// not recognize.
		attrs.clear();
		super.changeObject( msg );
		if( msg.getType() == 2 ) {
			initialize();
		}
	}

	/**
	 * Fills the requested attributes of the given message with the values of this window
	 * and adds them to the reply.
	 */
	protected DsMessage getObject( DsMessage msg ) {
		DsMessage reply = super.getObject( msg );
		// Set the attribute values for each attribute in the message.
		Enumeration enumeration = msg.getAttributes().elements();
		// Only attributes this window knows are echoed with current values; unknown ones hit
		// continue and are left out of the reply.
		while( enumeration.hasMoreElements() ) {
			DsAttribute attribute = (DsAttribute)enumeration.nextElement();
			switch( attribute.getType() ) {
				case 17: {
					attribute.setValue( m_row );
					break;
				}
				case 18: {
					attribute.setValue( m_col );
					break;
				}
				case 19: {
					attribute.setValue( m_rowCount );
					break;
				}
				case 20: {
					attribute.setValue( m_colCount );
					break;
				}
				case 11: {
					attribute.setValue( "" );
					break;
				}
				case 36: {
					// The extra values are added before the query attribute itself, which is
					// echoed unchanged: DS_POSITION yields the cursor cell and DS_WINDOW_SIZE the
					// extent.
					int type = attribute.getValueInt();
					switch( type ) {
						case DS_POSITION: {
							DsAttribute attr1 = new DsAttribute( 17 );
							attr1.setValue( m_curRow );
							reply.addAttribute( attr1 );
							DsAttribute attr2 = new DsAttribute( 18 );
							attr2.setValue( m_curCol );
							reply.addAttribute( attr2 );
							break;
						}
						case DS_WINDOW_SIZE: {
							DsAttribute attr1 = new DsAttribute( 19 );
							attr1.setValue( m_rowCount );
							reply.addAttribute( attr1 );
							DsAttribute attr2 = new DsAttribute( 20 );
							attr2.setValue( m_colCount );
							reply.addAttribute( attr2 );
							break;
						}
					}
					break;
				}
				default: {
					continue;
				}
			}
			reply.addAttribute( attribute );
		}
		return reply;
	}

	/**
	 * State code 10 does nothing, and any code not listed here, including 0, is passed to the
	 * base's setState.
	 */
	protected void setState( int state )  throws ThreeGLException {
		switch( state ) {
			case 10: {
				break;
			}
			case 1: {
				mapWindow();
				break;
			}
			case 2: {
				unmapWindow();
				break;
			}
			case 3: {
				refreshNoRaise();
				break;
			}
			case 4:
			case 15: {
				raiseWindow();
				break;
			}
			case 5: 
			case 16: {
				lowerWindow();
				break;
			}
			case 11: {
				refresh();
				break;
			}
			default: {
				getBase().setState( state ); 
				break;
			}
		}
	}

	/**
	 * Each row gets a fresh Line; callers fill in its cells.
	 */
	private Line[] createLines( int num_rows ) {
		Line[] lines = new Line[num_rows];
		for( int i = 0; i < num_rows; i++ ) {
			lines[i] = new Line();
		}
		return lines;
	}

	private int[] createChars( int num_chars ) {
		return new int[num_chars];
	}

	public DsBase getBase(){
		return m_base;
	}

	/**
	 * Builds the window from the raw geometry stored by a type-2 changeObject. The geometry fields
	 * are zeroed first so that setPosition and setSize see a change, allocate the rows and send
	 * their callbacks after cbInsertCWindow has registered the window. A raw size of 24x80 thus
	 * becomes a resize from 0x0 to 24x80, and a size of 0 still gives at least one cell; a move is
	 * reported only for an origin other than 0,0.
	 */
	private  void initialize() {
		m_mapped = true; 
		m_refreshed = false; 
		m_cursorOn = false; 
		m_cursorShape = 0;
		m_scrollOn = false; 
		m_lines = null;
		if( m_context != null) {
			// A subwindow starts with its context's current style.
			m_curStyle = (short)m_context.getStyle();
		}
		attrSet( m_curStyle << 8 & 0xff00 );
		int rows = m_row;
		int cols = m_col;
		int num_rows = m_rowCount;
		int num_cols = m_colCount;
		m_row = 0;
		m_col = 0;
		m_rowCount = 0;
		m_colCount = 0;
		m_base.cbInsertCWindow( this );
		setPosition( rows, cols );
		setSize( num_rows, num_cols );
		// Re-validates the cursor against the new extent; a cursor outside it goes to 0,0.
		moveCursor( m_curRow, m_curCol );
	}

	/**
	 * The window is unmapped and unregistered before its rows are released; when it was the base's
	 * last window, the parent window is closed too.
	 */
	public void dispose() {
		unmapWindow();
		m_base.cbRemoveCWindow( this );
		freeBuffer();
		if( m_Parent instanceof DsMwindow  ){
			if( m_base.getWindowCount() == 0 ) {
				((DsMwindow)m_Parent).closeWindow();
			}
		}
	}

	private void raiseWindow() {
		m_base.cbRaiseCWindow( this );
	}

	private void lowerWindow() {
		m_base.cbLowerCWindow( this );
	}


	/**
	 * Map and unmap notify the base only when the state changes, so repeated requests are ignored.
	 */
	private void mapWindow() {
		if( !m_mapped ) {
			m_mapped = true;
			m_base.cbMapCWindow( this );
		}
	}

	private void unmapWindow() {
		if( m_mapped ) {
			m_mapped = false; 
			m_base.cbUnmapCWindow( this );
		}
	}

	/**
	 * The callback gets the old origin and fires only when moveBuffer reports a change.
	 */
	private void setPosition( int row, int col ) {
		int old_row = m_row;
		int old_col = m_col;
		if( moveBuffer( row, col ) ) {
			m_base.cbMoveCWindow( this, old_row, old_col );
		}
	}

	/**
	 * Sizes are raised to at least 1; the base hears of the resize, with the old extent, only when
	 * the extent changed.
	 */
	private void setSize( int num_rows, int num_cols ) {
		int old_num_rows = m_rowCount;
		int old_num_cols = m_colCount;
		if( resizeBuffer( Math.max( num_rows, 1 ), Math.max( num_cols, 1 ) ) ) {
			m_base.cbResizeCWindow( this, old_num_rows, old_num_cols );
		}
	}

	/**
	 * refresh also marks the window refreshed, as isVisible needs, while refreshNoRaise leaves
	 * that flag alone.
	 */
	private void refresh() {
		m_refreshed = true;
		m_base.cbRefreshCWindow( this );
	}

	private void refreshNoRaise() {
		m_base.cbRefreshNoRaiseCWindow( this );
	}

	/**
	 * Replaces bits 0-3 of the style: cfOn(0x13) on 0x0125 gives 0x0123.
	 */
	private void cfOn( int fore ) {
		m_curStyle &= 0xfff0;
		m_curStyle |= (fore & 0xf);
	}

	/**
	 * attrOn and attrOff take the bits from bits 8-15 of n and set or clear them in the style's
	 * low byte; attrOn(0x0500) sets 0x05.
	 */
	private void attrOn( int n ) {
		m_curStyle |= (n >> 8) & 0xff;
	}

	private void attrOff( int n ) {
		m_curStyle &= ~((n >> 8) & 0xff);
	}

	/**
	 * Replaces the whole low byte, including the cfOn and foreground bits, with bits 8-15 of n and
	 * keeps the high byte: style 0x0123 with n 0x4500 becomes 0x0145.
	 */
	private void attrSet( int n ) {
		m_curStyle &= ((short) 0xff00);
		m_curStyle |= ((n >> 8) & 0xff);
	}

	/**
	 * Restyles num_cols cells of one row from col on; flags picks set, clear or toggle in
	 * switchAttribute and bits 8-15 of num give the bits, so num 0x0300 with flags 1 ORs 0x03 into
	 * each cell.
	 */
	private void changeAttribute( int row, int col, int num_cols, int flags, int num ) {
		int c, n, m;
		n = (short)(num >> 8) & 0xff;
		m = flags;
		for( c = 0; c < num_cols; c++, col++ ) {
			switchAttribute( row, col, n, m );
		}
	}

	/**
	 * Puts fore in bits 4-7, so fore 3 gives 0x30; cells already written keep their foreground.
	 */
	private void changeForeground( int fore ) {
		m_curStyle &= 0xff0f;
		m_curStyle |= (fore << 4) & 0xf0;
	}

	/**
	 * Puts back in bits 8-11 and, unlike the foreground, also repaints the background of every
	 * cell already in the window.
	 */
	private void changeBackground( int back ) {
		m_curStyle &= 0xf0ff;
		m_curStyle |= (back << 8) & 0xf00;
		for( int r = 0; r < m_rowCount; r++ ) {
			for( int c = 0; c < m_colCount; c++ ) {
				setBackground( r, c, back );
			}
		}
	}

	private void bell() {
	}

	/**
	 * Writes text at row, col in the given style, then restores cursor and style, so printString
	 * leaves the cursor where it was. The cursor is hidden first so its inversion is removed
	 * before cells change and re-applied at the saved cell.
	 */
	private void text( int row, int col, String text, int style ) {
		boolean save_on = m_cursorOn;
		short save_style = m_curStyle; 
		int save_row = m_curRow;
		int save_col = m_curCol;
		if( save_on ) {
			cursorOff();
		}
		m_curRow = row;
		m_curCol = col;
		attrSet( style );
		primitive( text );
		m_curRow = save_row; 
		m_curCol = save_col; 
		m_curStyle = save_style;
		if( save_on ) {
			cursorOn();
		}
	}

	/**
	 * Interprets a terminal-style stream at the cursor: ESC plus a command character runs a
	 * command, control codes move the cursor, 0xf8e0-0xf8ef set the cfOn nibble, 0x80-0x8a are
	 * line-drawing characters, 0xffff is ignored and anything else is written as text. The cursor
	 * stays hidden for the whole run.
	 */
	private void primitive( String text ) {
		if( text == null || text.length() == 0 )
			return;
		boolean cursor_on = m_cursorOn;
		int i = 0;
		int n = text.length();
		if( cursor_on ) {
			cursorOff();
		}
		while( i < n ) {
			char c = text.charAt(i++); 
			if( c == 0x1b ) {
				// Escape sequence: the next character selects the command.
				if( i >= n ) {
					// A trailing ESC with no command character ends processing.
					break;
				}
				char c1 = text.charAt( i++ );
				switch( c1 ) {
					case 0x02:
					case 0x03: {
						// ESC 0x02 and 0x03 blank the window in the current style and home the
						// cursor; 0x04 and 0x05 first set the width to 80 or 132 columns, while
						// 0x06 and 0x07 only change the width.
						initChars( 0, m_rowCount - 1, 0, m_colCount - 1 );
						moveCursor( 0, 0 );
						break;
					}
					case 0x04: {
						setSize( m_rowCount, 80 );
						initChars( 0, m_rowCount - 1, 0, m_colCount - 1 );
						moveCursor( 0, 0 );
						break;
					}
					case 0x05: {
						setSize( m_rowCount, 132 );
						initChars( 0, m_rowCount - 1, 0, m_colCount - 1 );
						moveCursor( 0, 0 );
						break;
					}
					case 0x06: {
						setSize( m_rowCount, 80 );
						break;
					}
					case 0x07: {
						setSize( m_rowCount, 132 );
						break;
					}
					case 0x09: {
						// ESC 0x09 expects column, ESC, 0x0b, row, both 1-based, so 0x05, ESC,
						// 0x0b, 0x03 moves to row 2, column 4; four characters are skipped even
						// when the pattern does not match.
						if( i + 3 < n && text.charAt( i + 1 ) == 0x1b && text.charAt( i + 2 ) == 0x0b ) {
							int col = text.charAt( i ) - 1;
							moveCursor( text.charAt( i + 3 ) - 1, col );
						}
						i += 4;
						break;
					}
					case 0x14: {
						if( i + 1 < n ) {
							// The column is encoded in two characters, 64 per step, offset by 0x21
							// and 1-based: '!' then '&' give 0*64 + 5 - 1 = 4.
							int col = (text.charAt( i ) - 0x21 ) * 64 + (text.charAt( i + 1 ) - 0x21) - 1;
							moveCursor( m_curRow, col );
						}
						i += 2;
						break;
					}
					case 0x16: {
						if( i + 2 < n) {
							// Skips a block whose length is its third character minus 0x20, plus
							// the three header characters; a third character of '%' skips 8 in
							// all.
							i += text.charAt( i + 2 ) - 0x20;
						}
						i += 3;
						break;
					}
					case 0x17: {
						if( i < n ) {
							// The next character is a repeat count of lines to delete at the
							// cursor row.
							int rep = text.charAt( i );
							while( rep-- > 0 ) {
								deleteLine( m_curRow );
							}
						}
						++i;
						break;
					}
					case 0x18: {
						insertLine( m_curRow );
						break;
					}
					case 0x1a: {
						if( i < n ) {
							// The next character is a repeat count of characters to delete at the
							// cursor.
							int rep = text.charAt( i );
							while( rep-- > 0 ) {
								deleteChar();
							}
						}
						++i;
						break;
					}
					case 0x1b: {
						m_insertMode = true;
						break;
					}
					case 0x1c: {
						m_insertMode = false;
						break;
					}
					case 0x1d: {
						clearToBottom();
						break;
					}
					case 0x1e: {
						clearToEoln();
						break;
					}
					case 0x1f: {
						m_base.rebuild( 1 );
						break;
					}
					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7': {
						// '0'-'7' select foreground 0-7 and '8'-'?' select background 0-7, each
						// counted from its first character.
						changeForeground( (int)c1 - 48 );
						break;
					}
					case '8':
					case '9':
					case ':':
					case ';':
					case '<':
					case '=':
					case '>':
					case '?': {
						changeBackground( (int)c1 - 56 );
						break;
					}
				}
			}
			else if( c < 0x1f ) {
				// Control codes below 0x1f; codes not listed are dropped, while 0x1f itself falls
				// outside this range and is written as a character.
				switch( c ) {
					case 0x07: {
						bell();
						break;
					}
					case '\b': {
						cursorBackward();
						break;
					}
					case '\t': {
						cursorTab();
						break;
					}
					case '\n': {
						cursorNextLine();
						break;
					}
					case 0x0b: {
						cursorPrevLine();
						break;
					}
					case '\f': {
						cursorForward();
						break;
					}
					case '\r': {
						moveCursor( m_curRow, 0 );
						break;
					}
					case 0x1e: {
						moveCursor( 0, 0 );
						break;
					}
				}
			}
			else if( 0xf8e0 <= c && c <= 0xf8ef ) {
				// The code's low four bits become bits 0-3 of the style, so 0xf8e3 gives cfOn(3).
				cfOn( c - 0xf8e0 );
			}
			else if( 0x80 <= c && c <= 0x8a ) {
				// Line-drawing characters carry the 0x4000 style bit that mergeLineDraw looks for.
				if( m_insertMode ) {
					insertLineDrawChar( c ); 
				}
				else {
					addLineDrawChar( c ); 
				}
			}
			else if( c == 0xffff ) {
			}
			else {
				if( m_insertMode ) {
					insertChar( c );
				}
				else {
					addChar( c );
				}
			}
		}
		if( cursor_on ) {
			cursorOn();
		}
	}

	/**
	 * Fills the rectangle between two corners with ch in the current style. -1 in the first corner
	 * means the cursor and -1 in the second means the first corner, and reversed corners are
	 * swapped. With the cursor at 2,3, (-1,-1,-1,10) fills row 2, columns 3..10, and leaves the
	 * cursor at 2,10.
	 */
	private void drawLine( int r1, int c1, int r2, int c2, char ch ) {
		if( r1 == -1 ) {
			r1 = m_curRow;
		}
		if( c1 == -1 ) {
			c1 = m_curCol;
		}
		if( r2 == -1 ) {
			r2 = r1;
		}
		if( c2 == -1 ) {
			c2 = c1;
		}
		if( r2 < r1 ) {
			int r = r1; 
			r1 = r2;
			r2 = r;
		}
		if( c2 < c1 ) {
			int c = c1; 
			c1 = c2;
			c2 = c;
		}
		for( int r = r1; r <= r2; r++ ) {
			for( int c = c1; c <= c2; c++ ) {
				setChar( r, c, ch, m_curStyle );
			}
		}
		moveCursor( r2, c2 );
	}

	// The position and the extent are given column first.
	private void drawBox( int col, int row, int num_cols, int num_rows, int def ) {
		boolean draw_top = true;
		boolean draw_right = true;
		boolean draw_bot = true;
		boolean draw_left = true;
		int ch = 32; 

		// An edge cut off by the window loses its border: a box from row -1 with 5 rows becomes
		// rows 0..3 without a top line.
		if( row < 0 ) {
			num_rows += row;
			row = 0;
			draw_top = false;
		}
		if( col < 0 ) {
			num_cols += col; 
			col = 0; 
			draw_left = false;
		}
		if( row + num_rows > m_rowCount ) {
			num_rows = m_rowCount - row;
			draw_bot = false;
		}
		if( col + num_cols > m_colCount ) {
			num_cols = m_colCount - col; 
			draw_right = false;
		}
		int top = row;
		int bot = row + num_rows - 1;
		int left = col;
		int right = col + num_cols - 1;
		boolean scroll_on = m_scrollOn;
		if( scroll_on ) {
			scrollOff();
		}
		// An odd def clears the whole box area before the border is drawn.
		if( (def % 2) != 0 ) {
			clearChars( top, bot, left, right );
		}
		// def/10 picks the font; font 0 means line-drawing characters with the 0x4000 bit, other
		// fonts draw a border of spaces. A graphic def above 1 still switches to font 1, so def 3
		// clears, draws frame characters in font 1, while def 20 draws spaces in font 2.
		int font = def/10;
		boolean graph = (font == 0);
		if( graph && def > 1 ) {
			font = 1;
		} 
		cfOn( font );
		short style = m_curStyle;
		if( graph ) {
			style |= (short)0x4000; 
		}
		for( int r = top; r <= bot; r++ ) {
			if( r == top && draw_top ) {
				for( int c = left; c <= right; c++ ) {
					if( graph ) {
						if( c == left && draw_left ) {
							ch = 0x80;
						}
						else if( c == right && draw_right ) {
							ch = 0x81;
						}
						else {
							ch = 0x88;
						}
					}
					setChar( r, c, (char)ch, style );
				}
			}
			else if( r == bot && draw_bot ) {
				for( int c = left; c <= right; c++ ) {
					if( graph ) {
						if( c == left && draw_left ) {
							ch = 0x82;
						}
						else if( c == right && draw_right ) {
							ch = 0x83;
						}
						else {
							ch = 0x88;
						}
					}
					setChar( r, c, (char)ch, style );
				}
			}
			else {
				if( draw_left ) {
					if( graph ) {
						ch = 0x89;          
					}
					setChar( r, left, (char)ch, style );
				}
				if( draw_right ){
					if( graph ) {
						ch = 0x89;          
					}
					setChar( r, right, (char)ch, style );
				}
			}
		}
		if( font != 0 ) {
			cfOn( 0 );
		}
		if( scroll_on ) {
			scrollOn();
		}
		// The cursor ends on the bottom-right cell of the visible part.
		moveCursor( bot, right );
	}

	/**
	 * Returns the default unless the window is longer than one cell along the edge (the caller
	 * passes rows or columns) and the cell at row, col is a line-drawing cell; then the table
	 * entry for that character replaces it, so the frame joins lines already drawn.
	 */
	private char mergeLineDraw( int num_rows, int row, int col, char[] tbl, char result ) {
		if( 1 < num_rows ) { 
			int c = m_lines[row].chars[col];
			if( (getStyle( c ) & 0x4000) != 0 ) {
				result = tbl[getCh( c ) - 0x80];
			}
		}
		return result;
	}

	private void drawRuntimeRectangle(int color) {
		short curStyle = m_curStyle;
		char c = (char)0;
		boolean scrollOn = m_scrollOn;
		if( scrollOn ) {
			scrollOff();
		}
		// Keeps the high byte of the current style, takes the low byte from color and marks the
		// cells as line drawing.
		short fs = (short)((curStyle & 0xff00) | (color & 0xff) | 0x4000); 
		for( int r = 0; r < m_rowCount; r++ ) { 
			if( r == 0 ) { 
				setChar(r, 0, '\u0080', fs);
				for( int col = 1; col < m_colCount - 1; col++ ) { 
					// Top-edge cells look one row down and bottom-edge cells one row up; side
					// cells look one column inward.
					setChar( r, col, mergeLineDraw( m_rowCount, 1, col, mrg_tbl[0], '\u0088' ), fs );
				}
				setChar( r, m_colCount - 1, '\u0081', fs );
			}
			else if( r == m_rowCount - 1 ) {
				setChar(r, 0, '\u0082', fs);
				for( int col = 1; col < m_colCount - 1; col++ ) {
					setChar( r, col, mergeLineDraw( m_rowCount, m_rowCount - 2, col, mrg_tbl[1], '\u0088' ), fs );
				}
				setChar( r, m_colCount - 1, '\u0083', fs );
			}
			else {
				c = mergeLineDraw( m_colCount, r, 1, mrg_tbl[2], '\u0089' );  
				setChar(r, 0, c, fs);
				c = mergeLineDraw( m_colCount, r, m_colCount - 2, mrg_tbl[3], '\u0089' );
				setChar(r, m_colCount - 1, c, fs);
			}
		}
		if( scrollOn ) {
			scrollOn();
		}
	}

	/**
	 * Restyles only the border cells, writing color into each cell's low style byte while keeping
	 * characters and the high byte.
	 */
	private void drawRuntimeBox( int color ) {
		for( int r = 0; r < m_rowCount; r++ ) {
			if( r == 0 || r == m_rowCount - 1 ) {
				for( int col = 0; col < m_colCount; col++ ) {
					setAttribute( r, col, color );
				}
			}
			else {
				setAttribute( r, 0, color );
				setAttribute( r, m_colCount - 1, color );
			}
		}
	}

	/**
	 * Clears a region given by origin and extent, clipped to the window, then refreshes.
	 */
	private void clearWindow( int row, int col, int num_rows, int num_cols ) {
		clearChars(row, row + num_rows - 1, col, col + num_cols - 1);
		refresh();
	}
	
	/**
	 * Blanks from the cursor to the end of its row and every row below it, then refreshes.
	 */
	private void clearToBottom() { 
		clearToEoln(); 
		initChars(m_curRow + 1, m_rowCount - 1, 0, m_colCount - 1);
		refresh();
	}
	
	private void clearToEoln() {
		clearChars( m_curRow, m_curRow, m_curCol, m_colCount - 1 );
	}

	/**
	 * Moves the cells from the cursor right by n within the row and drops the last n; with 10
	 * columns, the cursor at 3 and n 1, cells 3..8 move to 4..9 and cell 3 keeps its value until
	 * the caller writes over it.
	 */
	private void shiftRight(int n) { 
		int[] lineptr = m_lines[m_curRow].chars;
		int col = m_curCol;
		int col_max = m_colCount - 1;
		int col_bound = m_colCount - n - 1;
		if( m_curCol <= col_bound ){
			if( m_curCol <= col_bound ) {
				int num_chars = col_bound + 1 - m_curCol;
				System.arraycopy(lineptr,m_curCol,lineptr,m_curCol + n, num_chars);
				int num_blanks = col_max - num_chars;
			}
			touchChars( m_curRow, m_curRow, m_curCol, m_colCount - 1 );
		}
		else if( col_bound + 1 < m_curCol) {
			for( ; col <= col_max; col++ ) {
				addChar( ' ' );
			}
			shiftRight( n );
		}
	}
	
	/**
	 * The insert variants open a gap with shiftRight, write at the cursor and advance; addChar and
	 * addLineDrawChar overwrite the cell instead.
	 */
	private void insertChar( char ch ) {
		shiftRight(1);
		setChar( m_curRow, m_curCol, ch, m_curStyle );
		cursorForward();
	}

	private void insertLineDrawChar( char ch ) {
		shiftRight(1);
		setChar( m_curRow, m_curCol, ch, (short)(m_curStyle | 0x4000) );
		cursorForward();
	}

	private void addChar( char ch ) {
		setChar( m_curRow, m_curCol, ch, m_curStyle );
		cursorForward();
	}

	private void addLineDrawChar( char ch ) {
		setChar( m_curRow, m_curCol, ch, (short)(m_curStyle | 0x4000) );
		cursorForward();
	}

	/**
	 * Shifts the rest of the row left by one and blanks the freed cell in the current style; with
	 * 10 columns and the cursor at 3, cells 4..9 move to 3..8 and cell 9 becomes a space.
	 */
	private void deleteChar( ) {
		int[] lineptr = m_lines[m_curRow].chars;
		int col = m_curCol;
		if(col + 1 < m_colCount){
			int num_chars = m_colCount - (col + 1);
			System.arraycopy(lineptr, col + 1, lineptr, m_curCol, num_chars); 
			col = m_curCol + num_chars;
		}
		for(;col < m_colCount; col++) { 
			setStyle(lineptr,col,(int)m_curStyle);
			setCh(lineptr,col,' ');
		}
		touchChars( m_curRow, m_curRow, m_curCol, m_colCount - 1 );
	} 

	/**
	 * Copies each row's cells one row down, working from the bottom up, so the bottom row's
	 * contents are lost; then blanks row and marks it and all rows below as touched.
	 */
	private void insertLine( int row ) {
		Line curLine;
		Line nextLine;

		int r = m_rowCount - 1; 
		int n = (row < m_rowCount) ? m_rowCount - 1 - row : 0; 
		while( 0 < n ) {
			nextLine = m_lines[r-1];
			curLine = m_lines[r];
			System.arraycopy( nextLine.chars, 0, curLine.chars, 0, nextLine.chars.length ); 
			r--;
			n--;
		}
		initChars( row, row, 0, m_colCount - 1 );
		touchChars( row, m_rowCount - 1, 0, m_colCount - 1 );
	}

	/**
	 * Rotates the Line objects up by one from row and reuses the removed Line as the blank bottom
	 * row, so no arrays are allocated; scrolling calls this with row 0.
	 */
	private void deleteLine( int row ) {
		Line line = m_lines[row];
		// Shift linepointers up from row by one.
		for( int j = row; j < m_lines.length - 1; j++ ) {
			m_lines[j] = m_lines[j+1];	
		} 
		m_lines[m_rowCount-1] = line;
		initChars( m_rowCount - 1, m_rowCount - 1, 0, m_colCount - 1 );
		touchChars( row, m_rowCount - 1, 0, m_colCount - 1 );
	}

	/**
	 * The cursor is hidden while the shape changes because the shown cursor is an XOR with a
	 * shape-dependent mask; hiding it with the new mask would leave the old bit set.
	 */
	private void cursorShape( int shape ) {
		boolean cursor_on = m_cursorOn;
		if( cursor_on ) {
			cursorOff();
		}
		m_cursorShape = shape;
		if( cursor_on ) {
			cursorOn();
		}
	}

	/**
	 * A target outside the window sends the cursor to 0,0 rather than clamping it: in a 24x80
	 * window, (24,5) ends at 0,0.
	 */
	private void moveCursor( int row, int col ) {
		boolean cursor_on = m_cursorOn;
		if( cursor_on ) {
			cursorOff();
		}
		if( row >= 0 && row < m_rowCount && col >= 0 && col < m_colCount ) {
			m_curRow = row; 
			m_curCol = col;
		}
		else {
			m_curRow = 0;
			m_curCol = 0;
		}
		if( cursor_on ) {
			cursorOn();
		}
	}

	/**
	 * XORs curshape into one cell's style, so applying the same mask twice restores it.
	 */
	private void invertStyle( int row, int col, int curshape ) {
		int lineptr[] = m_lines[row].chars;
		short curstyle = (short) (getStyle( lineptr[col] ) ^ curshape);
		setStyle( lineptr, col, curstyle );
		touchChars( row, row, col, col );
	}

	/**
	 * The flag is set even when the cursor lies outside the window, but the inversion and refresh
	 * happen only inside it.
	 */
	private void cursorOn() {
		if(!m_cursorOn){
			m_cursorOn = true;
			if(m_curRow < m_rowCount && m_curCol < m_colCount) {
				invertStyle( m_curRow, m_curCol, ( m_cursorShape == 0 ) ? 4 : 8 );
				refresh();
			}
		}
	}

	private void cursorOff() {
		if( m_cursorOn ) {
			m_cursorOn = false;
			if( m_curRow < m_rowCount && m_curCol < m_colCount ) {
				invertStyle( m_curRow, m_curCol, (m_cursorShape == 0 ) ? 4 : 8 );
				refresh();
			}
		}
	}

	/**
	 * Moving past the last column wraps to column 0 of the next line; cursorBackward wraps from
	 * column 0 to the last column of the previous line.
	 */
	private void cursorForward() {
		if( m_curCol < m_colCount - 1 ) {
			m_curCol++;
		}
		else {
			m_curCol = 0;
			cursorNextLine();
		}
	}

	private void cursorBackward() {
		if( m_curCol > 0 ) {
			m_curCol--;
		}
		else {
			m_curCol = m_colCount - 1;
			cursorPrevLine();
		}
	}

	/**
	 * At the bottom row, scroll mode shifts the lines up and keeps the row, otherwise the cursor
	 * wraps to row 0; cursorPrevLine mirrors this at the top.
	 */
	private void cursorNextLine() {
		if( m_curRow < m_rowCount - 1 ) {
			m_curRow++;
		}
		else if( m_scrollOn ) {
			deleteLine(0);
		}
		else {
			m_curRow = 0;
		}
	}
	
	private void cursorPrevLine() {
		if( m_curRow > 0 ) {
			m_curRow--;
		}
		else if( m_scrollOn ) {
			insertLine(0);
		}
		else {
			m_curRow = m_rowCount - 1;
		}
	}
	
	/**
	 * Advances to the next multiple of 8, at most the last column: column 5 goes to 8, column 8 to
	 * 16.
	 */
	private void cursorTab() {
		m_curCol += 8 - (m_curCol % 8); 
		if( m_curCol > (m_colCount - 1) ) {
			m_curCol = m_colCount - 1;
		}
	}
	
	/**
	 * Moves to absolute column n of the current row, with moveCursor's reset when n is out of
	 * range.
	 */
	private void tab( int n ) {
		moveCursor( m_curRow, n );
	}
	
	private void scrollOn() {
		m_scrollOn = true;
	}
	
	private void scrollOff() {
		m_scrollOn = false;
	}

	/**
	 * Changes the extent and returns whether it changed. A window without context reallocates its
	 * own rows and cells, keeping the overlapping part and blanking new cells. A subwindow is
	 * limited to the part that fits inside its context and reloads its rows from copies of the
	 * context's cells.
	 */
	private boolean resizeBuffer(int num_rows, int num_cols) {
		
		Line[] oldLines;
		int old_row_count = m_rowCount;
		int old_col_count = m_colCount;

		if( m_context == null ) {
			if(num_rows != m_rowCount) {
				int org_row_count = m_rowCount;
				m_rowCount = num_rows;
				// Growing keeps the existing Line objects and adds rows sized to the old column
				// count; the column step below then resizes every row.
				if(num_rows > org_row_count) {
					oldLines = m_lines;
					m_lines = createLines( num_rows );
					if(oldLines != null){
						System.arraycopy( oldLines, 0, m_lines, 0, org_row_count );
						oldLines = null; 								
					}
					for( int i = org_row_count; i < num_rows; i++ ) {
						Line l = m_lines[i];
						l.touched = false;
						l.chars = createChars( m_colCount );
						l.new_chars = null; 
					}
					initChars( org_row_count, num_rows - 1, 0, m_colCount - 1 );
				}
				else {
					for( int i = num_rows; i < org_row_count; i++ ) {
						Line l = m_lines[i];
						l.chars = null;
					}
					oldLines = m_lines;
					m_lines = createLines( num_rows );
					if(oldLines != null){
						System.arraycopy( oldLines, 0, m_lines, 0, num_rows );
						oldLines = null; 												
					}
				}
			}
			if( num_cols != m_colCount ) {
				int org_col_count = m_colCount;
				// Only columns both sizes share are copied: growing from 80 to 132 keeps 80 and
				// blanks columns 80..131.
				int col_count = ( num_cols > org_col_count ) ? org_col_count : num_cols;
				m_colCount = num_cols;

				for( int r = 0; r < m_rowCount; r++ ) {
					Line l = m_lines[r];
					int[] line = l.chars;
					l.chars = createChars( num_cols );
					if(line != null){
						System.arraycopy( line, 0, l.chars, 0, col_count );
						line = null; 									
					}
				}
				if(num_cols > org_col_count){
					initChars(0, m_rowCount - 1, org_col_count, num_cols - 1);
				}
			}
		}
		else {
			Values values = new Values();
			m_context.getGeometry( values );
			int row = values.row;
			int col = values.col;
			int num_context_rows = values.num_rows;
			int num_context_cols = values.num_cols;
			// The extent is capped at the distance to the context's far edge: a context at row 0
			// with 24 rows, m_row 20 and a request of 10 rows give 4.
			int r = Math.min( num_rows, row + num_context_rows - m_row );
			int c = Math.min( num_cols, col + num_context_cols - m_col );			

			if( r != m_rowCount ) {
				int org_row_count = ( r > m_rowCount ) ? m_rowCount : r;
				m_rowCount = r;
				oldLines = m_lines;
				m_lines = createLines( r );
				if(oldLines != null){
					System.arraycopy(oldLines,0,m_lines,0,org_row_count);
					oldLines = null; 
				}
					
				for( int i = 0; i < r; i++ ) {
					Line l = m_lines[i];
					l.chars = m_context.getCharPtr( m_row + i, m_col );
					l.new_chars = null; 
				}
			}
			if( c != m_colCount ) {
				m_colCount = c;
			}
		}

		// The cursor is clamped into the new extent.
		moveCursor( Math.min( m_curRow, m_rowCount - 1 ), Math.min( m_curCol, m_colCount - 1 ) );
		return ( m_rowCount != old_row_count || m_colCount != old_col_count );
	}
	
	/**
	 * Only a window without context releases its per-row arrays; any window drops its line array.
	 */
	private void freeBuffer() {
		if( m_context == null ) {
			for( int i = 0; i < m_rowCount; i++ ) {
				m_lines[i].chars = null;
			}
		}
		m_lines = null;
	}

	/**
	 * For a subwindow the requested offset is clamped so the window stays inside its context, then
	 * added to the context's origin: a context at row 5 with 10 rows, a 4-row window and a request
	 * of 8 give 5 + min(8, 6) = 11. The rows are reloaded from the context at the new place, and
	 * the result says whether the origin changed.
	 */
	private boolean moveBuffer( int row, int col ) {
		int old_row = m_row;
		int old_col = m_col;

		if( m_context != null) {
			Values values = new Values();
			m_context.getGeometry( values );
			int base_row = values.row;
			int base_col = values.col;
			int num_context_rows = values.num_rows;
			int num_context_cols = values.num_cols;
			row = base_row + Math.min( Math.max( row, 0 ), num_context_rows - m_rowCount );
			col = base_col + Math.min( Math.max( col, 0 ), num_context_cols - m_colCount );
			for( int i = 0; i < m_rowCount; i++ ) {
				Line l = m_lines[i];
				l.chars = m_context.getCharPtr( row + i, col );
			}
		}
		m_row = row;
		m_col = col;

		return ( m_row != old_row || m_col != old_col );
	}

	/**
	 * Writes one cell if it lies in the window, ignoring it otherwise, and marks it touched for
	 * the next dumpTouchedChars.
	 */
	private void setChar( int row, int col, char ch, short style ) {
			
		if( !checkRowCol( row, col ) )
			return;
		int lineptr[] = m_lines[row].chars;
		setCh( lineptr, col, ch );
		setStyle( lineptr, col, style ); 
		touchChars( row, row, col, col );
	}
	
	/**
	 * Replaces bits 8-11 of the cell's style and keeps its character.
	 */
	private void setBackground( int row, int col, int back ) {
		if( !checkRowCol( row, col ) )
			return;
		int lineptr[] = m_lines[row].chars;
		short style = (short) (getStyle( lineptr[col] ) & 0xf0ff);   
		style |= (back << 8) & 0x0f00;                       
		setStyle( lineptr, col, style );
		touchChars( row, row, col, col );
	}

	/**
	 * Clears the low byte of the cell's style and ORs attr in, keeping the high byte.
	 */
	private void setAttribute( int row, int col, int attr ) {
		if( !checkRowCol( row, col ) )
			return;
		
		int lineptr[] = m_lines[row].chars;
		short cstyle = getStyle( lineptr[col] );
		short style = (short) ((cstyle & ((short)0xff00)) | (attr));
		setStyle( lineptr, col, style );
		touchChars( row, row, col, col );
	}

	private void switchAttribute( int row, int col, int attr, int type ) {
		if( !checkRowCol( row, col ) )
			return;
		
		int lineptr[] = m_lines[row].chars;
		short cstyle = getStyle( lineptr[col] );
		
		// Type 1 sets, 2 clears and 3 toggles the attr bits; any other type leaves the style but
		// still marks the cell touched.
		switch( type ) {
			case 1: { 
				int[] chars = m_lines[row].chars;
				setStyle( chars, col, cstyle | attr  );
				break;
			}
			case 2: {	
				setStyle( lineptr, col, cstyle & ~attr  );
				break;
			}
			case 3: {	
				setStyle( lineptr, col, cstyle ^ attr  );
				break;
			}
		}

		touchChars( row, row, col, col );
	}

	/**
	 * Blanks columns left..right of one row array in the current style, without clipping or
	 * touching.
	 */
	private void initChars( int[] lineptr, int left, int right ) {
		for( int i = left; i <= right; i++ ) {
			setStyle( lineptr, i, (int)m_curStyle );
			setCh( lineptr, i, ' ' );
		}
	}

	/**
	 * Blanks a region clipped to the window and marks it touched; a region wholly outside is
	 * ignored.
	 */
	private void initChars( int rowTop, int rowBottom, int leftColumn, int rightColumn ) {
		Values2 values = new Values2( rowTop, rowBottom, leftColumn, rightColumn );
		if( !clip( values ) )
			return;
		int row1 = values.row1;
		int row2 = values.row2;
		int col1 = values.col1;
		int col2 = values.col2;
		for( int i = row1; i <= row2; i++ ) {
			initChars( m_lines[i].chars, col1, col2);
		}
		touchChars (row1, row2, col1, col2);
	}

	private void clearChars(int rowTop, int rowBottom, int leftColumn, int rightColumn ){
		Values2 values = new Values2( rowTop, rowBottom, leftColumn, rightColumn );
		if( !clip( values ) )
			return;
		int row1 = values.row1;
		int row2 = values.row2;
		int col1 = values.col1;
		int col2 = values.col2;
		for( int i = row1; i <= row2; i++ ) {
			touchChars( i, i, col1, col2 );
			initChars( m_lines[i].chars, col1, col2);
		}
	}

	/**
	 * Widens each row's dirty span to include col1..col2: a row touched at 5..7 and then at 2..3
	 * records 2..7, and dumpTouchedChars sends that whole span.
	 */
	private void touchChars( int rowTop, int rowBottom, int leftColumn, int rightColumn ) {
		Values2 values = new Values2( rowTop, rowBottom, leftColumn, rightColumn );
		if( !clip( values ) )
			return;
		int row1 = values.row1;
		int row2 = values.row2;
		int col1 = values.col1;
		int col2 = values.col2;
		for( int i = row1; i <= row2; i++ ) {
			Line l = m_lines[i];
			if( l.touched ) { 
				l.first = Math.min( l.first, col1 );
				l.last = Math.max( l.last, col2 );
			}
			else { 
				l.first = col1;
				l.last = col2;
				l.touched = true; 
			}
		}
	}

	/**
	 * Clamps the corners into the window and reports whether anything is left; in a 24x80 window,
	 * rows -2..3 and columns 70..90 become 0..3 and 70..79.
	 */
	private boolean clip( Values2 values ) {
		
		values.row1 = Math.max( values.row1, 0 );
		values.row2 = Math.min( values.row2, m_rowCount - 1 );
		values.col1 = Math.max( values.col1, 0 );
		values.col2 = Math.min( values.col2, m_colCount - 1 );
		return ( values.row1 <= values.row2 && values.col1 <= values.col2 );
	}

	private boolean checkRowCol( int row, int col ) {
		return (row >= 0 && row < m_rowCount) && (col >= 0 && col < m_colCount);
	}

	/**
	 * Takes a region in absolute coordinates, intersects it with the window and pushes each row's
	 * cells to the base; with m_col 10 and 20 columns, a request for columns 0..15 sends columns
	 * 10..15, 6 cells per row.
	 */
	public void dumpChars(int row_start, int row_end, int col_start, int col_end) {

		row_start = Math.max( row_start, m_row );
		row_end = Math.min( row_end, m_row + m_rowCount - 1 );
		col_start = Math.max( col_start, m_col );
		col_end = Math.min( col_end, m_col + m_colCount - 1 );
		
		if( row_start > row_end || col_start > col_end ) {
			return; 
		}
		else {
			int n = col_end - col_start + 1;
			for( int r = row_start; r <= row_end; r++ ) {
				m_base.setChars( r, col_start, getCharPtr(r, col_start), n);
			}
		}
	}

	/**
	 * Sends each touched row's dirty span to the base in absolute coordinates and clears its flag.
	 */
	public void dumpTouchedChars(){
		
		for(int r = 0; r < m_rowCount; r++){
			Line l = m_lines[r];
			if( !l.touched ) {
				continue;
			}
			else { // There are touched columns in this row.
				l.touched = false;
				// The span's end is clamped to the current width because the window may have
				// shrunk since the span was recorded.
				l.last = Math.min(l.last, m_colCount - 1);
				if( l.last >= l.first ) {
					m_base.setChars( m_row + r, m_col + l.first, getCharPtr(m_row + r, m_col + l.first), l.last - l.first + 1);
				}
			}
		}
	}

	/**
	 * Copies the cells of over_win that overlap this window, characters and styles alike, then
	 * marks the copied area touched in local coordinates. With this window at columns 0..79 and
	 * over_win at 70..89, columns 70..79 are copied.
	 */
	private void overlay( DsCwindow over_win ) {
		
		int rtop;
		int rbot;
		int cleft;
		int cright;
		int row1;
		int row2;
		int col1;
		int col2;

		Values values = new Values();
		over_win.getGeometry( values );
		rtop = values.row;
		cleft = values.col;
		rbot = rtop + values.num_rows - 1;    
		cright = cleft + values.num_cols - 1;    

		row1 = Math.max( m_row, rtop );
		row2 = Math.min( m_row + m_rowCount, rbot + 1 ) - 1;
		col1 = Math.max( m_col, cleft );
		col2 = Math.min( m_col + m_colCount, cright + 1 ) - 1;

		if( row1 > row2 || col1 > col2 ) {
			return; 
		}
		else {
			int n = col2 - col1 + 1;
			for( int r = row1; r <= row2; r++ ) {
				System.arraycopy( over_win.getCharPtr( r, col1 ), 0, m_lines[r - m_row].chars, col1 - m_col, n );
			}
			touchChars( row1 - m_row, row2 - m_row, col1 - m_col, col2 - m_col );
		}
	}

	/**
	 * Cells pack the character in bits 0-15 and the style in bits 16-31; the getters split them
	 * and the setters replace one half. setStyle(chars, i, 0x0123) on a cell holding 0x41 gives
	 * 0x01230041.
	 */
	public static short getStyle( int chars ) {
		return (short)(chars >>> 16);
	}

	public static char getCh( int x ) {
		return (char) (x & 65535);
	}
	
	public static void setStyle( int[] chars, int i, int style ) {
		chars[i] = (chars[i] & 0xffff) | (style << 16);
	}
	
	public static void setCh( int[] chars, int i, int ch ) {
		chars[i] = (chars[i] & ~0xffff) | ch;
	}

	/****************************************
	 * Report that a mouse button has been pressed.
	 */
	public void mousePressed( int y, int x, int code, int button, boolean doubleClick )
	{
		// Converts absolute coordinates into window-relative ones; both are sent 1-based with the
		// column first, so with m_row 2 a press at y 5 reports row 4 and absolute row 6.
		int row = y - m_row;
		int col = x - m_col;
		DsMessage msg = new DsMessage();
		if( doubleClick ) {
			msg.setButtonDPressEvent( col + 1, row + 1, x + 1, y + 1, button, code );
		}
		else {
			msg.setButtonPressEvent( col + 1, row + 1, x + 1, y + 1, button, code );
		}
		sendEvent( msg, true );
	}

	/****************************************
	 * Report that a mouse button has been released.
	 */
	public void mouseReleased( int y, int x, int code, int button )
	{
		// Same conversion and 1-based reporting as mousePressed.
		int row = y - m_row;
		int col = x - m_col;
		DsMessage msg = new DsMessage();
		msg.setButtonReleaseEvent( col + 1, row + 1, x + 1, y + 1, button, code );
		sendEvent( msg, true );
	}

	/****************************************
	 * Report that the mouse has moved.
	 */
	public void mouseMoved( int y, int x, int code, int button )
	{
		// Same conversion and 1-based reporting as mousePressed.
		int row = y - m_row;
		int col = x - m_col;
		DsMessage msg = new DsMessage();
		msg.setMotionNotifyEvent( col + 1, row + 1, x + 1, y + 1, button, code );
		sendEvent( msg, true );
	}

	/****************************************
	 * Print the characters of all lines to standard output.
	 */
	public void printAllLines()
	{
		// Only the character half of each cell is printed, one output line per row.
		System.out.println( "Printing Lines of Cwin " + this + " context = " + ( m_context != null ? m_context.toString() : "null" ) + "...." );
		if( m_lines != null )
		{
			for( int i = 0; i < m_lines.length; i++ )
			{
				printLine( m_lines[i] );
			}
		}
	}

	public static void printLine( Line line )
	{
		char[] str = new char[line.chars.length];
		for( int j = 0; j < line.chars.length; j++ )
		{
			str[j] = getCh( line.chars[j] );
		}
		System.out.println( new String( str ) );
	}
}

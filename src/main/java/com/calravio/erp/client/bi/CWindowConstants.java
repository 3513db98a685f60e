/*
 * Shared constants for the character-cell window: attribute bits, the control-character range,
 * sizing and subfunction ids, line-draw glyph codes 0x80 to 0x8a, per-cell flags and the glyphs'
 * continuity tables. Interface fields are implicitly public, static and final, and that includes
 * TSS_MB1_SIZE.
 */
package com.calravio.erp.client.bi;

public interface CWindowConstants {
		public static final char SPACECHAR	= 0x20;
		
		// defines for bit attributes
		public static final int TS_NORMAL       = 0;
		/**
		 * These four bits fit in the low nibble of a cell style, which BiCwindow reads as style &
		 * 0x0F.
		 */
		public static final int TS_DIM		     = 0x1;
		public static final int TS_BLINK			= 0x2;
		public static final int TS_REVERSE		 = 0x4;
		public static final int TS_UNDERLINE	  = 0x8;
		
		// Range of character values treated as control characters.
		public static final int TS_FIRST_CF 	= 0xF8E0;
		public static final int TS_LAST_CF		= 0xF8EF;
		
		// Bit attribute function types.
		public static final int TS_CFS_ON		 = 1;
		public static final int TS_CFS_OFF 	= 2;
		public static final int TS_SWITCH_ATTR 	= 3;
		
		// Cursor subfunction ID's.
		public static final int TS_CS_REVERSE = 0;
		public static final int TS_CS_UNDERLINE = 1;
		
		public static final int TS_MIN_WIDTH	= 8;
		public static final int TS_MIN_HEIGHT	= 16;
		public static final int TS_MAX_WIDTH	= 32;
		public static final int TS_MAX_HEIGHT	= 64;
		
		// Attribute subfunction id's.
		public static final int TS_WIDTH			= 128;
		public static final int TS_HEIGHT		= 256;
		
		static final public int TS_AUTO_RESIZE	 = 1;
		
		final public int TSS_MB1_SIZE			= 4;
		
		
		/**
		 * Line-draw glyph codes; BiCwindow draws each one as a polyline through the cell's edges
		 * and centre.
		 */
		public static final int LD_CTL			= 0x80;
		public static final int LD_CTR			= 0x81;
		public static final int LD_CBL			= 0x82;
		public static final int LD_CBR			= 0x83;
		public static final int LD_TT				= 0x84;
		public static final int LD_TR				= 0x85;
		public static final int LD_TL				= 0x86;
		public static final int LD_TB				= 0x87;
		public static final int LD_LH				= 0x88;
		public static final int LD_LV				= 0x89;
		public static final int LD_LHV			= 0x8a;
		
		public static final int LINEDRAW_FIRST 	= 0x80;
		public static final int LINEDRAW_LAST    = 0x8a;
		
		// Return this for char value if error occurs.
		public static final int ERROR_CHAR	=  0xffff;
		
		// Flags for a character attributes.
		public static final int CWIN_LEADBYTE	= 0x1000;
		public static final int CWIN_TRAILBYTE	= 0x2000;
		/**
		 * These flags sit above bits 0-11, which hold the attributes, foreground and background.
		 */
		public static final int CWIN_LINEDRAW	= 0x4000;
		public static final int CWIN_MULTIBYTE  = (CWIN_LEADBYTE | CWIN_TRAILBYTE);
		
		// left/right continuity flags for linedraw characters, indexed by char - LINEDRAW_FIRST
		public static boolean[] lc_tbl = {
			false, true, false, true, true, true, false, true, true, false, true
		};
		/**
		 * Each table has eleven entries, one per code from 0x80 to 0x8a: lc_tbl marks glyphs that
		 * reach the left edge and rc_tbl those that reach the right edge. For example, LD_LH at
		 * 0x88 is index 8 and true in both tables, while LD_LV at 0x89 is index 9 and false in
		 * both.
		 */
		public static boolean[] rc_tbl = {
			true, false, true, false, true, false, true, true, true, false, true
		};

}

package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;

/**
 * Enumerated-like int constants for 'alignmentType' attribute syntax.
 * Values range only within non-0 numbers.
 */
class AlignmentType
{
	/** Alignment enumeration starting point. */
	private static final int FIRST = 1;
	/** Default alignment. */
	static final int DEFAULT = 1;
	/** Align to other controls being mapped. */
	static final int DEPENDENT = 2;
	/** Mark this control for independent alignment. */
	static final int INDEPENDENT = 3;
	/** Alignment enumeration ending point. */
	private static final int LAST = 3;
	
	// instance data
	private int m_value = 0;

	/** Set numeric value. */
	final void setAlignment( int a_alignment )
	{
		// Is the alignment out of range?
		if( a_alignment < FIRST || a_alignment > LAST )
		{
			// Out-of-range values still fall through and are stored when contracts do not abort;
			// valid range is 1 to 3.
			Contract.unreachable( "Invalid value in ALIGNMENTTYPE: "+a_alignment );
		}
		m_value = a_alignment;
	}

	/** Get numeric value. */
	final int getAlignment()
	{
		// Returns 0 until setAlignment is called, which is outside the valid range.
		return m_value;
	}
}

/*
 * Reads the length, height, row and column children shared by positioned view parts and converts
 * them for the server: a missing height becomes 1, and one-based rows and columns become
 * zero-based. View uses these values to size the root group, and ParsedEdit and ParsedLabel use
 * them to size and place controls.
 */
package com.calravio.webtop.server.fom.parser.view;

import com.calravio.webtop.server.fom.parser.FOMParseException;

import org.jdom.Element;

public abstract class PositionedViewPart extends ViewPart {

	private static final String TAG_LENGTH = "length";

	private static final String TAG_HEIGHT = "height";

	private static final String TAG_ROW = "row";

	private static final String TAG_COLUMN = "column";

	private final int m_length;

	private final int m_height;

	private final int m_row;

	private final int m_column;

	PositionedViewPart(Element a_viewPartElement) throws FOMParseException {
		super(a_viewPartElement);
		// A missing length stays -1, which ParsedEdit then passes on as both width and maximum
		// length.
		m_length = extractLength(a_viewPartElement);
		int height = extractHeight(a_viewPartElement);
		// extractInt gives -1 for a missing element, so an absent height means one line; a written
		// -1 is treated the same way.
		m_height = height == -1 ? 1 : height;
		int row = extractRow(a_viewPartElement);
		// Only positive values are shifted: row 3 becomes 2, while 0 and the -1 of a missing row
		// are kept unchanged.
		m_row = (row > 0 ) ? row - 1 : row; // Server side rows start at zero.
		int column = extractColumn(a_viewPartElement);
		// The same rule applies to columns: column 5 becomes 4, while 0 and -1 stay.
		m_column = (column > 0) ? column - 1 : column; // Server side columns start at zero.
	}

	final int extractLength(Element a_element) throws FOMParseException {
		return extractInt(a_element.getChild(TAG_LENGTH), TAG_LENGTH);
	}

	final int extractHeight(Element a_element) throws FOMParseException {
		return extractInt(a_element.getChild(TAG_HEIGHT), TAG_HEIGHT);
	}

	final int extractRow(Element a_element) throws FOMParseException {
		return extractInt(a_element.getChild(TAG_ROW), TAG_ROW);
	}

	final int extractColumn(Element a_element) throws FOMParseException {
		return extractInt(a_element.getChild(TAG_COLUMN), TAG_COLUMN);
	}

	public final int getLength() {
		return m_length;
	}

	public final int getHeight() {
		return m_height;
	}

	public final int getRow() {
		return m_row;
	}

	public final int getColumn() {
		return m_column;
	}
}

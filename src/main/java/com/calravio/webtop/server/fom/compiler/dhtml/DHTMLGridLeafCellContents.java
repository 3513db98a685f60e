package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.MultiGroup;
import com.calravio.webtop.server.fom.compiler.tables.ApproximateWidth;
import com.calravio.webtop.server.fom.compiler.tables.IWidth;

/** DHTML grid table leaf cell contents.
 */
public class DHTMLGridLeafCellContents extends DHTMLLeafCellContents {

	/** The multi group.
	 */
	private final MultiGroup m_multiGroup;

	/** Create a grid leaf cell contents to build a DHTML grid
	 *  sub-form based on the given multigroup.
	 * @param a_multiGroup the multi-group to base the DHTML grid on.
	 */
	public DHTMLGridLeafCellContents(final /* @ non_null @	*/ MultiGroup a_multiGroup) {
		// Remember the multi-group...
		m_multiGroup = a_multiGroup;
	}

	/*
	 * @see DHTMLLeafCellContents#build()
	 */
	// @override DHTMLLeafCellContents
	protected final void build() {
		getCompiler().handleMultiGroup(m_multiGroup);
	}

	/** The contents of a grid have an approximate width of 100.
	 * @return the approximate contents width.
	 */
	/* @ non_null @ */
	public IWidth getContentsWidth() {
		// The width is a fixed approximation regardless of the multi-group's contents.
		return new ApproximateWidth(100);
	}

	/*
	 * @see DHTMLLeafCellContents#getContentsHeight()
	 */
	// @override DHTMLLeafCellContents
	public IWidth getContentsHeight() {
		// Uses the multi-group's height when it has one, otherwise 1.
		return new ApproximateWidth(m_multiGroup.getSize().hasHeight() ? m_multiGroup
			.getSize()
			.getHeight() : 1);
	}

}

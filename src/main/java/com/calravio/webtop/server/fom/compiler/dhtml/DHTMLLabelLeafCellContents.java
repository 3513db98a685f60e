/*
 * Leaf table cell that shows a control's label. Its width is sized by the label's character count,
 * and its height by the control's height or 1. When built, it hands a DHTMLLabel made from the
 * control to the builder. Its XML form adds label, width and height attributes to the base
 * element.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.compiler.tables.ApproximateWidth;
import com.calravio.webtop.server.fom.compiler.tables.IWidth;

import org.jdom.Element;

public class DHTMLLabelLeafCellContents extends DHTMLLeafCellContents {

	public DHTMLLabelLeafCellContents(final Control a_control) {
		super(a_control);
	}

	public IWidth getContentsWidth() {
		// Approximated by the number of characters in the label
		return new ApproximateWidth(getControl().getLabel().length());
	}

	/**
	 * A control whose size has no height counts as one unit high.
	 */
	public IWidth getContentsHeight() {
		return new ApproximateWidth(getControl().getSize().hasHeight() ? getControl().getSize().getHeight() : 1);
	}

	public String getLabel() {
		return getControl().getLabel();
	}

	/**
	 * Runs only inside buildTo, because the builder is set only for the length of that call.
	 */
	final void build() {
		final DHTMLLabel label = new DHTMLLabel(getControl());
		getBuilder().buildLabel(label);
	}

	/**
	 * Width and height are written as the values of the same approximate measures that layout
	 * uses.
	 */
	public Element toXML() {
		final Element parentElement = super.toXML();
		parentElement.setAttribute("label", getLabel());
		parentElement.setAttribute("width", String.valueOf(getContentsWidth().getValue()));
		parentElement.setAttribute("height", String.valueOf(getContentsHeight().getValue()));
		return parentElement;
	}

}

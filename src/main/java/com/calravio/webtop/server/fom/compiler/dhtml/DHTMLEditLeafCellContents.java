/*
 * Table cell contents for one Edit. build runs a DHTMLEditCompiler, held per cell, against the
 * cell's builder. The width and height methods estimate the cell's size in characters and rows,
 * and toXML adds those estimates and identifying attributes to the parent element.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.compiler.tables.ApproximateWidth;
import com.calravio.webtop.server.fom.compiler.tables.IWidth;

import org.jdom.Element;

public class DHTMLEditLeafCellContents extends DHTMLLeafCellContents {

	private final boolean m_showLabelIfPresent;
	private final DHTMLEditCompiler m_editCompiler = new DHTMLEditCompiler();

	public DHTMLEditLeafCellContents(Edit a_edit, boolean a_showLabelIfPresent) {
		super(a_edit);
		m_showLabelIfPresent = a_showLabelIfPresent;
	}

	/**
	 * The control is assumed to be an Edit, as the constructor receives one.
	 */
	void build() {
		m_editCompiler.compile((Edit) getControl(), m_showLabelIfPresent, getBuilder());
	}

	/**
	 * Label length plus one, counted only when labels are shown and one exists, plus the size
	 * width or else the max length. Example: label "Name" and size width 10 give 4+1+10=15.
	 */
	public IWidth getContentsWidth() {
		String label = getControl().getLabel();
		Edit edit = (Edit) getControl();
		return new ApproximateWidth(
			( m_showLabelIfPresent && label != null ? label.length() + 1 : 0 ) +
			( edit.hasSize() ? edit.getSize().getWidth() : edit.getMaxLength() ));
	}

	public IWidth getContentsHeight() {
		Edit edit = (Edit) getControl();
		return new ApproximateWidth(edit.getSize().hasHeight() ? edit.getSize().getHeight() : 1);
	}

	public String getDataSourceName() {
		return ((Edit) getControl()).getDataSource().getId();
	}
	
	/** 
	 * @see com.calravio.webtop.server.fom.compiler.dhtml.DHTMLLeafCellContents#toXML()
	 */
	public Element toXML() {
		// Extends the element built by the superclass with id, size estimates, hidden flag and
		// debug id.
		Element parentElement = super.toXML();
		parentElement.setAttribute("id",getDataSourceName());
		parentElement.setAttribute("width",String.valueOf((this.getContentsWidth().getValue())));
		parentElement.setAttribute("height",String.valueOf((this.getContentsHeight().getValue())));
		Edit edit = (Edit) getControl();
		parentElement.setAttribute("hidden",String.valueOf(edit.isHidden()));
		parentElement.setAttribute("debugid",String.valueOf(edit.getDebugId()));
		return parentElement;
	}
	
}

/*
 * Cell contents for a single Edit control inside a table layout. build delegates to a private
 * EditCompiler with the label flag and the builder from the base class, while the width and height
 * estimates come straight from the Edit. toXML extends the base element with the data source id,
 * those estimates, the hidden flag and the debug id.
 */
package com.calravio.webtop.server.fom.compiler;

import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.compiler.tables.ApproximateWidth;
import com.calravio.webtop.server.fom.compiler.tables.IWidth;

import org.jdom.Element;

public class EditLeafCellContents extends LeafCellContents {
	private final boolean m_showLabelIfPresent;
	private final EditCompiler m_editCompiler = new EditCompiler();

	public EditLeafCellContents(Edit a_edit, boolean a_showLabelIfPresent) {
		super(a_edit);
		m_showLabelIfPresent = a_showLabelIfPresent;
	}

	@Override
	void build() {
		m_editCompiler.compile((Edit) getControl(), m_showLabelIfPresent, getBuilder());
	}

	@Override
	public IWidth getContentsWidth() {
		String label = getControl().getLabel();
		Edit edit = (Edit) getControl();
		// Example: a shown label "Name" (4 chars) plus one separator and max length 10 with no
		// size gives 4 + 1 + 10 = 15; with a size, its width replaces the max length.
		return new ApproximateWidth((m_showLabelIfPresent && label != null ? label.length() + 1 : 0) + (edit.hasSize() ? edit.getSize().getWidth() : edit.getMaxLength()));
	}

	@Override
	public IWidth getContentsHeight() {
		Edit edit = (Edit) getControl();
		// Height is the size's height when it has one, otherwise one line.
		return new ApproximateWidth(edit.getSize().hasHeight() ? edit.getSize().getHeight() : 1);
	}

	public String getDataSourceName() {
		return ((Edit) getControl()).getDataSource().getId();
	}

	@Override
	public Element toXML() {
		// Width and height are recomputed here on each call rather than cached.
		Element parentElement = super.toXML();
		parentElement.setAttribute("id", getDataSourceName());
		parentElement.setAttribute("width", String.valueOf(getContentsWidth().getValue()));
		parentElement.setAttribute("height", String.valueOf(getContentsHeight().getValue()));
		Edit edit = (Edit) getControl();
		parentElement.setAttribute("hidden", String.valueOf(edit.isHidden()));
		parentElement.setAttribute("debugid", String.valueOf(edit.getDebugId()));
		return parentElement;
	}
}

/*
 * Base class for the cell contents of a layout table, tied to an optional form Control. buildTo
 * lends a form builder and compiler to the subclass's build method and takes them back afterwards.
 * toXML gives each cell an element named after its own lowercased short class name.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.compiler.tables.ILeafCellContents;

import org.jdom.Element;

public abstract class DHTMLLeafCellContents implements ILeafCellContents {
	private IDHTMLFormBuilder m_builder;
	private DHTMLFormCompiler m_compiler;
	private Control m_control;

	public DHTMLLeafCellContents() {
		super();
	}

	public DHTMLLeafCellContents(final Control a_control) {
		m_control = a_control;
	}

	/**
	 * The builder and compiler are visible to build only during this call and are cleared
	 * afterwards. Calling getBuilder or getCompiler outside buildTo therefore gives null.
	 */
	final void buildTo(final IDHTMLFormBuilder a_builder, final DHTMLFormCompiler a_compiler) {
		m_builder = a_builder;
		m_compiler = a_compiler;
		build();
		m_builder = null;
		m_compiler = null;
	}

	abstract void build();

	final IDHTMLFormBuilder getBuilder() {
		return m_builder;
	}

	final DHTMLFormCompiler getCompiler() {
		return m_compiler;
	}

	Control getControl() {
		return m_control;
	}

	/**
	 * Subclasses extend this element with their own attributes.
	 */
	public Element toXML() {
		final Element cellElement = new Element(getShortClassName());
		return cellElement;
	}

	/**
	 * For example, DHTMLLabelLeafCellContents becomes "dhtmllabelleafcellcontents", and an
	 * anonymous class named DHTMLLeafLayouter$1 becomes "dhtmlleaflayouter".
	 */
	public final String getShortClassName() {
		String className = getClass().getName();
		className = className.substring(className.lastIndexOf('.') + 1).toLowerCase();
		// Nested and anonymous classes carry a '$' suffix, which is cut off here.
		final int dollarIndex = className.indexOf('$');
		if (dollarIndex == -1) {
			return className;
		} else {
			return className.substring(0, dollarIndex);
		}
	}
}

/*
 * List box data widget that holds a set-once collection of Values and a multi-select flag. It
 * dispatches to visitListBox and reports a show type or an edit type depending on the read-only
 * flag.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.Value;
import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class DHTMLListBox extends DHTMLSimpleDataWidget {
	private Collection m_values;
	private boolean m_multiSelect = false;

	public void acceptEditCompiler(final IDHTMLDataWidgetVisitor a_visitor) {
		a_visitor.visitListBox(this);
	}

	/**
	 * Allowed once. The elements are copied into a new list, and each one is cast to Value, so an
	 * element of any other type throws ClassCastException.
	 */
	public void setValues(final Collection a_valueList) {
		Contract.
			require(!Contract.isOff() && m_values != null ? "setValues() may be called only once" : null);
		this.m_values = new ArrayList(a_valueList.size());
		for (Iterator iter = a_valueList.iterator(); iter.hasNext();) {
			final Value value = (Value) iter.next();
			m_values.add(value);
		}
	}

	public Collection getValues() {
		return m_values;
	}

	public boolean isMultiSelect() {
		return m_multiSelect;
	}

	public void setMultiSelect(final boolean a_select) {
		this.m_multiSelect = a_select;
	}

	/**
	 * Read-only boxes get the show type; all others get the edit type.
	 */
	String getType() {
		if (getReadOnly()) {
			return "XListBox.SHOW";
		} else {
			return "XListBox.EDIT";
		}
	}
}

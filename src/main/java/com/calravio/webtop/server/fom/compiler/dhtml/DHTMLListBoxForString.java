/*
 * List box over plain strings that dispatches to visitListBoxForString and picks the show type
 * when read-only and the edit type otherwise.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

public class DHTMLListBoxForString extends DHTMLSimpleDataWidget {
	public void acceptEditCompiler(final IDHTMLDataWidgetVisitor a_visitor) {
		a_visitor.visitListBoxForString(this);
	}

	String getType() {
		if (getReadOnly()) {
			return "XListBox.SHOW";
		} else {
			return "XListBox.EDIT";
		}
	}
}

/*
 * Wraps one Form, passed in at construction, and returns it from getForm.
 */
package com.calravio.webtop.server.fom;

public class FormSource implements IFormSource {
	public FormSource(Form form) {
		m_form = form;
	}
	public Form getForm() {
		return m_form;
	}
	private final Form m_form;
}

/*
 * Holds a pane element that is not positioned, so View leaves it out of the root group size;
 * getPart4fom returns null, so no control is added for it.
 */
package com.calravio.webtop.server.fom.parser.view;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.server.fom.parser.model.Model;

import org.jdom.Element;

public class PaneViewPart extends ViewPart {

	/**
	 * Length and height change only through the setters; the constructor reads neither from the
	 * element, so both start at zero.
	 */
	private int m_length;

	private int m_height;

	PaneViewPart(Element a_element) throws FOMParseException {
		super(a_element);
	}

	ControlOrGroup getPart4fom(Model a_model) {
		return null;
	}

	final int getLength() {
		return m_length;
	}

	final void setLength(int a_length) {
		m_length = a_length;
	}

	final int getHeight() {
		return m_height;
	}

	final void setHeight(int a_height) {
		m_height = a_height;
	}
}

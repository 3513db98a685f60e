/*
 * Maps a label element to a ParsedLabel, which carries the text of its text child along with the
 * shared and positioned settings.
 */
package com.calravio.webtop.server.fom.parser.view;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.server.fom.parser.model.Model;
import com.calravio.webtop.server.fom.parser.parsedfom.ParsedLabel;

import org.jdom.Element;

public class LabelViewPart extends PositionedViewPart {

	private String m_text;

	LabelViewPart(Element a_element) throws FOMParseException {
		super(a_element);
		// getChildText gives null when the element has no text child, so the label text is then
		// null.
		m_text = a_element.getChildText("text");
	}

	ControlOrGroup getPart4fom(Model a_model) throws FOMParseException {
		return new ParsedLabel(this, a_model);
	}

	public String getText() {
	 return m_text;
	}
}

/*
 * Maps a text-area element to an editable TEXTAREA edit built by ParsedEdit.
 */
package com.calravio.webtop.server.fom.parser.view;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.server.fom.parser.model.Model;
import com.calravio.webtop.server.fom.parser.parsedfom.ParsedEdit;

import org.jdom.Element;

public class TextAreaViewPart extends PositionedViewPart {

	TextAreaViewPart(Element a_element) throws FOMParseException {
		super(a_element);
	}

	/**
	 * Read-only is set to false explicitly rather than left to Edit's default; an unknown binding
	 * makes ParsedEdit throw NO_BINDING first.
	 */
	ControlOrGroup getPart4fom(Model a_model) throws FOMParseException {
		Edit edit = new ParsedEdit(this, a_model);
		edit.setControlType(ControlType.TEXTAREA);
		edit.setReadOnly(false);
		return edit;
	}
}

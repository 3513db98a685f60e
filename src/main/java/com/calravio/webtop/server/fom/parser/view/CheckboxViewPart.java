/*
 * Maps a checkbox element to an Edit built by ParsedEdit, with its control type set to CHECKBOX.
 */
package com.calravio.webtop.server.fom.parser.view;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.server.fom.parser.model.Model;
import com.calravio.webtop.server.fom.parser.parsedfom.ParsedEdit;

import org.jdom.Element;

public class CheckboxViewPart extends PositionedViewPart {

	CheckboxViewPart(Element a_viewPartElement) throws FOMParseException {
		super(a_viewPartElement);
	}

	/**
	 * An unknown binding makes ParsedEdit throw NO_BINDING, so the control type is set only on a
	 * fully built edit.
	 */
	ControlOrGroup getPart4fom(Model a_model) throws FOMParseException {
		Edit edit = new ParsedEdit(this, a_model);
		edit.setControlType(ControlType.CHECKBOX);
		return edit;
	}
}

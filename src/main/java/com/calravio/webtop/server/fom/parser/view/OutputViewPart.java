/*
 * Maps an output element to a read-only EDITBOX edit built by ParsedEdit, so the bound value is
 * shown but cannot be changed.
 */
package com.calravio.webtop.server.fom.parser.view;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.server.fom.parser.model.Model;
import com.calravio.webtop.server.fom.parser.parsedfom.ParsedEdit;

import org.jdom.Element;

public class OutputViewPart extends PositionedViewPart {

	OutputViewPart(Element a_viewPartElement) throws FOMParseException {
		super(a_viewPartElement);
	}

	/**
	 * An unknown binding makes ParsedEdit throw NO_BINDING before the type and read-only flag are
	 * set.
	 */
	ControlOrGroup getPart4fom(Model a_model) throws FOMParseException {
		Edit edit = new ParsedEdit(this, a_model);
		edit.setControlType(ControlType.EDITBOX);
		edit.setReadOnly(true);
		return edit;
	}
}

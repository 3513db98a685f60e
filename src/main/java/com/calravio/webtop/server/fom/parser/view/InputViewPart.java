/*
 * Maps an input element to an Edit and picks its control type from the bound model item's type. A
 * date type gives DATEBOX, and a UTC type gives TIMEBOX or DATEBOX depending on isTime. Any other
 * type leaves the control type as ParsedEdit and Edit set it.
 */
package com.calravio.webtop.server.fom.parser.view;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.server.fom.parser.model.DateModelItemType;
import com.calravio.webtop.server.fom.parser.model.Model;
import com.calravio.webtop.server.fom.parser.model.ModelItemType;
import com.calravio.webtop.server.fom.parser.model.UTCModelItemType;
import com.calravio.webtop.server.fom.parser.parsedfom.ParsedEdit;

import org.jdom.Element;

public class InputViewPart extends PositionedViewPart {

	InputViewPart(Element a_viewPartElement) throws FOMParseException {
		super(a_viewPartElement);
	}

	ControlOrGroup getPart4fom(Model a_model) throws FOMParseException {
		Edit edit = new ParsedEdit(this, a_model);
		// The lookup cannot be null here because the ParsedEdit constructor above has already
		// thrown NO_BINDING for an unknown binding; putting this line first would turn that error
		// into a NullPointerException.
		ModelItemType modelItemType = a_model.getModelItem(getBinding()).getType();
		if (modelItemType instanceof DateModelItemType)
			edit.setControlType(ControlType.DATEBOX);
		else
			if (modelItemType instanceof UTCModelItemType) {
				if (((UTCModelItemType)modelItemType).isTime())
					edit.setControlType(ControlType.TIMEBOX);
				else
					edit.setControlType(ControlType.DATEBOX);
			}
		return edit;
	}
}

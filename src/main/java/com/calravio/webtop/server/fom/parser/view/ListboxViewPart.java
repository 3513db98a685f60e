/*
 * Maps a listbox element to an Edit whose control type follows the bound model item's type. An
 * enum item gives LISTBOX, a string item gives LISTBOX_STRING, and any other type leaves the
 * control type as ParsedEdit and Edit set it.
 */
package com.calravio.webtop.server.fom.parser.view;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.server.fom.parser.model.EnumModelItemType;
import com.calravio.webtop.server.fom.parser.model.Model;
import com.calravio.webtop.server.fom.parser.model.ModelItemType;
import com.calravio.webtop.server.fom.parser.model.StringModelItemType;
import com.calravio.webtop.server.fom.parser.parsedfom.ParsedEdit;

import org.jdom.Element;

public class ListboxViewPart extends PositionedViewPart {

	ListboxViewPart(Element a_element) throws FOMParseException {
		super(a_element);
	}

	ControlOrGroup getPart4fom(Model a_model) throws FOMParseException {
		Edit edit = new ParsedEdit(this, a_model);
		// The lookup cannot be null here because ParsedEdit has already thrown NO_BINDING for an
		// unknown binding; this line must stay after that constructor call.
		ModelItemType modelItemType = a_model.getModelItem(getBinding()).getType();
		if (modelItemType instanceof EnumModelItemType)
			edit.setControlType(ControlType.LISTBOX);
		else
			if (modelItemType instanceof StringModelItemType)
				edit.setControlType(ControlType.LISTBOX_STRING);

		return edit;
	}
}

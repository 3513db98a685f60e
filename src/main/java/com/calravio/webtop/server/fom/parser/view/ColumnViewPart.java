/*
 * Reads the shared settings of a column element; getPart4fom yields no control, yet View still
 * counts its extent toward the root group size.
 */
package com.calravio.webtop.server.fom.parser.view;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.server.fom.parser.model.Model;

import org.jdom.Element;

public class ColumnViewPart extends PositionedViewPart {

	ColumnViewPart(Element a_element) throws FOMParseException {
		super(a_element);
	}

	ControlOrGroup getPart4fom(Model a_model) {
		return null;
	}
}

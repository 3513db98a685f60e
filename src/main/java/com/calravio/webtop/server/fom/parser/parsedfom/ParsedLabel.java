package com.calravio.webtop.server.fom.parser.parsedfom;

import com.calravio.webtop.server.fom.Label;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.server.fom.parser.model.Model;
import com.calravio.webtop.server.fom.parser.model.ModelItem;
import com.calravio.webtop.server.fom.parser.view.LabelViewPart;
import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.server.util.Size;

public class ParsedLabel extends Label {

	/**
	 * Builds a label from a label part; as for ParsedEdit, the binding must name an existing model
	 * item or parsing fails with NO_BINDING.
	 */
	public ParsedLabel(LabelViewPart a_labelViewPart, Model a_model) throws FOMParseException {
		setGroupId(a_labelViewPart.getGroupId());
		setSize(Size.create(a_labelViewPart.getLength(), a_labelViewPart.getHeight()));
		setPosition(Position.createXY(a_labelViewPart.getColumn(), a_labelViewPart.getRow()));
		setText(a_labelViewPart.getText());

		ModelItem modelItem = a_model.getModelItem(a_labelViewPart.getBinding());
		if (modelItem == null)
			throw new FOMParseException(FOMParseException.Cause.NO_BINDING, "cannot bind to " + a_labelViewPart.getBinding());
		setDataSource(modelItem.getPropertyView4fom());
	}

}

package com.calravio.webtop.server.fom.parser.parsedfom;

import com.calravio.webtop.server.fom.Label;
import com.calravio.webtop.server.fom.parser.model.Model;
import com.calravio.webtop.server.fom.parser.model.ModelItem;
import com.calravio.webtop.server.fom.parser.view.LabelViewPart;
import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.server.util.Size;

public class ParsedLabel extends Label {

	/**
	 * Builds a label from a label part; unlike ParsedEdit there is no NO_BINDING check here.
	 */
	public ParsedLabel(LabelViewPart a_labelViewPart, Model a_model) {
		setGroupId(a_labelViewPart.getGroupId());
		setSize(Size.create(a_labelViewPart.getLength(), a_labelViewPart.getHeight()));
		setPosition(Position.createXY(a_labelViewPart.getColumn(), a_labelViewPart.getRow()));
		setText(a_labelViewPart.getText());

		ModelItem modelItem = a_model.getModelItem(a_labelViewPart.getBinding());
		// A binding the model does not know yields a null item here and fails on this call.
		setDataSource(modelItem.getPropertyView4fom());
	}

}

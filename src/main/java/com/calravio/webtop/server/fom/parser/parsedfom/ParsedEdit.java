/*
 * Turns a positioned view part into an Edit control. It copies the part's group id, hidden flag,
 * size and zero-based position, then looks up the part's binding in the model to take the numeric
 * flag and the data source. The view-part classes call this constructor first, then set the
 * control type and read-only flag on the result.
 */
package com.calravio.webtop.server.fom.parser.parsedfom;

import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.server.fom.parser.model.Model;
import com.calravio.webtop.server.fom.parser.model.ModelItem;
import com.calravio.webtop.server.fom.parser.view.PositionedViewPart;
import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.server.util.Size;

public class ParsedEdit extends Edit {

	public ParsedEdit(PositionedViewPart a_positionedViewPart, Model a_model) throws FOMParseException {
		setGroupId(a_positionedViewPart.getGroupId());
		setHidden(a_positionedViewPart.isHidden());

		setSize(Size.create(a_positionedViewPart.getLength(), a_positionedViewPart.getHeight()));
		// The maximum input length equals the display length, so a part with length 20 accepts 20
		// characters; a missing length gives -1 for both.
		setMaxLength(a_positionedViewPart.getLength());
		setPosition(Position.createXY(a_positionedViewPart.getColumn(), a_positionedViewPart.getRow()));

		// A null lookup ends the whole view build with NO_BINDING, and InputViewPart and
		// ListboxViewPart depend on this check having passed before they repeat the lookup.
		ModelItem modelItem = a_model.getModelItem(a_positionedViewPart.getBinding());
		if (modelItem == null)
			throw new FOMParseException(FOMParseException.Cause.NO_BINDING, "cannot bind to " + a_positionedViewPart.getBinding());
		setNumeric(modelItem.isNumeric());
		setDataSource(modelItem.getPropertyView4fom());
	}

}

/*
 * Builds the form controls for one view element. The constructor turns each child element whose
 * name the factory knows into a view part, in document order. getGroup4fom then converts the parts
 * into controls inside a positioned root group, sized to cover all positioned parts.
 */
package com.calravio.webtop.server.fom.parser.view;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.server.fom.parser.model.Model;
import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.server.util.Size;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class View {

	private List<ViewPart> m_viewParts = new ArrayList<ViewPart>();

	public View(Element a_viewElement, Model a_model) throws FOMParseException {
		// Only direct children accepted by ViewPart's filter become parts; text and elements with
		// unknown names are ignored.
		@SuppressWarnings("unchecked")
		List<Element> viewPartElementList = a_viewElement.getContent(ViewPart.getViewPartFilter());
		for (Element viewPartElement : viewPartElementList) {
			ViewPart viewPart = ViewPartFactory.createViewPart(viewPartElement);
			m_viewParts.add(viewPart);
		}
	}

	public Group getGroup4fom(Model a_model) throws FOMParseException {
		Group rootGroup = new Group();

		rootGroup.setLayoutType(LayoutType.POSITIONED);
		int rootGroupWidth = 0;
		int rootGroupHeight = 0;

		for (ViewPart viewPart : m_viewParts) {

			if (viewPart instanceof PositionedViewPart) {
				PositionedViewPart positionedViewPart = (PositionedViewPart) viewPart;
				// The width is the rightmost end reached: a part at zero-based column 4 with
				// length 10 gives 14.
				rootGroupWidth = Math.max(rootGroupWidth, positionedViewPart.getColumn() + positionedViewPart.getLength());
				// The height uses row plus height minus one: a part on zero-based row 2 with
				// height 1 gives 2.
				rootGroupHeight = Math.max(rootGroupHeight, positionedViewPart.getRow() + positionedViewPart.getHeight() - 1);
			}

			// Null entries are skipped, and parts whose getPart4fom returns null still count
			// toward the size computed above.
			if (viewPart != null) {
				// A FOMParseException from any part, such as NO_BINDING, ends the whole build.
				ControlOrGroup controlOrGroup = viewPart.getPart4fom(a_model);
				if (controlOrGroup != null)
					rootGroup.add(controlOrGroup);
			}
		}

		rootGroup.setSize(Size.create(rootGroupWidth, rootGroupHeight));
		return rootGroup;
	}
}

/*
 * Base class for all view parts. It reads the bind, group and hidden children common to every
 * part, offers extractInt for numeric children, and supplies the filter View uses to choose which
 * child elements become parts. Subclasses add their own fields and implement getPart4fom to
 * produce the form control.
 */
package com.calravio.webtop.server.fom.parser.view;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.server.fom.parser.model.Model;

import org.jdom.Element;
import org.jdom.filter.Filter;

abstract class ViewPart {

	private static final String TAG_HIDDEN = "hidden";

	private static final String TAG_GROUP = "group";

	private static final String TAG_BIND = "bind";

	/**
	 * Matches only elements whose name is among ViewPartFactory's names, so text, comments and
	 * unknown elements are dropped.
	 */
	private static Filter s_viewPartFilter = new Filter() {
		public boolean matches(Object a_object) {
			boolean matches;
			if (a_object instanceof Element) {
				matches = ViewPartFactory.getViewPartNames().contains(((Element) a_object).getName());
			} else
				matches = false;
			return matches;
		}
	};

	private final String m_groupId;

	private final boolean m_hidden;

	private final String m_binding;

	ViewPart(Element a_viewPartElement) throws FOMParseException {
		// getChildText yields null for a missing child, so the binding and group id may be null.
		m_binding = a_viewPartElement.getChildText(TAG_BIND);
		m_groupId = a_viewPartElement.getChildText(TAG_GROUP);
		// parseBoolean treats null and anything other than a case-insensitive "true" as false, so
		// hidden defaults to false.
		m_hidden = Boolean.parseBoolean(a_viewPartElement.getChildText(TAG_HIDDEN));
	}

	static final Filter getViewPartFilter() {
		return s_viewPartFilter;
	}

	abstract ControlOrGroup getPart4fom(Model a_model) throws FOMParseException;

	public final String getGroupId() {
		return m_groupId;
	}

	public final boolean isHidden() {
		return m_hidden;
	}

	/**
	 * Returns -1 for a missing element, so a written -1 cannot be told apart from an absent one.
	 */
	protected int extractInt(Element a_element, String a_tagName) throws FOMParseException {
		int retValue;

		if (a_element == null) {
			retValue = -1;
		} else {
			// The callers in PositionedViewPart pass getChild of the same tag name, so this check
			// passes for them.
			if (!a_tagName.equals(a_element.getName()))
				throw new FOMParseException(FOMParseException.Cause.WRONG_ELEMENT, "is \"" + a_element.getName() + "\" must be \"" + a_tagName + "\"");

			try {
				// The text is parsed as it stands, so surrounding whitespace, as in " 5", raises
				// NON_NUMERIC.
				retValue = Integer.parseInt(a_element.getText());
			} catch (NumberFormatException exc) {
				throw new FOMParseException(FOMParseException.Cause.NON_NUMERIC, "\"" + a_tagName + "\" must be numeric");
			}
		}

		return retValue;
	}

	public final String getBinding() {
		return m_binding;
	}
}

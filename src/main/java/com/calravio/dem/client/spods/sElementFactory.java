/*
 * Creates attributes by name and elements by type. The three-argument createElement makes an
 * element whose attributes fall back to another element, and doCopyStructure rebuilds that
 * element's children the same way, level by level.
 */
package com.calravio.dem.client.spods;

public class sElementFactory {
	public sElementFactory() {
	}

	public boolean isAttribute(String name) {
		return (name.equals("atr")) || (name.equals("alias"));
	}

	public sAttribute createAttribute(String name) {
		if (name.equals("atr")) {
			return (new sAttribute());
		}
		// Any name but "atr", including "alias", gets null here.
		return null;
	}

	protected sElement doCreateElement(sType type) {
		return (new sElement(type));
	}

	public sElement createElement(sType type) {
		sElement elem = doCreateElement(type);
		if (elem != null) {
			// set type
			elem.setType(type);
		}

		return elem;
	}

	protected void doCopyStructure(sElement target, sElement elem, int deepcopy) {
		for ( int t = 0, nMembers = elem.getNMembers(); t < nMembers; t++ ) {
			sElement member = elem.getMember(t);
			sElement newMember = createElement(member.getType(), member, deepcopy);
			if (newMember != null)
				target.insert(newMember);
		}//forloop
	}//end doCopyStructure(sElement, sElement, int)

	public sElement createElement(sType type, sElement other, int deepcopy) {
		sElement newElement = createElement(type);
		if (newElement != null) {
			// attributes fallback:
			newElement.setPostFallback(other);
			// Any deepcopy other than 1 copies no children, so the new element is linked to other
			// only as its attribute fallback.
			if ( deepcopy == 1 )
				doCopyStructure(newElement, other, 1);
		}//end if
		return newElement;
	}
}//end sElementFactory

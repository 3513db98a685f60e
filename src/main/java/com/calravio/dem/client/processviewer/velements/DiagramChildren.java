package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sAttribute;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sElementFunction;
import com.calravio.dem.client.spods.sFinder;
import com.calravio.dem.client.spods.sValue;

/**
 * Implements vCommonKeys
 * DiagramChildren is a ready to use sElementFunction tailored to determine if
 * an Element is a link or decomposition reference and to signal the
 * ProcessViewer of the existing clickable link or
 * decomposition
 *
 */
public class DiagramChildren extends sElementFunction implements vCommonKeys {
	/**
	 * Stores the calling ProcessViewer
	 */
	private com.calravio.dem.client.processviewer.Connector m_connector;

	/**
	 * This prepares the ElementFunction for a DiagEvent to be signalled in the
	 * ProcessViewer.
	 */
	public DiagramChildren(com.calravio.dem.client.processviewer.Connector connect) {
		m_connector = connect;
	}

	/**
	 * Determine if we are a link or decomposition
 	 *
 	 * @return True if the sElement has a link or decomposition reference
	 */
	public boolean test(sElement elem) {
		if (elem == null) {
			return false;
		}
		// Link and decomposition elements always count, whatever their parent.
		if (elem.isOfType(s_GELinkType) || elem.isOfType(s_GEDecompType)){
			return true;
   		} else if (elem.getParent() != null &&
   				elem.getParent().
   					isOfType(s_GEDiagramListType) &&
   						elem.getValue(s_idKey).isEmpty() == false) {
			// Under a diagram list, only members with a non-empty id count; a missing id value
			// would throw here.
			return true;
		}
		return false;
	}

	/**
	 * Signals the ProcessViewer that a new clickable link exists
	 */
	public void process(sElement elem) {
		sElement context = new sElement();
		
		// Members of a list element take their name from their own id, not from a link attribute.
		if (elem.getParent().isOfType(s_GEListType)) {
			context.setValue(s_nameKey, elem.getValue(s_idKey));
			if (elem.getValue(s_extensionKey) != null) {
				context.setValue(s_imageKey,
					new sValue(
						elem.getValue(s_extensionKey).getString() + ".gif"));
				context.setValue(s_typeKey, elem.getValue(s_extensionKey));
				context.setValue(s_diagramseqKey, elem.getValue(s_diagramseqKey));
			}
			
			// This type overrides any image, type and sequence set from the extension above.
			if (elem.isOfType(sElement.name2type("bcd_child_diagram"))) {
				context.setValue(s_imageKey, new sValue("bcd.gif"));
				context.setValue(s_typeKey, new sValue("bcd"));
				context.setValue(s_diagramseqKey, new sValue("bcds"));
			}

		}
		else {
		// Assumes a post fallback with a repository above it; without one this throws.
		sElement repo = elem.getPostFallback().findParent(s_repositoryType);
		sFinder find = null;
		sValue tmpval = null;
		
		// Business function diagram links are not signalled
		if((tmpval = elem.getValue(s_typenameKey))	== null ||
		tmpval.isEqual(new sValue("business_function_diagram"))) {
			return;
		}

		if (elem.getValue(s_linknameKey) == null) {
			return;
		}

		// The link id is read from the parent under the key named by this element's link name.
		sValue linkid =
			elem.getParent().getValue(
				sAttribute.str2key(
					elem.getValue(s_linknameKey).getString()));
		if (linkid == null || linkid.isEmpty()) {
			return;
		}

		find = new sFinder(
				new sElement(),
				sElement.name2type(tmpval.getString()),
				0);

		// The finder takes the first element of the named type found in the repository; its
		// extension and sequence give the link type and image.
		repo.recurse(find);

		context.setValue(s_nameKey, linkid);
		context.setValue(s_typeKey, find.getResult().getValue(s_extensionKey));
		// For example, an extension of "abc" yields the image "abc.gif".
		context.setValue(s_imageKey,new sValue(context.getValue(s_typeKey).getString() + ".gif"));
		context.setValue(s_diagramseqKey, find.getResult().getValue(s_diagramseqKey));
		}

		// Every path that reaches here signals exactly one navigation child.
		m_connector.signalNewNavigationChild(context);
	}
}

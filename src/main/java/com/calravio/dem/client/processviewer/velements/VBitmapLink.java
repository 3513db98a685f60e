package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sAttribute;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sFinder;
import com.calravio.dem.client.spods.sKey;
import com.calravio.dem.client.spods.sValue;

/** This represents a clickable object within a bitmap and is treated as
 *  a vComponent
 */

public class VBitmapLink extends VGraphAttribute {
	//link key name in case of bitmap linker
	private sValue m_linkid;

	public boolean getExisted() {
		return doGetExisted();
	}

	/**
     * Reports if the bitmap link exists within the sElement context
     * What this actually does determines how the link is turned on
     *
     * @Returns true if the object is to be created as a graph object
     *
     */
	private boolean doGetExisted() {
		sKey linkKey = null;
		// With no link name the key stays null and the parent lookup decides the result.
		if(getValue(s_linknameKey) != null) {
			linkKey = sAttribute.str2key(getValue(s_linknameKey).getString());
		}

		// The link shows only when the parent holds a non-empty value under the named key.
		if ((m_tmpval =  getParent().getValue(linkKey)) != null && !m_tmpval.isEmpty()) {
			m_exists = true;
			return true;
		}
		m_exists = false;
		return false;
	}

	public void syncToGraph() {
		if (getExisted()) {
			super.syncToGraph();
		}
	}

	public void onDoubleClick() {
		sElement repo = getPostFallback().findParent(s_repositoryType);
		sFinder find = null;
		sElement context = new sElement();

		// Business function diagrams never open on double click.
		if ((m_tmpval = getValue(s_typenameKey)) != null && !m_tmpval.isEqual(new sValue("business_function_diagram"))) {
			find = new sFinder(
				new sElement(),
				sElement.name2type(m_tmpval.getString()),
				0);

			repo.recurse(find);

			m_linkid = getParent().getValue(sAttribute.str2key(getValue(s_linknameKey).getString()));
			context.setValue(s_nameKey, m_linkid);
			context.setValue(s_typeKey, find.getResult().getValue(s_extensionKey));
			// Only diagrams of the ESD type carry the business model name in the context.
			if (m_linkid != null && getDiagram().isOfType(s_ESDDiagramType)) {
				context.setValue(s_modelnameKey, getParent().getValue(s_businessmodelKey));
			}
			context.setValue(s_diagramseqKey, find.getResult().getValue(s_diagramseqKey));
			// The context is handed to the connector to open the linked diagram.
			getDiagram().getDiagramContainer().getConnector().createDiagram(context);
		}
	}
}

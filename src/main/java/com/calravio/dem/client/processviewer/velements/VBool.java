package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sAttribute;
import com.calravio.dem.client.spods.sKey;

/** This represents a clickable object within a diagram and is treated as
 *  a vComponent
 */

public class VBool extends VGraphAttribute {
	public boolean getExisted() {
		return doGetExisted();
	}

	/**
      * Reports if the boolean link exists within the sElement context
      * What this actually does determines how the link is turned on
      *
      * @Returns true if the object is to be created as a graph object
      *
      */
	private boolean doGetExisted() {
		if((m_tmpval = getValue(s_linknameKey)) != null && !m_tmpval.isEmpty()) {
			sKey linkerKey = sAttribute.str2key(m_tmpval.getString());

			// A timer also shows when its own flag is "1" and its parent is visible.
			if (isOfType(s_timerType) &&
				(m_tmpval = getValue(linkerKey)) != null
				&& m_tmpval.isEqual(s_oneVal)
				&& (m_tmpval = getParent().getValue(s_visibleKey)) != null
				&& m_tmpval.isEqual(s_oneVal)) {
				m_exists = true;
				return true;
			}
			// Otherwise the parent's flag under the named key must equal "1".
			if ((m_tmpval = getParent().getValue(linkerKey)) != null && m_tmpval.isEqual(s_oneVal)) {
				m_exists = true;
				return true;
			}
		}
		// m_exists is left as it was on this path.
		return false;
	}

	public void syncToGraph() {
		if (getExisted()) {
			super.syncToGraph();
		}
	}

	public void onClick() {
		//nothing here
	}
}

package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sAttribute;
import com.calravio.dem.client.spods.sKey;

/** This represents a clickable object within a diagram and is treated as
 *  a vComponent
 */

public class VDecomp extends VGraphAttribute {

	public boolean getExisted() {
		return doGetExisted();
	}

	/**
      * Reports if the decomposition link exists within the sElement context;
      * it is always reported as absent
      *
      * @Returns false, so the object is never created as a graph object
      *
      */
	private boolean doGetExisted() {
      // Whatever the lookup finds, the result is false, so a decomposition is never drawn.
      if((m_tmpval = getValue(s_linknameKey)) != null && !m_tmpval.isEmpty()) {
         sKey linkKey = sAttribute.str2key(m_tmpval.getString());

         if ((m_tmpval = getParent().getValue(linkKey)) != null
			 && !m_tmpval.isEmpty()) {
			 m_exists = false;

			return false;
		}
			m_exists = false;
      }
      return false;
	}

	public void syncToGraph() {
		if (getExisted()) {
			super.syncToGraph();
		}
	}
}

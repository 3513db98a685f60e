/*
 * Shows a runnable attribute only when the parent element holds a non-empty value under the key
 * named by its link-name value. A double click sends that parent value, together with this
 * attribute's type name, as a request through the diagram container's connector.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sAttribute;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sKey;
import com.calravio.dem.client.spods.sValue;

public class VRunnable extends VGraphAttribute
{

/**
 * Set by doGetExisted and read by onDoubleClick, so a double click uses the key from the most
 * recent existence check.
 */
private sKey m_linkKey;

  public boolean getExisted()
  {
    return doGetExisted();
  }

  /**
   * The key is rebuilt on every call and cleared first, so a removed link name cannot leave an old
   * key behind.
   */
  private boolean doGetExisted()
  {
  	m_linkKey = null;
  	if (this.getValue(s_linknameKey)!= null)
  	{
  		m_linkKey = sAttribute.str2key(this.getValue(s_linknameKey).getString());
  	}
  	
    if ( (m_tmpval=getParent().getValue(m_linkKey)) != null)
    {
      if (!m_tmpval.isEmpty())
      {
        m_exists = true;
        return m_exists;
      }
    }
    m_exists = false;
    return m_exists;
  }

  public void syncToGraph()
  {
    if (getExisted())
    {
      super.syncToGraph();
    }
  }

  public void onDoubleClick()
  {
    sElement context = new sElement();
    context.setValue(s_typeKey, new sValue(getType().getName()));
    context.setValue(s_nameKey, getParent().getValue(m_linkKey));
    getDiagram().getDiagramContainer().getConnector().signalMMRequest(context);
  }
}

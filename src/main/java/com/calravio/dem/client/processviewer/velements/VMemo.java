/*
 * Shows a memo attribute only when the parent element holds a non-empty value under the attribute
 * named by linkname, and on double-click asks the connector for the matching text.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sAttribute;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sKey;
import com.calravio.dem.client.spods.sValue;

public class VMemo extends VGraphAttribute
{
  private sKey m_linkKey;

  public boolean getExisted() 
  {
    return doGetExisted();
  }

  /**
   * Caches the resolved key in m_linkKey; onDoubleClick relies on it, so getExisted must run
   * before a double-click.
   */
  private boolean doGetExisted() 
  {
    if (((m_tmpval = getValue(s_linknameKey)) != null) && (!m_tmpval.isEmpty())) 
    {
      m_linkKey = sAttribute.str2key(m_tmpval.getString());
      if (((m_tmpval = getParent().getValue(m_linkKey)) != null) && (!m_tmpval.isEmpty())) 
      {
        m_exists=true;
        return true;
      }
    }
    m_exists=false;
    return false;
  } 

  public void syncToGraph() 
  {
    if (getExisted())        
      super.syncToGraph();
  }

  /**
   * The context carries the parent's linked value as its name and the key's name as its type. For
   * example, "text.code" or "utility" adds the parent's id, while "model.text.code" also adds its
   * text code and help values. Any other type sends only the name and the type.
   */
  public void onDoubleClick() 
  {
 	m_context = new sElement();
 	m_context.setValue(s_nameKey, getParent().getValue(m_linkKey));

 	// set correspondent type of text entity
    String type = m_linkKey.getName();
    m_context.setValue(s_typeKey, new sValue(type));

    if (type.equals("model.text.code")) 
    {
      m_context.setValue(s_textcodeKey, getParent().getValue(s_textcodeKey));
      m_context.setValue(s_aohelpKey, getParent().getValue(s_aohelpKey));

      sValue id = getParent().getValue(s_idKey);
      m_context.setValue(s_idKey, id);

    }
    else if (type.equals("text.code")) 
    {
      sValue id = getParent().getValue(s_idKey);
      m_context.setValue(s_idKey, id);
    }
    else if (type.equals("utility")) 
    {
      sValue id = getParent().getValue(s_idKey);
      m_context.setValue(s_idKey, id);
    }
    getDiagram().getDiagramContainer().getConnector().signalTextRequest(m_context);
  }
}

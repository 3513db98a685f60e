/*
 * Top-level menu action that starts an "erp" session application through the framework, writing
 * its entries into the caller's parameter table itself.
 */
package com.calravio.webtop.client.toplevelmenu;

import com.calravio.webtop.client.Framework;

import java.util.Hashtable;
import java.util.Vector;

class ERPTopLevelAction extends AbstractTopLevelAction 
{
  private Framework m_framework;
  String m_sessionCode;
  String m_argument;

  public ERPTopLevelAction(String sessionCode, String argument, Framework framework)
  {
    m_sessionCode = sessionCode;
    m_argument = argument;
    m_framework = framework;
  }

  public void doAction(Hashtable params)
  {
    // An empty argument adds no "arguments" entry; a non-empty one is wrapped in a one-element
    // Vector.
    if(m_argument.length() > 0) 
    {
        Vector argument = new Vector();
        argument.addElement(m_argument);
        params.put("arguments", argument);
    }
    params.put("actiontype", "session");
    	
    m_framework.startApplication("erp", m_sessionCode, params);
  }
}

/*
 * Shows a roles attribute only when it has a member whose type matches the type named by its
 * link-name value. syncToGraph draws it only in that case, and double clicks do nothing.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sType;

public class VRoles extends VGraphAttribute
{
  public boolean getExisted()
  {
    return doGetExisted();
  }

  /**
   * The first matching member stops the search. The result is stored in m_exists, but when there
   * is no link-name value the method returns false without changing m_exists.
   */
  private boolean doGetExisted()
  {
    sType fsType;
    sElement fChild;
    if ((m_tmpval = getValue(s_linknameKey)) != null)
    {
      fsType = sElement.name2type(m_tmpval.getString());
      for (int j = 0; j < getNMembers(); j++)
      {
        fChild = null;
        fChild = getMember(j);
        if (fChild.isOfType(fsType))
        {
          m_exists = true;
          return m_exists;
        }
      }
      m_exists = false;
      return m_exists;
    }
    return false;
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
  // Not supported
  }
}

/*
 * Shows a list attribute only when this element has members of the type named by its linkname
 * value, and on double-click passes those members to the list-box dialog.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.ListBoxDialogInfoContainer;
import com.calravio.dem.client.ListBoxItemInfo;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sType;

import java.util.Vector;

public class VList extends VGraphAttribute 
{
  private Vector m_list = new Vector();

  public boolean getExisted() 
  {
    return doGetExisted();
  }

  /**
   * Rebuilds m_list from scratch with every member of that type and sets m_exists to match. When
   * linkname is missing, both m_list and m_exists keep their old state.
   */
  private boolean doGetExisted() 
  {
    sType fsType;
    if ((m_tmpval = getValue(s_linknameKey)) != null) 
    {
      fsType = sElement.name2type(m_tmpval.getString());	   
      boolean set = false;
      m_list.removeAllElements();
      for (int j=0;j<getNMembers();j++) 
      {
        sElement fChild = getMember(j);
        if (fChild.isOfType(fsType)) 
        {
          m_list.addElement(fChild);
          m_exists=true;
          set = true;
        }
      }
	  if (set) return true;
	  else m_exists=false;
    }
    return false;
  } 

  public void syncToGraph() 
  {
    if (getExisted()) 
      super.syncToGraph();
  }

  /**
   * Uses m_list as last built by getExisted, and each member must hold id, description, sequence,
   * auth and authdesc values. After the items are queued in the shared container, an empty context
   * signals the display request.
   */
  public void onDoubleClick() 
  {
 	sElement context;
 	ListBoxItemInfo elem;
 	String id, desc, seq, auth, authdesc;

	for (int i = 0; i < m_list.size(); i++) 
	{
	  sElement el = (sElement)m_list.elementAt(i);
	  id = el.getValue(s_idKey).getString();
	  desc = el.getValue(s_descriptionKey).getString();
	  seq = el.getValue(s_sequenceKey).getString();
	  auth = el.getValue(s_authKey).getString();
	  authdesc = el.getValue(s_authdescKey).getString();
	  elem = new ListBoxItemInfo(id, desc, seq, auth, authdesc); 
  	  ListBoxDialogInfoContainer.add(elem); 
	} 
	context = new sElement();
	getDiagram().getDiagramContainer().getConnector().signalListItemDisplayRequest(context);
  }
}

/*
 * Top-level menu action that copies an optional "floating" parameter onto its tree node, then
 * fires that node's own action.
 */
package com.calravio.webtop.client.toplevelmenu;

import com.calravio.webtop.client.TreeNode;

import java.util.Hashtable;

public class DEMTopLevelAction extends AbstractTopLevelAction
{
  private TreeNode m_treeNode;
  
  public DEMTopLevelAction(TreeNode treeNode)
  {
    m_treeNode = treeNode;
  }

  public void doAction(Hashtable th_params)
  {
  	if (th_params.containsKey("floating"))
  	{
    	m_treeNode.addParam("floating", th_params.get("floating"));
  	}
	m_treeNode.onAction();
  }
}

package com.calravio.admin.client;

import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;

/**
 * A node of the admin menu. It belongs to one backend (admin, eboks, erp, workflow...), whose
 * form the node opens: a leaf's action is its node id, which the backend gets as the form id.
 * Folders (such as the "adminroot" nodes of NodeProvider) have no action.
 */
public class AdminTreeNode extends TreeNode
{
	public AdminTreeNode(Tree a_tree, String a_backendName, String a_nodeId, String a_label, String a_description, boolean a_leaf, String a_icon)
	{
		// A leaf's action is its node id and a folder's is empty; the backend name is what
		// getBackend returns.
		super(a_tree, a_nodeId, a_label, a_description, a_leaf, a_icon, a_leaf ? a_nodeId : "", a_backendName);
	}

	public String getBackendName()
	{
		return getBackend();
	}
}

package com.calravio.eboks.client;

import com.calravio.admin.client.AdminTreeNode;
import com.calravio.webtop.client.INodeProvider;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.xml.XMLElement;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * Returns tree nodes to be displayed in the eboks administration area.
 *
 */

public class AdminNodeProvider implements INodeProvider
{

private Tree m_tree;
private TreeNode[] m_rootNodes = null;

public AdminNodeProvider()
{
}

/*
 * @see com.calravio.webtop.client.INodeProvider#getRootNodes(Tree tree)
 */
public TreeNode[] getRootNodes(Tree tree)
{
	// Remember the tree to call for events
	m_tree = tree;

	// Built once and then cached. Later calls return the same array even if a different tree is
	// passed.
	if(m_rootNodes == null)
	{
		Vector vNodes = new Vector();
		// Each root node is a leaf whose id and name are both this key. Its label and description
		// are both this text.
		vNodes.add(createTreeNode("helpcontent", "Help content"));
		vNodes.add(createTreeNode("fallBackScenarios", "Fallback scenarios"));

		// Vector to TreeNode array
		m_rootNodes = new TreeNode[vNodes.size()];
		vNodes.copyInto(m_rootNodes);
	}

	return m_rootNodes;
}

/*
 * @see com.calravio.webtop.client.INodeProvider#getChildNodes(TreeNode parentNode, Tree tree)
 */
public TreeNode[] getChildNodes(TreeNode parentNode, Tree tree)
{
	// No node has children, since every root node is created as a leaf.
	return null;
}

/**
 * Gets the current tree.
 *
 */
public Tree getTree()
{
	return m_tree;
}

public void setTree(Tree tree)
{
	m_tree = tree;
}

/**
 * Construct the nodes for the tree.
 *
 * @param	anId			- Id for the tree node
 * @param	description		- Description for the tree node
 * @return	TreeNode		- Populated TreeNode
 */
private TreeNode createTreeNode(String anId, String description)
{
	// Uses whichever tree was last stored, so getRootNodes sets m_tree before it builds any nodes.
	return createTreeNode(getTree(), anId, description, description, true, null, anId);
}

/**
 * Construct the nodes for the tree.
 *
 * @param	tree			- Tree that corresponds to this node
 * @param	backendNodeId	- Backend Id for this node
 * @param	label			- Label for the node
 * @param	description		- Text description for the node
 * @param	isLeaf			- True if this is a leaf node
 * @param	icon			- Icon for the node
 * @param	name			- Action for the node (not used)
 * @return	TreeNode		- Populated TreeNode
 */
public TreeNode createTreeNode(Tree tree, String backendNodeId, String label, String description,
		boolean isLeaf, String icon, String name)
{
	TreeNode anode = null;
	// Every node is created with the fixed "eboks" argument. The name parameter is ignored.
	anode = new AdminTreeNode(tree, "eboks", backendNodeId, label, description, isLeaf, icon);

	return anode;
}

/**
 * @see com.calravio.webtop.client.INodeProvider#getMenuDescription()
 */
public String getMenuDescription()
{
	return "Infor Web Help admin pages";
}


/**
 * @see com.calravio.webtop.client.INodeProvider#loadFromXml(TreeNode, Tree, XMLElement, XMLElement)
 */
public TreeNode loadFromXml(TreeNode root, Tree tree, XMLElement xml, XMLElement xmlChildren)
{
	// Nodes are never restored from XML, and writeToXmlFile writes nothing.
	return null;
}

/**
 * @see com.calravio.webtop.client.INodeProvider#writeToXmlFile(TreeNode, Writer)
 */
public void writeToXmlFile(TreeNode aNode, Writer os) throws IOException
{
}

}

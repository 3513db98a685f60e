package com.calravio.admin.client;

import com.calravio.webtop.client.INodeProvider;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.xml.XMLElement;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * This the node provider class implemented by the admin plugin. This class is used
 * to build the navigation tree of the admin menu. The admin plugin is a single backend
 * attached to the root of the navigation tree.
 */
public class AdminNodeProvider implements INodeProvider
{
	// the tree object to which we belong
	private Tree				m_tree;

	/**
	 * The framework calls this to get the root level nodes of our navigation
	 * tree.
	 * In the admin plugin, we do not really store anything in the navigation tree
	 * but rather present various forms in the right-hand work area based on the
	 * user's selection of a navigation node. Each node is created from a form id
	 * and a fixed label.
	 * @param tree the tree object this node provider belongs to
	 * @return the tree nodes
	 */
	public TreeNode[] getRootNodes(Tree tree)
	{
		// The tree is kept so that the overloads of createTreeNode without a tree argument can
		// attach new nodes to it.
		m_tree = tree;
		
		// add nodes to this vector; we'll convert to a TreeNode[] prior to
		// returning
		Vector nodes = new Vector();

		// create the tree nodes using the form titles
		nodes.add(createTreeNode("loginConfig",		"Login configuration"));
		// Each form id must match a branch in Backend.createForm, otherwise selecting the node
		// opens no form because createForm returns null.
		nodes.add(createTreeNode("basicAuthorizer",	"Basic Authorizer"));
		nodes.add(createTreeNode("basicAuthenticator",	"Basic Authenticator"));
		nodes.add(createTreeNode("manageBackends",	"Manage Backends"));
		nodes.add(createTreeNode("userProfiles",	"User Profiles"));
		nodes.add(createTreeNode("languages",		"Languages"));
		nodes.add(createTreeNode("logging",			"Logging"));
		nodes.add(createTreeNode("compression",		"Compression"));
		nodes.add(createTreeNode("diagnostics",		"Diagnostics"));
		nodes.add(createTreeNode("logos",			"Company Logos"));

		// the tree component needs a TreeNode[] so convert the vector
		// to an array and return...
		TreeNode[] arrNodes = new TreeNode[nodes.size()];
		nodes.copyInto(arrNodes);

		return arrNodes;
	}
	/**
	 * We have no child nodes
	 */
	public TreeNode[] getChildNodes(TreeNode parentNode, Tree tree)
	{
		// Returning null makes the admin menu a flat list of the root nodes.
		return null;
	}

	public Tree	getTree()
	{
		return m_tree;
	}

	public void setTree(Tree tree)
	{
		m_tree = tree;
	}

	public TreeNode loadFromXml(TreeNode parent, Tree tree, XMLElement el, XMLElement to)
	{
		return null;
	}

	public void writeToXmlFile(TreeNode parent, Writer writer) throws IOException
	{
	}
	
	// create a tree node using the title of a window as tree node name
	private TreeNode createTreeNode(String formId, String nodeTitle)
	{
		// The title serves as both the application name and the user description, and the form id
		// is passed as the node id.
		return createTreeNode(formId, nodeTitle, nodeTitle, true, null, formId);
	}
	
	// create an admin tree node for the tree we belong to
	public TreeNode createTreeNode(String type, String appName, String userDesc, boolean bSelectable, String icon, String nodeId)
	{
		// The nodeId argument is not passed on, so the node carries only the type. The backend
		// name is always "admin", which NodeProvider uses to find this backend.
		return new AdminTreeNode(getTree(), "admin", type, appName, userDesc, bSelectable, icon);
	}

	// create an admin tree node for the given tree
	public TreeNode createTreeNode(Tree tree, String type, String appName, String userDesc, boolean bSelectable, String icon, String nodeId)
	{
		return new AdminTreeNode(tree, "admin", type, appName, userDesc, bSelectable, icon);
	}

	public String getMenuDescription()
	{
		return "SSA Webtop admin pages";
	}


}

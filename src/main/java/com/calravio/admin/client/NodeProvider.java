/*
 * Builds the top level of the admin navigation tree by asking the admin servlet for all backend
 * names, registering any the framework lacks, and creating one root node for each backend that
 * reports navigation admin nodes. Root nodes are cached after the first call, and later calls only
 * rebind them to the given tree. Child lookups go to the owning backend's admin node provider,
 * found in a map filled while the roots are built, so getRootNodes must run before getChildNodes
 * can resolve a backend. Root node ids start with "adminroot", which is how getChildNodes tells a
 * backend's top node from deeper nodes.
 */
package com.calravio.admin.client;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.INodeProvider;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.xml.XMLElement;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

public class NodeProvider implements INodeProvider
{
	/**
	 * Backend name to AbstractBackend, filled only in getRootNodes and read by getChildNodes.
	 */
	private Hashtable m_Backends = new Hashtable();
	private Tree m_tree;
	/**
	 * Null until the first getRootNodes call builds the roots.
	 */
	private TreeNode[] m_rootNodes = null;

	public NodeProvider()
	{
	}

	/**
	 * @see INodeProvider#getRootNodes(Tree)
	 */
	public TreeNode[] getRootNodes(Tree tree)
	{
		if (m_rootNodes != null)
		{
			//	update the tree in these nodes
			for (int i=0;i<m_rootNodes.length;i++)
				(m_rootNodes[i]).setTree(tree);
			return m_rootNodes;
		}
		setTree(tree);


		Request req = new Request(tree.getFramework(), "WebtopAdminServlet", "webtop");
		req.setArg("webtop.method", "get.all.backends");

		Response res = req.send();
		String sBackendList = res.getArg("backends");

		// Prepending "admin" makes the admin backend the first name handled, e.g. "a,b" becomes
		// the three names "admin", "a", "b".
		sBackendList = "admin," + sBackendList;
		String[] backendNames = sBackendList.split(",");
		Vector rootNodes = new Vector();
		
		//	load the backends into meta data
		for (int i=0;i<backendNames.length;i++)
		{
			String sName = backendNames[i];
			// All backends are registered before setResources runs, so the resource metadata it
			// loads covers every listed backend.
			if (m_tree.getFramework().getBackend(sName) == null)
			{
				m_tree.getFramework().addBackend(sName, true);
				m_tree.getFramework().getBackend(sName);
			}
		}

		//	load meta data on resources
		m_tree.getFramework().setResources();

		// Every backend the framework returns goes into the map, but only those with navigation
		// admin nodes become roots.
		for(int i=0;i<backendNames.length;i++)
		{
			String sName = backendNames[i];
			AbstractBackend b = m_tree.getFramework().getBackend(sName);
			if( b != null)
			{	
				m_Backends.put(sName,b);
				if (b.hasNavigationAdminNodes())
				{
					// The backend id feeds the "adminroot" node id, and the application name is
					// used as both id and display name.
					rootNodes.add(createTreeNode(getTree(), b.getId(),b.getApplicationName(),b.getApplicationName(), false, "client/icons/admin16.gif"));
				}
			}
		}

		m_rootNodes = new TreeNode[rootNodes.size()];
		rootNodes.copyInto(m_rootNodes);
		return m_rootNodes;
	}

	/**
	 * @see INodeProvider#getChildNodes(TreeNode, Tree)
	 */
	public TreeNode[] getChildNodes(TreeNode node, Tree tree)
	{
		TreeNode[] childNodes = null;
		if( node instanceof AdminTreeNode )
		{
			AdminTreeNode atn = (AdminTreeNode)node;
			 AbstractBackend b = (AbstractBackend)m_Backends.get(atn.getBackendName());
			// Ids made by createTreeNode begin with "adminroot", so a backend's root node asks its
			// provider for roots rather than children.
			if( atn.getNodeId().startsWith("adminroot") )
			{
				childNodes = b.getAdminNodeProvider().getRootNodes(tree);
			}
			else
			{
				childNodes = b.getAdminNodeProvider().getChildNodes(node, tree);
			}
			
		}
		return childNodes;
	}

	/**
	 * @see INodeProvider#getTree()
	 */
	public Tree getTree()
	{
		return m_tree;
	}

	/**
	 * @see INodeProvider#setTree(Tree)
	 */
	public void setTree(Tree tree)
	{
		m_tree = tree;
	}

	public TreeNode createTreeNode(Tree tree, String backendId, String id, String name, boolean hasChildren, String icon)
	{
		// For backend id "x" the node id is "adminrootx".
		return new AdminTreeNode(tree, backendId, "adminroot"+backendId, id, name, hasChildren, icon);
	}

	public String getMenuDescription()
	{
		return "Admin pages";
	}

	public TreeNode loadFromXml(TreeNode parent, Tree tree, XMLElement el, XMLElement to)
	{
		return null;
	}

	public void writeToXmlFile(TreeNode adminTreeNode, Writer writer) throws IOException
	{
	}

}

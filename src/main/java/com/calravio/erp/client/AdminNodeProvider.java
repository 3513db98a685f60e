/*
 * Supplies a fixed, flat list of admin entries to a navigation tree. The first call to
 * getRootNodes builds one node per action key, labelled with its display text, and caches the
 * array; later calls return that same array. Nodes are created against whichever tree the provider
 * currently holds, under the "erp" group. No node has children, loading from XML yields nothing,
 * and writing to XML writes nothing.
 */
package com.calravio.erp.client;

import com.calravio.admin.client.AdminTreeNode;
import com.calravio.webtop.client.INodeProvider;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.xml.XMLElement;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

public class AdminNodeProvider implements INodeProvider {	
	public static final String DELETE_CACHE = "deleteCache";
	public static final String ONLINE_CACHE = "onlineCache";
	public static final String OFFLINE_CACHE = "offlineCache";
	public static final String HELP_CONTENT = "helpContent";
	public static final String PRINT = "print";
	public static final String AUTOCOMPLETE = "autocomplete";
	public static final String SMARTLINKS = "smartlinks";
	public static final String COMPANY_SETTINGS = "companySettings";
	public static final String DIAGNOSTICS = "diagnostics";
	public static final String ENVIRONMENTS = "environments";
	public static final String REPORTVIEWER = "reportviewer";
	public static final String HOMEPAGE_EXPORT = "homepageExport";
	public static final String HOMEPAGE_IMPORT = "homepageImport";
	public static final String CLEAN_ACTIVITIES = "cleanActivities";
	public static final String LOGICALID_MAPPING = "logicalIdMapping";
	public static final String SYNCHRONIZER_CONTROLLER = "synchronizerController";
	
	/**
	 * Overwritten on every getRootNodes call and read by the short createTreeNode overloads, so
	 * nodes built before any tree is set or passed get a null tree.
	 */
	private Tree m_tree;   // the tree that this provider is serving (or null)
  private TreeNode[] m_rootNodes = null;
  
  /**
   * Return the root nodes; they are created once and cached.
   */
  public TreeNode[] getRootNodes(Tree tree) {
	  m_tree = tree;
	  // Nodes are built once, bound to the tree from the first call; a later call with another
	  // tree updates m_tree but still returns the nodes bound to the first tree.
	  if (m_rootNodes == null) {
	  	Vector v = new Vector();	  	
	  	v.add(createTreeNode(ENVIRONMENTS, "Infor LN Environments"));
	  	v.add(createTreeNode(DIAGNOSTICS, "Diagnostics"));
	  	v.add(createTreeNode(COMPANY_SETTINGS, "Company Settings"));
	  	v.add(createTreeNode(SMARTLINKS,"Smart Links"));
			v.add(createTreeNode(AUTOCOMPLETE,"Auto Complete"));
	  	v.add(createTreeNode(PRINT,"Print To Display"));
			v.add(createTreeNode(HELP_CONTENT,"BaanIV Help Content Installation"));
			v.add(createTreeNode(OFFLINE_CACHE,"Offline Form Cache Initialization"));
			v.add(createTreeNode(ONLINE_CACHE,"Online Form Cache Initialization"));
			v.add(createTreeNode(DELETE_CACHE,"Delete Forms from Form Cache"));
			v.add(createTreeNode(CLEAN_ACTIVITIES, "Remove Obsolete Forms"));
			v.add(createTreeNode(REPORTVIEWER, "Report Viewer"));
			v.add(createTreeNode(HOMEPAGE_EXPORT, "Homepage Export"));
			v.add(createTreeNode(HOMEPAGE_IMPORT, "Homepage Import"));
			v.add(createTreeNode(LOGICALID_MAPPING, "Logical Id Mapping"));
			v.add(createTreeNode(SYNCHRONIZER_CONTROLLER, "Exchange Synchronizer"));
			// The array keeps the order of the adds above.
			m_rootNodes = new TreeNode[v.size()];
	    v.copyInto(m_rootNodes);
    }
		return m_rootNodes;
	}
	
	/**
	 * This provider has no child nodes; all its nodes are root nodes.
	 */
	public TreeNode[] getChildNodes(TreeNode node,Tree tree) 
	{		
		// Null, not an empty array, means no children; callers must treat it that way.
		return null;		
	}
	
	private TreeNode createTreeNode(String name, String text)
	{
		// The label doubles as the hint, the node is enabled with no icon, and the action key is
		// passed as both name and key.
		return createTreeNode(name, text, text, true, null, name);
	}
	
	public TreeNode createTreeNode(String name, String text,String hint, boolean enabled, String icon, String key)
	{
		// get the tree
		Tree tree = getTree();
		// The key argument is not passed to the node; only name, texts, enabled flag and icon are.
		return new AdminTreeNode(tree, "erp", name, text, hint, enabled, icon);
	}
	
	public TreeNode createTreeNode(Tree tree, String name, String text,String hint, boolean enabled, String icon, String key)
	{
		// Same as above but with an explicit tree instead of the stored one.
		return new AdminTreeNode(tree, "erp", name, text, hint, enabled, icon);
	}
	
	public Tree getTree() { return m_tree; }
	public void setTree(Tree tree) { m_tree = tree; } 
        public String getMenuDescription() {
            return "Infor LN admin pages";
    	}

        public TreeNode loadFromXml(TreeNode node, Tree tree, XMLElement nxAdmin, XMLElement baskets) {
            // No node is restored from XML; null is returned for every input.
            return null;
        }

        public void writeToXmlFile(TreeNode node, Writer w) throws IOException {
        }	
}

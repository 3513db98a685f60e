/*
 * Builds the help tree for the "eboks" backend. Root nodes come from the base provider. Each root
 * is registered with the eboks Backend as content, using its label as the description. Roots named
 * in the user's hidden-backends setting are made invisible and handed to the backend as disabled.
 * Every node is an EboksTreeNode, which opens help on action and offers booklet printing in its
 * context menu. Nodes reach the framework through the provider's m_tree, so loadedFromXml or
 * getRootNodes must run first.
 */
package com.calravio.eboks.client;

import com.calravio.eboks.util.GeneralUtil;
import com.calravio.webtop.client.AbstractNodeProvider;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.BrowserLauncher;
import com.calravio.webtop.util.StringUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class EboksNodeProvider extends AbstractNodeProvider {

	/**
	 * Each call to loadedFromXml or getRootNodes replaces this, which moves every node of this
	 * provider to the new tree's framework.
	 */
	private Tree			     m_tree;

	public void loadedFromXml(Tree tree) {
		m_tree = tree;
		if(tree.getRootNode() != null && tree.getRootNode().getChildren() != null) {
			init(tree.getRootNode().getChildren());
		}
	}

	private void init(TreeNode[] a_rootNodes)
	{
		Backend eboksBackend = (Backend)m_tree.getFramework().getBackend("eboks");
		for (int i = 0; i < a_rootNodes.length; i++) {
			TreeNode node = a_rootNodes[i];
			String description = node.getLabel();
			// The content id is what the backend derives from the tree node id, not the raw node
			// id.
			String nodeId = eboksBackend.getId(node.getNodeId());
			eboksBackend.addContent(nodeId, description);
		}
	}
	
	public TreeNode[] getRootNodes(Tree a_tree) {
		m_tree = a_tree;
		TreeNode[] rootNodes = super.getRootNodes(a_tree);

		init(rootNodes);
		Backend eboksBackend = (Backend)a_tree.getFramework().getBackend("eboks");

		// Hide user defined hidden backends (contentclusters) disabled...
		String hiddenBackends = UserContext.getInstance(a_tree.getFramework().getCommLib()).getWUCValue("eboks", "backends", "hidden", "hiddenBackends");
		if (hiddenBackends != null) {
			// The setting is a comma-separated list of cluster ids. For example, "a,b" hides the
			// roots whose derived id equals "a" or "b". The match is exact, and the break hides at
			// most one root per listed id.
			Vector hiddenBackendVector = StringUtil.split(hiddenBackends, ',');
			Enumeration e = hiddenBackendVector.elements();
			while (e.hasMoreElements()) {
				String hidden = (String) e.nextElement();
				for (int i = 0; i < rootNodes.length; i++) {
					TreeNode node = rootNodes[i];
					String nodeId = eboksBackend.getId(node.getNodeId());
					if (nodeId.equals(hidden)) {
						// I match so hide me....
						node.setVisible(false);
						break;
					}
				}
			}
			// Tell the Backend which backends are hidden so it can be skipped in
			// searches...
			eboksBackend.disableEBoksGroups(hiddenBackendVector.elements(), false); 
		}

		return rootNodes;
	}

	protected String getBackend() {
		return "eboks";
	}

	protected TreeNode convertNodeToTreeNode(NodeInfo a_nodeInfo) {
		// A node is a leaf only when isFolder is exactly "false".
		return createTreeNode(a_nodeInfo.get("id"), a_nodeInfo.get("label"), a_nodeInfo.get("description"), a_nodeInfo.get("isFolder").equals("false"), a_nodeInfo.get("icon"), a_nodeInfo.get("action"), a_nodeInfo.get("actionBackend"), a_nodeInfo.get("type"), a_nodeInfo.get("argument"));
	}

	/**
	 * Tree here is used to identify which instance of EboksTree is used so every instance of EboksTree can have its own NodeProvider 
	 */
	public TreeNode createTreeNode(Tree a_tree, String a_backendNodeId, String a_label, String a_description, boolean a_isLeaf, String a_icon, String a_action, String a_actionbackend, String a_type, String a_argument) {
		if (a_label != null) {
			a_label = a_label.trim();
		}
		// Labels are trimmed, and a null tree falls back to getTree(), which is what the overload
		// without a tree relies on.
		return new EboksTreeNode(a_tree == null ? getTree() : a_tree, a_backendNodeId, a_label, a_description, a_isLeaf, a_icon, a_action, a_actionbackend, a_type, a_argument);
	}

	public TreeNode createTreeNode(String a_backendNodeId, String a_label, String a_description, boolean a_isLeaf, String a_icon, String a_action, String a_actionbackend, String a_type, String a_argument) {
		return createTreeNode((Tree) null, a_backendNodeId, a_label, a_description, a_isLeaf, a_icon, a_action, a_actionbackend, a_type, a_argument);
	}

	public class EboksTreeNode extends TreeNode {
		private boolean	m_noBooklets	= false;

		/**
		 * Allows the use of the same instance of a NodeProvider but still allows for creating different "parent" trees (since we allow multiple eboks objects in one container we need to know which tree to use to find the parent based on the path)
		 */
		public EboksTreeNode(Tree a_tree, String a_id, String a_label, String a_description, boolean a_leaf, String a_icon, String a_action, String a_backendId, String a_type, String a_argument) {
			super(a_tree, a_id, a_label, a_description, a_leaf, a_icon, a_action, a_backendId, a_type, a_argument);
		}

		public void noBooklets() {
			m_noBooklets = true;
		}

		public void onAction() {
			Hashtable nameValues = new Hashtable();
			// The navigation path and "help" action type travel with the request, plus the node
			// argument as the query when present; "eboks" is the fallback backend handed to
			// determineBackend.
			nameValues.put("treepath", getNavigationPath());
			nameValues.put("actiontype", "help");
			if(getArgument() != null) {
				nameValues.put("query", getArgument());
			}
			m_tree.getFramework().startApplication(determineBackend(getBackend(), "eboks"), getAction(), nameValues);
		}

		public void onPrintBooklet() {
			doBooklet(false);
		}

		public void onPrintBookletWhole() {
			doBooklet(true);
		}

		public void doBooklet(final boolean a_whole) {
			Runnable r = new Runnable() {
				public void run() {
					String nodeId = null;
					if (a_whole) {
						nodeId = getNodeId();
						// For the whole booklet, the id becomes "_ROOTNODE" with this node's
						// backend and version, so the booklet starts at the root instead of at
						// this node.
						String backend = GeneralUtil.getIncludedBackend(nodeId);
						String version = GeneralUtil.getIncludedVersion(nodeId);
						nodeId = GeneralUtil.includeBackendAndVersion("_ROOTNODE", backend, version);
					} else {
						nodeId = getNodeId();
					}
					String url = "";

					if (getFramework().getEboksServer().equals("this")) {
						url = m_tree.getFramework().getWebtop().getWebtopBaseUrl();
					} else if (getFramework().getEboksServer().startsWith("http")) {
						url = getFramework().getEboksServer();
					} else {
						url = "http://" + getFramework().getEboksServer();
					}
					url += "servlet/com.calravio.eboks.servlet.HtmlServlet?helpid=booklet:" + nodeId + "&language=" + getFramework().getLanguage() + "&skin=" + getFramework().getSkin() + "&font=" + getFramework().getDefaultFontStyle(false) + "&fixedfont=" + getFramework().getDefaultFixedFontStyle(false);
					try {
						BrowserLauncher.openURL(getFramework(), url);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			};
			// The booklet runs through the question dialog rather than directly.
			ModalDialog.showQuestion(getFramework(), getFramework().getResource("WT_NPPOP_BOOKLET.text"), getFramework().getResource("WT_NPPOP_BOOKLET.title"), r);
		}

		private Framework getFramework() {
			return m_tree.getFramework();
		}

		public void createSpecificPartOfPopupMenuBeforeDefault(JPopupMenu a_menu) {
			super.createSpecificPartOfPopupMenuBeforeDefault(a_menu);
			// Booklet items appear only outside a local app, for nodes not marked by noBooklets,
			// and when no "admin" backend exists. Printing a section is disabled on leaves, while
			// printing the whole booklet is always enabled.
			if (!getFramework().isLocalApp() && !m_noBooklets && getFramework().getBackend("admin") == null) {
				JMenuItem item = new JMenuItem();
				item.setText(getFramework().getResource("WT_NPPOP_PRINTBOOKLET.text"));
				item.setToolTipText(getFramework().getResource("WT_NPPOP_PRINTBOOKLET.description"));
				item.addActionListener(new Command(this, "onPrintBooklet"));
				item.setEnabled(!isLeaf());
				a_menu.add(item);

				item = new JMenuItem();
				item.setText(getFramework().getResource("WT_NPPOP_PRINTBOOKLETWHOLE.text"));
				item.setToolTipText(getFramework().getResource("WT_NPPOP_PRINTBOOKLETWHOLE.description"));
				item.addActionListener(new Command(this, "onPrintBookletWhole"));
				a_menu.add(item);

				a_menu.addSeparator();

			}
		}
	}

	protected boolean nodeToBeSaved(TreeNode node) {
		// No node of this tree is ever saved.
		return false;
	}

}

/*
 * Supplies the erp backend's menu tree to the webtop tree widget. convertNodeToTreeNode turns
 * NodeInfo records into ErpTreeNode objects, and the first top-level node is cached as the backend
 * root, whose children become the visible roots. getRootNodes and getChildNodes set the tree
 * before querying because node creation and the backend validity check both read getTree().
 * ErpTreeNode starts the linked application on click and builds shortcut descriptions, tagging
 * leaves as sessions and other nodes as folders. The static counter s_count is shared by every
 * provider and is reset at each child fetch to number nodes whose id is ghost.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.AbstractNodeProvider;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;

import java.util.Hashtable;
import java.util.Vector;

public class ERPNodeProvider extends AbstractNodeProvider
{
    /**
     * First top-level node, cached by getBackendRootNode; it stays null while the backend returns
     * no nodes, which keeps hasNodes false and getMenuDescription null.
     */
    private TreeNode m_rootNode = null;
    /**
     * Shared by all instances; ErpTreeNode appends and then increments it for each node whose id
     * is exactly ghost, so within one getChildNodes call the ids run ghost0, ghost1, ghost2.
     */
    private static int s_count = 0;
    
    protected String getBackend()
    {
        return "erp";
    }
    
    protected TreeNode convertNodeToTreeNode(NodeInfo nodeinfo)
    {
        // Only the exact string false in isFolder makes a leaf; true, False or any other value
        // yields a folder node.
        return createTreeNode(nodeinfo.get("id"), nodeinfo.get("label"), nodeinfo.get("description"), nodeinfo.get("isFolder").equals("false"), nodeinfo.get("icon"), nodeinfo.get("action"), nodeinfo.get("actionBackend"), nodeinfo.get("type"), nodeinfo.get("argument"));
    }
    
    public TreeNode createTreeNode(Tree tree, String nodeId, String label, String description, boolean isLeaf, String icon, String action, String actionBackend, String type, String argument)
    {
        // The action type comes from isLeaf, session for leaves and folder otherwise; a null tree
        // falls back to the provider's current tree, so setTree must have run first.
        return new ErpTreeNode(tree == null ? getTree() : tree, nodeId, label, description, isLeaf, icon, action, actionBackend, isLeaf ? "session" : "folder", argument);
    }
    
    public TreeNode createTreeNode(String nodeId, String label, String description, boolean isLeaf, String icon, String action, String actionBackend, String type, String argument)
    {
        return createTreeNode(null, nodeId, label, description, isLeaf, icon, action, actionBackend, type, argument);
    }
    
    /**
     * Unlike the overloads above, the tree is passed through as given, with no fallback to
     * getTree().
     */
    protected ErpTreeNode createTreeNode(Tree tree, String nodeId, String label, String description, boolean isLeaf, String icon, 
            String action, String actionBackend, boolean isAutoRun, XMLElement xmlelement)
    {
        return new ErpTreeNode(tree, nodeId, label, description, isLeaf, icon, action, actionBackend, isAutoRun);
    }

    protected boolean nodeToBeSaved(TreeNode node)
    {
        return true;
    }
    
    /**
     * An invalid erp backend yields an empty list rather than querying.
     */
    protected Vector getTreeNodes(String nodeId)
    {
        // getBackendRootNode reaches this same guard through getTreeNodes(null), so an invalid
        // backend also leaves the cached root unset.
        Backend erpBackend = (Backend)(getTree().getFramework().getBackend("erp"));
	if (!erpBackend.isValid())
	    return new Vector();
	else
	    return super.getTreeNodes(nodeId);
    }
    
    public TreeNode[] getChildNodes(TreeNode node, Tree tree)
    {
    	// Restarting the counter here makes ghost ids unique only within one fetch; children of
    	// two different nodes can both contain ghost0.
    	s_count = 0;
        // Must come before getTreeNodes, which reads getTree() for the framework and for the
        // default tree of new nodes.
        setTree(tree);
        Vector treeNodes = getTreeNodes(node.getNodeId());
        TreeNode atreenode[] = new TreeNode[treeNodes.size()];
        treeNodes.copyInto(atreenode);
        return atreenode;
    }
    
    public TreeNode[] getRootNodes(Tree tree)
    {
        setTree(tree);
        // The backend root itself is not shown; its children become the top level, or an empty
        // array is returned when the backend has no root.
        TreeNode backendRootNode = getBackendRootNode();
        if (backendRootNode == null)
            return new TreeNode[0];
        else
            return getChildNodes(backendRootNode, tree);
    }
    
    private TreeNode getBackendRootNode()
    {
        // Lazy load: an empty result leaves the field null, so the query is retried on the next
        // call; once set, no code here resets it.
        if (m_rootNode == null)
        {
            Vector treeNodes = getTreeNodes(null);
            if (treeNodes.size() > 0)
                m_rootNode = (TreeNode)treeNodes.elementAt(0);
        }
        return m_rootNode;
    }
    
    public String getMenuDescription()
    {
        return m_rootNode == null ? null : m_rootNode.getLabel();
    }
    
    public boolean hasNodes()
    {
        return m_rootNode != null;
    }

    protected void loadedFromXml(Tree tree)
    {
        super.loadedFromXml(tree);
        
        // Loads the root right after the tree is restored, so hasNodes, getMenuId and
        // getMenuDescription reflect the backend from then on.
        getBackendRootNode();
    }
    
    public String getMenuId()
    {
        return m_rootNode != null ? m_rootNode.getNodeId() : super.getMenuId();
    }

    protected boolean isTreeDeprecated(Tree tree, XMLElement xmlelement)
    {
        setTree(tree);
        TreeNode backendRootNode = getBackendRootNode();
        
        // A saved tree counts as deprecated unless its startupMenu content equals the current root
        // id; e.g. root M1 with startupMenu M1 keeps it, while M2, a missing element or no root
        // marks it deprecated.
        boolean deprecated = true;
        if (backendRootNode != null && xmlelement != null)
        {
            XMLElement startupMenu = xmlelement.getElement("startupMenu");
            if (startupMenu != null)
            {
                String menuNodeId = startupMenu.getContent();
                if (menuNodeId != null && menuNodeId.equals(backendRootNode.getNodeId()))
                    deprecated = false;
            }
        }
        return deprecated;
    }
    
    /**
     * Non-static, so its methods can call the enclosing provider's determineBackend and read
     * s_count.
     */
    public class ErpTreeNode
    extends TreeNode
    {
        public ErpTreeNode(Tree tree, String nodeId, String label, String description, boolean isLeaf, String icon, String action, String actionBackend, String actionType, String argument)
        {
        	super(tree, "ghost".equals(nodeId) ? nodeId + s_count++ : nodeId, label, description, isLeaf, icon, action, actionBackend, actionType, argument);
        }
    
        public ErpTreeNode(Tree tree, String nodeId, String label, String description, boolean isLeaf, String icon, String action, String actionBackend, boolean isAutoRun)
        {
            super(tree, nodeId, label, description, isLeaf, icon, action, actionBackend, isAutoRun);
        }
    
        public void onAction()
        {
            Hashtable hashtable;
            // Works on a copy, so the arguments, treepath and actiontype entries added below do
            // not end up in the node's own m_params.
            if (m_params != null)
                hashtable = (Hashtable)m_params.clone();
            else
                hashtable = new Hashtable(2);
            String tmpArgument = getArgument();
            if (tmpArgument != null && tmpArgument.length() > 0)
            {
                // The argument is wrapped as a one-element Vector under arguments; a null or empty
                // argument adds no entry.
                Vector argumentParamsList = new Vector(1);
                argumentParamsList.addElement(tmpArgument);
                hashtable.put("arguments", argumentParamsList);
            }
            hashtable.put("treepath", getNavigationPath());
            // The action type is session here whatever the leaf flag is.
            hashtable.put("actiontype", "session");
            getTree().getFramework().startApplication(ERPNodeProvider.this.determineBackend(getBackend(), "erp"), getAction(), hashtable);
        }
    
        public String getShortcutDescription()
        {
            // Without an argument the plain description is built; otherwise the argument goes in
            // as argument1 in an extra parameter table.
            if (StringUtil.isEmpty(getArgument()))
                return ShortcutItem.createShortcutDescription(getLabel(), ERPNodeProvider.this.determineBackend(getBackend(), "erp"), getNavigationPath(), getAction(), isLeaf() ? "session" : "folder");
            Hashtable hashtable = new Hashtable();
            hashtable.put("argument1", getArgument());
            return ShortcutItem.createShortcutDescription(getLabel(), ERPNodeProvider.this.determineBackend(getBackend(), "erp"), getNavigationPath(), getAction(), isLeaf() ? "session" : "folder", hashtable);
        }
    }
}

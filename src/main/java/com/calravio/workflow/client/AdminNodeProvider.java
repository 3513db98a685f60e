package com.calravio.workflow.client;

import com.calravio.admin.client.AdminTreeNode;
import com.calravio.webtop.client.INodeProvider;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.xml.XMLElement;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * Node provider used to create the Workflow administration tree.
 * This node provider creates a tree node that represents 
 * the workflow settings pages.  
 */
public class AdminNodeProvider implements INodeProvider
{
    private Tree m_tree;    //The tree used to show this tree nodes of this provider
    private TreeNode m_rootNodes[] = null;
    
    /**
     * Returns the root nodes of this provider.  This provider only creates one
     * root node (Workflow Configuration).  The nodes are created on the first call.
     */
    public TreeNode[] getRootNodes(Tree a_tree)
    {
        // The tree is stored on every call, even when the cached nodes are returned, so
        // createTreeNode and getTree see the latest tree.
        m_tree = a_tree;
        if(m_rootNodes == null)
        {
            //Create the Wokflow configuration item.
            Vector treeNodes = new Vector();
            TreeNode node = createTreeNode("configuration", "Workflow Configuration");
            treeNodes.add(node);
            //Fill in the array of root nodes.
            m_rootNodes = new TreeNode[treeNodes.size()];
            // The array is built once and the same instance is returned on later calls; the tree
            // passed on the first call is the one bound into the node.
            treeNodes.copyInto(m_rootNodes);
        }
        return m_rootNodes;
    }

    /**
     * This provider does not supply child nodes, so this method returns null.
     */
    public TreeNode[] getChildNodes(TreeNode a_parentNode, Tree a_tree)
    {
        // Null, not an empty array, tells the tree there are no children to load.
        return null;
    }
    
    public Tree getTree()
    {
        return m_tree;
    }
    
    public void setTree(Tree a_tree)
    {
        m_tree = a_tree;
    }
    
    /**
     * Create an administration TreeNode for the workflow backend.
     * @param an_id the ID of the tree node that we are creating.
     * @param a_description the description of the tree node.
     * @return the created tree node
     */
    private TreeNode createTreeNode(String an_id, String a_description)
    {
        // The description is passed twice, once for each text slot the node takes; "workflow"
        // names the backend the node belongs to.
        return new AdminTreeNode(getTree(), "workflow", an_id, a_description, a_description, true, null);
    }

    public String getMenuDescription()
    {
        return "bka";
    }

    public TreeNode loadFromXml(TreeNode parent, Tree tree,
        XMLElement xmlFramework, XMLElement xmlRoot)
    {
        return null;
    }

    public void writeToXmlFile(TreeNode treeNode, Writer write)
        throws IOException
    {
    }
}

package com.calravio.webtop.client;

import com.calravio.webtop.client.xml.XMLElement;

import java.io.IOException;
import java.io.Writer;

/**
 * Interface to be implemented by <code>Object</code>s that want to be NodeProviders.
 * 
 */
public interface INodeProvider
{
    /**
   * Gets the roots of the tree.
   *
   * @param tree to get root nodes for
   * @return list of nodes
   */
    public TreeNode[] getRootNodes(Tree tree);
    /**
   * Gets the children of the given parent.
   *
   * @param parent to get children for
   * @param tree to use
   * @return the child nodes
   */
    public TreeNode[] getChildNodes(TreeNode parent, Tree tree);
    /**
   * Gets the tree.
   *
   * @return the tree
   */
    public Tree getTree();
    /**
   * Sets the tree.
   *
   * @param tree to set
   */
    public void setTree(Tree tree);
    /**
   * Gets the menu description, if a description of the menu exists.
   *
   * @return menu description
   */
    public String getMenuDescription();
    /**
   * Loads the nodes of tree from XML and sets up that tree.
   * @param parent root of nodes
   * @param tree to use
   * @param nodeList to load from
   * @param xml the xml to load from.
   * @return the root node from.
   * @throws AbstractNodeProvider.DeprecatedTreeException for deprecated trees
   */
    public TreeNode loadFromXml(TreeNode parent,
                                Tree tree,
                                XMLElement nodeList,
                                XMLElement xml)
        throws AbstractNodeProvider.DeprecatedTreeException;

    /**
     * Writes the tree to an xml file
     * @param parent current parent
     * @param writer to write to
     * @throws IOException IO Exception
     */
    public void writeToXmlFile(TreeNode parent,
                               Writer writer) throws IOException;
}

package com.calravio.webtop.client;

import com.calravio.webtop.client.xml.XMLElement;

import java.io.IOException;
import java.io.Writer;

/**
 * Interface to be implemented by all classes providing Webtop menu items
 */
public interface INodeProvider
{
    /**
     * @param hostTree Tree which is to display the root nodes provided by this INodeProvider
     * @return array of TreeNode
     */
    public TreeNode[] getRootNodes(Tree hostTree);

    /**
     * Returns the children of node for display in hostTree, letting a provider supply nodes lazily
     * as the tree expands.
     */
    public TreeNode[] getChildNodes(TreeNode node, Tree hostTree);

    public Tree getTree();

    public void setTree(Tree tree);

    /**
     * @return provider identifier, identifying the provider in the menu fav tab drop-down list box
     */
    public String getMenuDescription();
    
    /**
     * restores chromeless node from config file/xml element; the root node of the passed element is a AbstractNodeProvider
     * @param tree this parameter is passed in to copy the rootNodes of the passed parent node to
     * @return the root node from the passed XMLELement
     */
    public TreeNode loadFromXml(Tree tree, XMLElement xNodeData, XMLElement parentNode) throws AbstractNodeProvider.DeprecatedTreeException;

    /**
     * Writes node as XML to writer; the result must be readable by loadFromXml.
     */
    public void writeToXmlFile(TreeNode node, Writer writer) throws IOException;
}

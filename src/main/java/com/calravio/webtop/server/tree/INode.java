package com.calravio.webtop.server.tree;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A node of a navigation tree, as the navigation servlets send it to the client.
 */
public interface INode
{
    String getID();

    String getType();

    String getIcon();

    String getLabel();

    String getDescription();

    /**
     * Node2XMLConverter writes this as isFolder, and asks for children only when it is true.
     */
    boolean hasChildren();

    /**
     * @param a_moreLevelsRequested true if the children must also have their own children loaded
     * @return the child nodes (INode)
     */
    Enumeration getChildren(boolean a_moreLevelsRequested);

    String getAction();

    /**
     * @return the backend that handles the action
     */
    String getApplication();

    String getArguments();

    /**
     * @return further values by name, sent along with the node; may be null
     */
    Hashtable getAdditionalProperties();
}

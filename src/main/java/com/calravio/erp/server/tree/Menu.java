/*
 * A folder node of the menu tree: "folder" is its type and icon, it claims children
 * unconditionally, and it keeps added elements in insertion order.
 */
package com.calravio.erp.server.tree;

import java.util.Enumeration;
import java.util.Vector;

/***
 * Folder type node.
 */
public class
Menu
    extends MenuElement
{
    private Vector m_children;

    public
    Menu(
        String  a_id,
        String  a_label)
    {
        super(a_id, a_label);
    }



    public String
    getIcon()
    {
        return FOLDER;
    }



    public String
    getType()
    {
        return FOLDER;
    }



    public boolean
    hasChildren()
    {
        return true;
    }



    public void
    addChild(
        MenuElement a_element)
    {
        // Created on the first add, so an empty folder holds no vector.
        if(m_children == null)
            m_children = new Vector();

        m_children.addElement(a_element);
    }



    public Enumeration
    getChildren(
        boolean moreLevelsRequested)
    {
        // With no child added this returns null, although hasChildren is true.
        if(m_children == null)
            return null;

        return m_children.elements();
    }



    private static final String FOLDER = "folder";
}

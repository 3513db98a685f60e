package com.calravio.webtop.client.utils;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node with a check state, shown by CheckTree. Checking or unchecking a node does the same
 * to all nodes below it.
 */
public class CheckNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1L;

	private boolean m_selected;

	public CheckNode(Object a_userObject)
	{
		// By default the node allows children and is unchecked.
		this(a_userObject, true, false);
	}

	public CheckNode(Object a_userObject, boolean a_allowsChildren, boolean a_selected)
	{
		super(a_userObject, a_allowsChildren);
		m_selected = a_selected;
	}

	public boolean isSelected()
	{
		return m_selected;
	}

	public void setSelected(boolean a_selected)
	{
		m_selected = a_selected;
		// children stays null until a child is added, so the recursion ends at leaves.
		if (children != null)
		{
			Enumeration<?> e = children.elements();
			while (e.hasMoreElements())
			{
				((CheckNode) e.nextElement()).setSelected(a_selected);
			}
		}
	}
}

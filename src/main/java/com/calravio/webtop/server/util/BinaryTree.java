/*
 * Node of a binary tree: optional data plus left and right subtrees, each a BinaryTree or null. A
 * node counts as empty only when all three are null, and the getters then return null. fill and
 * toArray collect data in pre-order, visiting the right subtree before the left, while toString
 * prints left, data, right.
 */
package com.calravio.webtop.server.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class BinaryTree is a layered binary tree.
 * 
 */
public class BinaryTree 
{
	private Object		m_rootData;
	private BinaryTree	m_leftSubtree;
	private BinaryTree	m_rightSubtree;

	public BinaryTree() {}

	public BinaryTree(Object rootData, BinaryTree leftSubTree, BinaryTree rightSubTree) 
	{
		m_rootData			= rootData;
		m_leftSubtree		= leftSubTree;
		m_rightSubtree		= rightSubTree;
	}

	public boolean isEmpty() 
	{
		return m_rootData	== null &&
				m_leftSubtree	== null &&
				m_rightSubtree	== null;
	}
	
	/**
	 * After clearing, a node with subtrees is not empty: fill skips its data but still walks its
	 * children.
	 */
	public void clearRootData()
	{
		m_rootData = null;
	}

	public Object getRootData() 
	{
		if (isEmpty()) 
			return null;

		return m_rootData;
	}

	public boolean hasRootData() 
	{
		return getRootData() != null;
	}

	public BinaryTree getLeftSubTree() 
	{
		if (isEmpty())
			return null;

		return m_leftSubtree;
	}

	public void setLeftSubTree(BinaryTree a_subTree)
	{
		m_leftSubtree = a_subTree;
	}

	public boolean hasLeftSubTree()
	{
		return getLeftSubTree() != null;
	}

	public BinaryTree getRightSubTree() 
	{
		if (isEmpty())
			return null;

		return m_rightSubtree;
	}

	public void setRightSubTree(BinaryTree a_subTree) 
	{
		m_rightSubtree	= a_subTree;
	}

	public boolean hasRightSubTree()
	{
		return getRightSubTree() != null;
	}

	/**
	 * Example: root a with left b and right c adds a, c, b in that order.
	 */
	public void fill(Collection a_collection)
	{
		if(hasRootData())
			a_collection.add(getRootData());

		if(hasRightSubTree())
			getRightSubTree().fill(a_collection);

		if(hasLeftSubTree())
			getLeftSubTree().fill(a_collection);
	}

	public Object[] toArray()
	{
		ArrayList arrayList = new ArrayList();

		fill(arrayList);

		return arrayList.toArray();
	}

	/**
	 * A missing child prints as *, e.g. root a with only a left leaf b gives <<* b *> a *>.
	 */
	public String toString()
	{
		if (isEmpty())
			return "< >";

		return "<" +
				(m_leftSubtree  == null ? "*"	: m_leftSubtree.toString()	) + " " +
				m_rootData +
				" " +
				(m_rightSubtree == null	? "*"	: m_rightSubtree.toString()	) +
				">";
	}
}

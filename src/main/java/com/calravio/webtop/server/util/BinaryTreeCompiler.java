/*
 * Builds a BinaryTree for an object by asking the selector for the object's left and right
 * subtrees. Each subtree is then recompiled from its root data, so the whole tree is rebuilt
 * recursively through the selector. A null object gives an empty tree.
 */
package com.calravio.webtop.server.util;

public class BinaryTreeCompiler
{
	private final IBinaryTreeSelector m_selector;

	public BinaryTreeCompiler(IBinaryTreeSelector a_selector)
	{
		m_selector = a_selector;
	}
	
	public BinaryTree compile(Object a_object)
	{
		BinaryTree leftBinaryTree	= null;
		BinaryTree rightBinaryTree	= null;

		if (a_object != null)
		{
			leftBinaryTree	= getBinaryTree(getSelector().getLeftSubTree(a_object));
			rightBinaryTree	= getBinaryTree(getSelector().getRightSubTree(a_object));
		}

		return new BinaryTree(a_object, leftBinaryTree, rightBinaryTree);
	}

	/**
	 * A missing subtree, or one without root data, is returned unchanged and ends the recursion;
	 * do-while(false) only allows early breaks.
	 */
	final BinaryTree getBinaryTree(BinaryTree a_binaryTree)
	{
		do
		{
			if (a_binaryTree == null)
				break;

			Object rootData = a_binaryTree.getRootData();
			
			if (rootData == null)
				break;

			a_binaryTree = compile(rootData);
		}
		while (false);

		return a_binaryTree;
	}

	final IBinaryTreeSelector getSelector()
	{
		return m_selector;
	}
}

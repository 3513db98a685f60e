package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.util.BinaryTree;
import com.calravio.webtop.server.util.BinaryTreeCompiler;
import com.calravio.webtop.server.util.IBinaryTreeSelector;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class is a wrapper class for a <code>BinaryTree</code> that
 * represents the group members in a Tree structure.
 */
class GroupInfoTreeCompiler
{

	// The internal <code>GroupInfo</code> Tree.
	private BinaryTree m_groupInfoTree = new BinaryTree();

	/**
	 * The collection that holds all the
	 * <code>GroupInfo</code> objects.
	 */
	private Collection m_groupInfoList;

	/**
	 * Constructor.
	 * @param groupInfoList collection of groupinfos
	 */
	GroupInfoTreeCompiler(Collection groupInfoList)
	{
		m_groupInfoList = groupInfoList;
	}

	/**
	 * Builds the tree if required and returns the
	 * pointer.
	 *
	 * @param groupInfo group info
	 * @return the tree
	 */
	BinaryTree getTree(GroupInfo groupInfo)
	{
		// The tree is rebuilt whenever the given group is in the list, so a cached tree is reused
		// only for a group from outside the list that equals the current root.
		if (   m_groupInfoList.contains(groupInfo)
			|| m_groupInfoTree.isEmpty()
			|| ! groupInfo.equals(m_groupInfoTree.getRootData())
			)
		{
			m_groupInfoTree = new BinaryTreeCompiler(new GroupInfoSelector()).compile(groupInfo);
		}

		return m_groupInfoTree;
	}

	// Inner class implementing IBinaryTreeSelector for
	// <code>GroupInfo</code> objects: the next group is the
	// left subtree, the child group the right subtree.
	class GroupInfoSelector implements IBinaryTreeSelector
	{

		/**
		 * {@inheritDoc}
		 */
		@Override
		public BinaryTree getLeftSubTree(Object groupInfoAsObject)
		{
			if (groupInfoAsObject instanceof GroupInfo)
			{
				// Siblings go to the left subtree, which keeps a group's siblings in one
				// left-leaning chain.
				return getGroupInfoTree(((GroupInfo) groupInfoAsObject).getNextGroup());
			}
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public BinaryTree getRightSubTree(Object groupInfoAsObject)
		{
			if (groupInfoAsObject instanceof GroupInfo)
			{
				// The first child goes to the right subtree; its own siblings then hang off its
				// left side.
				return getGroupInfoTree(((GroupInfo) groupInfoAsObject).getChildGroup());
			}
			return null;
		}

		/**
		 * Matches by hasId over the whole list, so the first matching group wins.
		 */
		private GroupInfo getGroupInfo(int groupId)
		{
			for (Iterator it = m_groupInfoList.iterator(); it.hasNext();)
			{
				GroupInfo groupInfo = (GroupInfo) it.next();

				if (groupInfo.hasId(groupId))
				{
					return groupInfo;
				}
			}
			return null;
		}

		private BinaryTree getGroupInfoTree(int id)
		{
			// Ids of zero or below mark the end of a chain and give no subtree.
			if (id > 0)
			{
				BinaryTree leaf = new BinaryTree(getGroupInfo(id), null, null);

				if (! leaf.isEmpty())
				{
					return leaf;
				}
			}
			return null;
		}

	}
}

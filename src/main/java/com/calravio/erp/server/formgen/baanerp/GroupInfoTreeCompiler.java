/*
 * Turns a collection of GroupInfo objects into a binary tree through BinaryTreeCompiler. The
 * selector maps each group's next-group id to its left subtree and its child-group id to its right
 * subtree. It resolves ids by scanning the collection given to the constructor. getTree keeps the
 * last compiled tree and reuses it only in some cases.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.util.BinaryTree;
import com.calravio.webtop.server.util.BinaryTreeCompiler;
import com.calravio.webtop.server.util.IBinaryTreeSelector;

import java.util.Collection;
import java.util.Iterator;

/**
 * Builds a binary tree of GroupInfos, with the next group as left
 * and the child group as right subtree.
 */
class GroupInfoTreeCompiler
{
  
  class GroupInfoSelector implements IBinaryTreeSelector
  {
    /** 
     * The left subtree holds the next group on the same level.
     */ 
    public BinaryTree getLeftSubTree(Object a_groupInfo)
    {
      // Anything that is not a GroupInfo gets no subtree on either side.
      if ( a_groupInfo instanceof GroupInfo )
      {
        GroupInfo groupInfo = (GroupInfo)a_groupInfo;
        return getGroupInfoTree( groupInfo.getNextGroup() );
      }
      return null;
    }
    
    public BinaryTree getRightSubTree(Object a_groupInfo)
    {
      if ( a_groupInfo instanceof GroupInfo )
      {
        GroupInfo groupInfo = (GroupInfo)a_groupInfo;
        return getGroupInfoTree( groupInfo.getChildGroup() );
      }
      return null;
    }
    
    private GroupInfo getGroupInfo( int an_id )
    {
      // Linear scan: the first element whose hasId matches wins, and null is returned if none
      // does.
      Iterator iter = m_groupInfoList.iterator();
      while ( iter.hasNext() )
      {
        GroupInfo groupInfo = (GroupInfo)iter.next();
        if ( groupInfo.hasId(an_id) )
        {
          return groupInfo;
        }      
      }  
      return null;
    }
    
    private BinaryTree getGroupInfoTree( int an_id )
    {
      // An id of zero or below means there is no next or child group, so no subtree is built.
      if ( an_id > 0 )
      {      
        BinaryTree binaryTree = new BinaryTree( getGroupInfo( an_id ),null,null) ;
        if ( !binaryTree.isEmpty() )
        {
          return binaryTree;
        }
      }
      return null;
    }
  }
  
  private BinaryTree m_groupInfoTree = new BinaryTree() ;      
  private Collection m_groupInfoList;
  
  GroupInfoTreeCompiler( Collection a_bunchOfGroupInfos )
  {
    m_groupInfoList = a_bunchOfGroupInfos;
  }
  
  /** 
   * @param a_groupInfo 
   * @return BinaryTree the root of the groupInfo tree
   */   
  BinaryTree getTree( GroupInfo a_groupInfo )
  {
    // The tree is recompiled if the collection contains the group, if nothing is cached yet, or if
    // the cached root's data differs from the group.
    if ( m_groupInfoList.contains( a_groupInfo ) || 
         m_groupInfoTree.isEmpty() || 
         !a_groupInfo.equals(m_groupInfoTree.getRootData()) )
    {
      BinaryTreeCompiler treeCompiler = new BinaryTreeCompiler( new GroupInfoSelector() );
      m_groupInfoTree = treeCompiler.compile( a_groupInfo );
    }
    return m_groupInfoTree;
  }        
  
}

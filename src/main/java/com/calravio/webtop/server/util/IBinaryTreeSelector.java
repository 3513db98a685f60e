package com.calravio.webtop.server.util;

/**
 * Interface for caller supply relationship information for the BinaryTree
 * to use.  The implementor return the binary left and right subtree.
 * 
 * This interface can also be used for traversing a tree structure.
 */
public interface IBinaryTreeSelector
{
    /**
     * Returns an subtree that corresponds to an object on the
     * left side of the original object.  If the object does not been
     * tracked by this instance of <code>IBinaryTreeSelector</code>,
     * null is returned by the implementor.
     * @param a_object An object that is stored in the binary tree that this
     * interfaces is managing.
     * @return A tree or null if this interface does not recognize
     * the object.
     */
    BinaryTree getLeftSubTree(Object a_object);

    /**
     * Returns an subtree that corresponds to an object on the
     * right side of the original object.  If the object does not been
     * tracked by this instance of <code>IBinaryTreeSelector</code>,
     * null is returned by the implementor.
     * @param a_object An object that is stored in the binary tree that this
     * interfaces is managing.
     * @return A tree or null if this interface does not recognize
     * the object.
     */
    BinaryTree getRightSubTree(Object a_object);
}

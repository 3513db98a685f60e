package com.calravio.webtop.server.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A tree whose nodes have any number of children; every node carries data.
 */
public class MultiwayTree
{
    private final Object m_rootData;

    private final List<MultiwayTree> m_childNodes = new ArrayList<MultiwayTree>();

    public MultiwayTree(Object a_rootData)
    {
        m_rootData = a_rootData;
    }

    public Object getRootData()
    {
        return m_rootData;
    }

    public void add(MultiwayTree a_child)
    {
        // Neither null nor a subtree that is already present is rejected.
        m_childNodes.add(a_child);
    }

    public boolean hasChildNodes()
    {
        return !m_childNodes.isEmpty();
    }

    /**
     * @return the child trees in the order they were added
     */
    public Collection<MultiwayTree> getChildNodes()
    {
        // This is the live list, not a copy, so changes made through it change the tree. Its order
        // is the insertion order.
        return m_childNodes;
    }
}

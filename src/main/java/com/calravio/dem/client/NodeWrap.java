/*
 * Holds a publicly assignable tree node together with the form given at construction.
 */
package com.calravio.dem.client;

import com.calravio.webtop.client.TreeNode;

class NodeWrap
{

    public TreeNode m_node;

    private final PVForm form;

    NodeWrap(final PVForm form)
    {
        this.form = form;
    }
}

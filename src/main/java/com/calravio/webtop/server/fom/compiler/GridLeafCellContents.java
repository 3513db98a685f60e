/*
 * Leaf cell contents holding a MultiGroup, built by FormCompiler.handleMultiGroup as a grid.
 */
package com.calravio.webtop.server.fom.compiler;

import com.calravio.webtop.server.fom.MultiGroup;
import com.calravio.webtop.server.fom.compiler.tables.ApproximateWidth;
import com.calravio.webtop.server.fom.compiler.tables.IWidth;

public class GridLeafCellContents extends LeafCellContents
{
    private final MultiGroup m_multiGroup;

    public GridLeafCellContents(MultiGroup multiGroup)
    {
        m_multiGroup = multiGroup;
    }

    final void build()
    {
        getCompiler().handleMultiGroup(m_multiGroup);
    }

    public IWidth getContentsWidth()
    {
        return new ApproximateWidth(100);
    }

    public IWidth getContentsHeight()
    {
        // Width is a fixed estimate of 100; height is the group's set height, or 1 when none is
        // set.
        return new ApproximateWidth(m_multiGroup.getSize().hasHeight() ? m_multiGroup.getSize().getHeight() : 1);
    }
}

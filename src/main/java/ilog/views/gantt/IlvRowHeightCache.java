package ilog.views.gantt;

import java.util.WeakHashMap;

/*
 *  Internal helper class that caches row heights: a default row height
 *  shared by all rows, plus optional heights for individual rows.
 */
class IlvRowHeightCache
{
    /*
     * The default row height.
     */
    public static final int DEFAULT_ROW_HEIGHT = 20;

    /**
     * The cache constructor.
     */
    public IlvRowHeightCache()
    {
        _rowHeight  = DEFAULT_ROW_HEIGHT;
        // Weak keys: a per-row height disappears once its row node is no longer referenced
        // elsewhere, which can turn isFixedRowHeight back to true.
        _rowHeights = new WeakHashMap<IlvHierarchyNode, Integer>();
    }

    /**
     * Returns whether the row height is the same for all the rows
     * or not. If the result is <code>true</code>, the actual row height
     * is the result of the <code>getRowHeight()</code> method.
     * @return Whether the row height is the same for all the rows of this
     * cache or not.
     */
    public boolean isFixedRowHeight() {
        // Any individual height, even one equal to the default, makes the rows count as not fixed.
        return _rowHeights.isEmpty();
    }

    /**
     * Returns the default row height.
     * @return The default row height.
     */
    public int getRowHeight() {
        return _rowHeight;
    }

    /**
     * Returns the row height of the given row.
     * The result of this method is the row height
     * specifically associated with the given row or the default one
     * defined with the <code>setRowHeight</code> setter.
     * @param row The row.
     * @return The row height for the given row.
     * @see #setRowHeight(IlvHierarchyNode,int)
     * @see #setRowHeight(int)
     * @see #getRowHeight()
     */
    public int getRowHeight(IlvHierarchyNode row) {
        Integer rc = _rowHeights.get(row);
        if (rc != null)
            return rc.intValue();
        else
            return getRowHeight();
    }

    /**
     * Sets the default row height.
     * This discards any row height that has already been
     * set for any individual row previously. 
     * @param rh The new default row height.
     * @see #getRowHeight()
     * @see #getRowHeight(IlvHierarchyNode)
     * @see #setRowHeight(IlvHierarchyNode,int)
     */
    public void setRowHeight(int rh) {
        _rowHeight = rh;
        // Clearing makes the new default apply to every row; per-row heights set earlier are lost.
        _rowHeights.clear();
    }

    /**
     * Sets the row height for the given row.
     * This height takes priority over the default row height.
     * @param row The row.
     * @param rh The new row height for the row.
     * @see #getRowHeight(IlvHierarchyNode)
     * @see #setRowHeight(int)
     * @see #getRowHeight()
     */
    public void setRowHeight(
        IlvHierarchyNode row,
        int rh)
    {
        // Replaces any earlier height stored for the same row.
        _rowHeights.put(row, rh);

        return;
    }

    /**
     * The default row height.
     */
    private int _rowHeight;

    /**
     * The heights of individual rows; empty if the default row height
     * is used for all rows.
     */
    private WeakHashMap<IlvHierarchyNode, Integer> _rowHeights;
}

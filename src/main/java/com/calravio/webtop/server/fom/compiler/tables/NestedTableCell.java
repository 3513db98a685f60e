package com.calravio.webtop.server.fom.compiler.tables;

/**
 * A cell that contains a nested table.
 */
public class NestedTableCell extends TableCell
{
    /**
     * The table contained in the cell
     */
    private final Table m_table;

    /**
     * Constructs a nested table cell
     * @param row the row where the nested table cell is located
     * @param column the column where the nested table cell is located
     * @param table the nested table
     */
    public NestedTableCell( int row, int column, Table table )
    {
        super( row, column );
        m_table = table;
    }

    /**
     * Constructs a nested table cell
     * @param row the row where the nested table cell is located
     * @param column the column where the nested table cell is located
     * @param rowSpan the number of rows spanned by the nested table cell
     * @param colSpan the number of columns spanned by the nested table cell
     * @param table the nested table
     */
    public NestedTableCell( int row, int column, int rowSpan, int colSpan, Table table )
    {
        super( row, column, rowSpan, colSpan );
        m_table = table;
    }

    /**
     * Checks if two objects are the same
     * @param o the other object
     * @return true if the objects are the same, false otherwise
     */
    public boolean equals( Object o )
    {
        if( o == null || !( o instanceof NestedTableCell ) )
        {
            return false;
        }
        NestedTableCell cell = (NestedTableCell)o;
        // Two cells are equal only when position and span match and their nested tables are equal
        // as well.
        return super.equals( cell ) && getTable().equals( cell.getTable() );
    }

    public int hashCode()
    {
        // Only the inherited part is hashed, so cells that are equal here still hash alike
        // whatever their tables hold.
        return super.hashCode();
    }

    /**
     * Returns a copy of this cell
     * @return the copy
     */
    public Object clone()
    {
        // The nested table is cloned as well, so changes to the copy's table do not reach this
        // cell.
        return new NestedTableCell(
            getRow(), getColumn(), getRowSpan(), getColSpan(), (Table)getTable().clone() );
    }

    /**
     * Returns if this is a NestedTableCell
     * @return true
     */
    public final boolean isNestedTableCell()
    {
        return true;
    }

    final String contentsToString()
    {
        return getTable().toString();
    }

    final void computeWidthsBottumUp()
    {
        getTable().computeWidthsBottumUp();
    }

    final ColumnWidths getMergedWidths()
    {
        return getTable().getMergedWidths();
    }

    /**
     * Gets the table contained in the cell
     * @return the table
     */
    public Table getTable()
    {
        return m_table;
    }

    final void computeWidthsTopDown( ColumnWidths widths )
    {
        // Only the widths of the columns this cell covers are handed down to the nested table.
        ColumnWidths selectedWidths = widths.select( getColumn(), getColSpan() );
        int length = getMergedWidths().getLength();
        // if the cell spans more columns than the nested table has
        if( length < getColSpan() )
        {
            // merge the extra spanned columns into the nested table's last column
            selectedWidths = selectedWidths.merge( length - 1, getColSpan() - length + 1 );
        }
        // The widths must be expanded before the nested table runs its own top-down pass, which
        // then works from them.
        getTable().expandWidths( selectedWidths );
        getTable().computeWidthsTopDown();
    }
}

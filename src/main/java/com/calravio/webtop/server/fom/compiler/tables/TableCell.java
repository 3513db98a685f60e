package com.calravio.webtop.server.fom.compiler.tables;

import com.calravio.webtop.server.lang.Contract;

import org.jdom.Element;

/**
 * A cell in a table, either {@link LeafCell} or {@link NestedTableCell}. A cell has the coordinates of the upper left
 * corner and a span that is either finite or ends at the right or the bottom of the table.
 * 
 * @see LeafCell
 * @see NestedTableCell
 */
public abstract class TableCell
{

    /** Creates a cell at the given position */
    public TableCell(int p_row, int p_column)
    {
        setRow(p_row);
        setColumn(p_column);
    }

    /** Creates a cell of the given span */
    public TableCell(int p_row, int p_column, int p_rowSpan, int p_colSpan)
    {
        this(p_row, p_column);
        m_rowSpan = p_rowSpan;
        m_colSpan = p_colSpan;
    }

    /** Equality on position and span only */
    public boolean equals(Object p_object)
    {
        if (p_object != null && p_object instanceof TableCell)
        {
            TableCell that = (TableCell) p_object;
            return this.getRow() == that.getRow() && this.getColumn() == that.getColumn()
                            && this.getRowSpan() == that.getRowSpan() && this.getColSpan() == that.getColSpan();
        }
        else
            return false;
    }

    public int hashCode()
    {
        // XOR of the four fields keeps the hash consistent with equals, which compares position
        // and span only. Spans to the edge are resolved through the owning table.
        return getRow() ^ getColumn() ^ getRowSpan() ^ getColSpan();
    }

    /** Clone the cell */
    abstract public Object clone();

    /** Textual representation of the cell position, span and contents */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("(" + getRow() + "," + getColumn() + ")");
        // Lower right corner, if the cell spans more than one row or column
        if (getInternalRowSpan() != 1 || getInternalColSpan() != 1)
        {
            // "*" marks a span that reaches the bottom or the right-hand side. Otherwise the
            // inclusive lower-right corner is shown; for example, row 2 with span 3 ends at row 4.
            String rowSpan = (getInternalRowSpan() == -1 ? "*" : String.valueOf(getRow() + getRowSpan() - 1));
            String colSpan = (getInternalColSpan() == -1 ? "*" : String.valueOf(getColumn() + getColSpan() - 1));
            buffer.append("-(" + rowSpan + "," + colSpan + ")");
        }
        buffer.append("=" + contentsToString());
        return buffer.toString();
    }

    /** Is this a leaf cell? */
    public boolean isLeaf()
    {
        return this instanceof LeafCell;
    }

    /** Casts this cell to a leaf cell. Throws ClassCastException unless <code>isLeaf()</code> */
    public LeafCell asLeaf()
    {
        return (LeafCell) this;
    }

    /**
     * Casts this cell to a nested table cell. Throws ClassCastException unless a nested table cell
     */
    public NestedTableCell asNested()
    {
        return (NestedTableCell) this;
    }

    /* ====================== */
    /* Positioning in grid */
    /* ====================== */

    /** Defines grid row of the cell */
    public void setRow(int p_row)
    {
        m_row = p_row;
    }

    /** Defines grid row of the cell */
    public int getRow()
    {
        return m_row;
    }

    /** Defines grid column of the cell */
    public void setColumn(int p_column)
    {
        m_column = p_column;
    }

    /** Defines grid column of the cell */
    public int getColumn()
    {
        return m_column;
    }

    /* =================== */
    /* Span coordinates */
    /* =================== */

    /** Defines the row span of the cell; use -1 to span to the bottom */
    public void setRowSpan(int p_rowSpan)
    {
        // The only valid values are -1 or a span of at least 1. The span is stored before fits()
        // is checked.
        Contract.require(!Contract.isOff() && p_rowSpan < 1 && p_rowSpan != -1
                ? "expected a valid rowspan instead of " + p_rowSpan : null);
        setInternalRowSpan(p_rowSpan);
        Contract.ensure(!Contract.isOff() && ! m_table.fits(this) ? "expected cell to fit table" : null);
    }

    /** The row span */
    public int getRowSpan()
    {
        // A dynamic span is resolved against the current size of the table, so it changes when the
        // table grows. For example, 5 rows and a cell at row 2 give a span of 3.
        return (getInternalRowSpan() == -1 ? m_table.getNumberOfRows() - getRow() : getInternalRowSpan());
    }

    /** Defines the column span; use -1 to span to the right-hand side */
    public void setColSpan(int p_colSpan)
    {
        Contract.require(!Contract.isOff() && p_colSpan < 1 && p_colSpan != -1
                ? "expected a valid colspan instead of " + p_colSpan : null);
        setInternalColSpan(p_colSpan);
        Contract.ensure(!Contract.isOff() && ! m_table.fits(this) ? "expected cell to fit table" : null);
    }

    /** The column span */
    public int getColSpan()
    {
        return (getInternalColSpan() == -1 ? m_table.getNumberOfColumns() - getColumn() : getInternalColSpan());
    }

    /** Does the cell span to the right-hand side of the table? */
    public boolean spansToRHS()
    {
        return getInternalColSpan() == -1;
    }

    /** Does the cell span to the bottom of the table? */
    public boolean spansToBottom()
    {
        return getInternalRowSpan() == -1;
    }

    /** Is this a cell of a nested table? */
    public boolean isNestedTableCell()
    {
        return false;
    }

    /** Textual representation of the cell contents */
    abstract String contentsToString();

    /**
     * The cell as XML (for the layout dump): its place, spans and contents.
     */
    Element toXML()
    {
        Element element = new Element(getClass().getSimpleName());
        element.setAttribute("row", Integer.toString(getRow()));
        element.setAttribute("column", Integer.toString(getColumn()));
        element.setAttribute("rowspan", Integer.toString(getRowSpan()));
        element.setAttribute("colspan", Integer.toString(getColSpan()));
        element.setText(contentsToString());
        return element;
    }

    /** Calculate column widths */
    abstract void computeWidthsBottumUp();

    /** The widths of the cell contents, merged over hidden column separators */
    abstract ColumnWidths getMergedWidths();

    /* Add excess to spanned colums */
    abstract void computeWidthsTopDown(ColumnWidths p_widths);

    /** Tell the cell what table includes it */
    void setTable(Table p_table)
    {
        m_table = p_table;
    }

    /** Access the containing table */
    Table getTable()
    {
        return m_table;
    }

    /** The column span as stored; -1 means spanning to the right-hand side */
    int getInternalColSpan()
    {
        return m_colSpan;
    }

    /** Defines the column span; use -1 to span to the right-hand side */
    void setInternalColSpan(int p_colSpan)
    {
        m_colSpan = p_colSpan;
    }

    /** The row span as stored; -1 means spanning to the bottom */
    int getInternalRowSpan()
    {
        return m_rowSpan;
    }

    /** Defines the row span; use -1 to span to the bottom */
    void setInternalRowSpan(int p_rowSpan)
    {
        m_rowSpan = p_rowSpan;
    }

    /* ============== */
    /* Instance variables */
    /* ============== */

    /** The grid table to which the cell belongs */
    private Table m_table;

    /** Row in grid table */
    private int m_row;

    /** Column in grid table */
    private int m_column;

    /** Row span, -1 means dynamic */
    private int m_rowSpan = 1;

    /** Column span, -1 means dynamic */
    private int m_colSpan = 1;
}

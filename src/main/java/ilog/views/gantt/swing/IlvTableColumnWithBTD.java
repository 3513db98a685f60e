package ilog.views.gantt.swing;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A table column that has a base text direction.
 */
class IlvTableColumnWithBTD
    extends TableColumn
{

    /**
     * Creates a new <code>IlvTableColumnWithBTD</code> with default
     * settings.
     */
    public IlvTableColumnWithBTD() {
        super();
    }

    /**
     * Creates a new <code>IlvTableColumnWithBTD</code> from the
     * specified <b>modelIndex</b>
     * @param modelIndex the index of the <code>TableModel</code> column
     *        that provides the data.
     */
    public IlvTableColumnWithBTD(int modelIndex) {
        // All constructors delegate to TableColumn; the base text direction always starts at its
        // default.
        super(modelIndex);
    }

    /**
     * Creates a new <code>IlvTableColumnWithBTD</code> from the
     * specified <b>modelIndex</b> and <b>width</b>
     * @param modelIndex the index of the <code>TableModel</code> column
     *        that provides the data.
     * @param width the initial width of the column - if this is negative
     *        a width of zero will be used.
     */
    public IlvTableColumnWithBTD(int modelIndex, int width) {
        super(modelIndex, width);
    }

    /**
     * Creates a new <code>IlvTableColumnWithBTD</code> from the
     * specified parameters.
     * @param modelIndex the index of the <code>TableModel</code> column
     *        that provides the data.
     * @param width the initial width of the column - if this is negative
     *        a width of zero will be used.
     * @param cellRenderer the renderer to use when drawing cells in the
     *        column.
     * @param cellEditor the editor to use when performing edits in the
     *        column.
     */
    public IlvTableColumnWithBTD(int modelIndex, int width,
                               TableCellRenderer cellRenderer,
                               TableCellEditor cellEditor) {
        super(modelIndex, width, cellRenderer, cellEditor);
    }


    /**
     * Starts at 513, one of the values setBaseTextDirection accepts.
     */
    private int baseTextDirection = 513;

    /**
     * Returns the default base text direction for this column.
     * @see #setBaseTextDirection
     */
    final public int getBaseTextDirection() {
        return baseTextDirection;
    }

    /**
     * Sets the default base text direction for this column.
     * @param btd One of the values 513, 514, 516, 520 or 527.
     * @exception IllegalArgumentException if <code>btd</code> is not
     * one of these values.
     *
     * @see #getBaseTextDirection
     */
    public void setBaseTextDirection(int btd) {
        // Any value outside the five listed throws and leaves the current direction in place.
        if (btd != 514 &&
            btd != 527 &&
            btd != 516 &&
            btd != 520 &&
            btd != 513)
            throw new IllegalArgumentException();

        baseTextDirection = btd;
    }
}

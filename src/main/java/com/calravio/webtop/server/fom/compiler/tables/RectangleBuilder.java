package com.calravio.webtop.server.fom.compiler.tables;

import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Creates a rectangle of tables by building them up row by row,
 * column by column.  The tables are adjusted so that their rows
 * and columns line up within the constructed rectangle.
 */
class RectangleBuilder {

  //
  //-- Constructors

  /**
   * Construct a rectangle builder with the given tables placed
   * in rows/columns as given argument.
   * @param numberOfRectangleColumns specifies the number of tables
   *        per row and a positive value
   */
  public RectangleBuilder(final Table[] tables, final int numberOfRectangleColumns ) {
    // An empty table array is accepted with any column count, because build returns an empty table
    // before dividing by it.
    Contract.require(!Contract.isOff() && tables.length != 0 && numberOfRectangleColumns <= 0 ? "if there are tables, then at least one table per row"  : null);
    m_tables = tables;
    m_numberOfRectangleColumns = numberOfRectangleColumns;
  }

  //
  //-- Public method(s)

  /**
   * Arrange the given array of tables to form a 2d rectangle of tables;
   * tables are filled into the table row by row.
   */
  public Table build() {
    if (noTables()) {
      // Returning early avoids division by zero in initialize and index -1 on the last table.
      return new Table();
    }
    initialize();
    makeAllTablesConcatenatable();
    computeTableSizes();
    setTableSizes();
    fixInfiniteSpans();
    return constructRectangle();
  }

  // Initialize fields
  private void initialize() {
    m_numberOfTables = m_tables.length;
    // Ceiling division. Example: 7 tables in 3 columns give 3 rows, and the last table sits in
    // column 6 % 3 = 0.
    m_numberOfRectangleRows = (m_numberOfTables-1)/m_numberOfRectangleColumns+1;
    m_rectangleColumnOfLastTable = (m_numberOfTables-1)%m_numberOfRectangleColumns;
  }

  /* Make all tables concatenatable; if there is more than one row of tables,
     also make them vertically concatenatable. (side effect!) */
  private void makeAllTablesConcatenatable() {
    for (int i=0; i<m_numberOfTables; i++) {
      m_tables[i] = m_tables[i].makeConcatenatable();
      // A single rectangle row needs no vertical stacking, so that conversion is skipped.
      if (!horizontal())
        m_tables[i] = m_tables[i].makeVerticallyConcatenatable();
    }
  }

  // Compute number of columns per column and number of rows per row of the rectangle of tables
  private void computeTableSizes() {
    m_numberOfRows = new int[m_numberOfRectangleRows];
    m_numberOfColumns = new int[m_numberOfRectangleColumns];

    for (int i=0; i<m_numberOfTables; i++) {
      final Table currentTable = m_tables[i];
      final int rectangleRow = i/m_numberOfRectangleColumns;
      final int rectangleColumn  = i%m_numberOfRectangleColumns;
      m_numberOfRows[rectangleRow] = Math.max(m_numberOfRows[rectangleRow], currentTable.getNumberOfRows()); // update number of rows

      // The last table may be in a short final row and covers the rest of it, so its column count
      // is spread below instead of attributed to one rectangle column.
      if (i != m_numberOfTables-1)
        m_numberOfColumns[rectangleColumn] = Math.max(m_numberOfColumns[rectangleColumn], currentTable.getNumberOfAlignedColumns()); // update number of columns
    }

    // The last table covers all remaining rectangle columns; what it needs beyond them goes to the last column
    final int columnsLeft = m_tables[m_numberOfTables-1].getNumberOfAlignedColumns()
                     - sumColumns(m_rectangleColumnOfLastTable, m_numberOfRectangleColumns-1);
    // Example: last table in column 1 of 3 needing 10 columns, with column 1 at 4, gives 10 - 4 =
    // 6 for column 2 if larger than its current count.
    m_numberOfColumns[m_numberOfRectangleColumns-1] = Math.max( m_numberOfColumns[m_numberOfRectangleColumns-1] , columnsLeft);
  }

  // Sum of the number of columns of the rectangle columns from 'from' (inclusive) to 'to' (exclusive).
  private int sumColumns(final int from, final int to) {
    int sum = 0;
    for (int column = from; column < to; column++) {
      sum += m_numberOfColumns[column];
    }
    return sum;
  }

  /* Set the table sizes, that is, add necessary rows and columns to tables. */
  private void setTableSizes() {
    // adjust number of columns

    if (!horizontal()) {
      for (int i=0; i<m_numberOfTables; i++) {
        final Table currentTable = m_tables[i];
        final int rectangleColumn  = i%m_numberOfRectangleColumns;
        int numberOfRectangleColumns = m_numberOfColumns[rectangleColumn];
        if (i == m_numberOfTables-1)
          numberOfRectangleColumns = sumColumns(m_rectangleColumnOfLastTable, m_numberOfRectangleColumns);
        currentTable.setNumberOfAlignedColumns(numberOfRectangleColumns);
      }
    }

    // adjust number of rows, also in nested tables
    if (!vertical()) {
      for (int i=0; i<m_numberOfTables; i++) {
        final Table currentTable = m_tables[i];
        final int rectangleRow = i/m_numberOfRectangleColumns;
        currentTable.setNumberOfRows(m_numberOfRows[rectangleRow]);
        Iterator cellIterator = currentTable.getCells().iterator();
        while (cellIterator.hasNext()) {
          TableCell currentCell = (TableCell)cellIterator.next();
          if (currentCell instanceof NestedTableCell)
            ((NestedTableCell)currentCell).getTable().setNumberOfRows(m_numberOfRows[rectangleRow]);
        }
      }
    }
  }

  private void fixInfiniteSpans() {
    for (int i=0; i<m_numberOfTables; i++) {
      Table currentTable = m_tables[i];
      final int rectangleRow = i/m_numberOfRectangleColumns;
      final int rectangleColumn  = i%m_numberOfRectangleColumns;

      // Every table above the last rectangle row and left of the last rectangle column gets spans
      // stretched toward its neighbours; the bottom row and right column keep their spans.
      if (rectangleRow != m_numberOfRectangleRows - 1)
        currentTable.spanBelow();

      if (rectangleColumn != m_numberOfRectangleColumns-1)
        currentTable.spanRight();
    }
  }

  // Construct the final rectangle of tables.
  private Table constructRectangle() {
    Collection hiddenColumnSeparatorIndices = getHiddenSeparators();
    Table resultRectangle = new Table();
    int rowOffset = 0;
    int columnOffset = 0;
    for (int i=0; i<m_numberOfTables; i++){
      Table currentTable = m_tables[i];
      final int numberOfRows = currentTable.getNumberOfRows();
      final int numberOfColumns = currentTable.getNumberOfColumns();
      // Sizes are read before shifting, and the offsets advance row by row: a row end resets the
      // column offset and moves down by that table's row count.
      currentTable.shift(rowOffset,columnOffset);
      resultRectangle.overlay(currentTable);
      if (i % m_numberOfRectangleColumns == m_numberOfRectangleColumns-1) {
        columnOffset = 0;
        rowOffset += numberOfRows;
      }
      else {
        columnOffset += numberOfColumns;
      }
    }

    if (hiddenColumnSeparatorIndices != null) {
        for (Iterator it = hiddenColumnSeparatorIndices.iterator(); it.hasNext(); ) {
            resultRectangle.hideColumnSeparator(((Integer)it.next()).intValue());
        }
    }

    return resultRectangle;
  }

  //Get a list of column separators that must be hidden due to different alignment.
  private Collection getHiddenSeparators() {
    List hiddenSeparators = null;
    // only in the horizontal case are separators
    // possibly hidden.
    if (horizontal()) {

      // iterate over all tables.
      int columns = 0;
      for (int x = 0; x < this.m_numberOfTables; ++x) {

        // anchor the current table
        Table table = this.m_tables[x];
        final int n = table.getNumberOfColumns();

        // iterate over the column separator indices of the current table.
        for (int i = 0; i <= n; ++i) {

          // remember the index of each column separator that is not aligned
          if (!table.isColumnSeparatorAligned(i)) {
            if (hiddenSeparators == null) {
                hiddenSeparators = new ArrayList();
            }
            // Separator indices are offset by the columns of preceding tables. Each table has n +
            // 1 separators, so a shared border is checked once from each side.
            hiddenSeparators.add(new Integer(columns + i));
          }
        }

        // keep track of the total number of columns so we know where in the final
        // table we need to add column separators that need to be hidden.
        columns += n;
      }
    }
    // Null stands for nothing to hide; the caller checks for it.
    return hiddenSeparators;
  }

  private boolean noTables() {
    return m_tables.length == 0;
  }

  private boolean horizontal() {
    return m_numberOfRectangleRows == 1;
  }

  private boolean vertical() {
    return m_numberOfRectangleColumns == 1;
  }

  //
  //-- Data members
  private final Table[] m_tables;
  private int m_numberOfTables;
  private int m_numberOfRectangleColumns;
  private int m_numberOfRectangleRows;
  private int m_rectangleColumnOfLastTable;
  private int[] m_numberOfRows;
  private int[] m_numberOfColumns;
}

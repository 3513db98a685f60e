package com.calravio.webtop.server.fom.compiler.tables;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.type.GroupAlignment;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.VectorUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

/**
 * A table of cells, laid out in rows and columns; cells may span several
 * rows and columns.
 *
 * <p>A table is made non-empty using <kbd>addCell()</kbd> or
 * <kbd>addLeafCell()</kbd>.
 *
 * <p>Layout:
 * <ul>
 * <li><kbd>computeWidths()</kbd>:
 *     The column widths are computed bottum up, whereafter they are
 *     imposed on all cells top down.
 * <li><kbd>shift</kbd>, <kbd>overlay</kbd>, <kbd>spanRight</kbd> and
 *     <kbd>spanBelow</kbd> change the position and extent of the cells.
 * <li><kbd>makeVerticallyConcatenatable()</kbd> and
 *     <kbd>makeConcatenatable()</kbd> nest the table where needed, so that
 *     it can be combined with other tables.
 * </ul>
 *
 * <p>Tables keep a list of column separators that are hidden (not aligned).
 *
 * <p>A basic table is defined by its contents:
 * <pre>
 * Table t = new Table(ILeafCellContents c)
 * Table t = new Table(ILeafCellContents[] row)
 * Table t = new Table(ILeafCellContents[][] contents)
 * Table t = new Table()
 * </pre>
 */

public class Table
{
   /**
    * Set to false once overlay() has moved this table's cells into another table; most accessors
    * then refuse to run.
    */
   private boolean m_valid = true;
   private int m_numberOfRows    = 0;
   private int m_numberOfColumns = 0;
   /**
    * Cells may lie in any order; getCellAt() scans the whole list and equals() compares the lists
    * as bags.
    */
   private final List<TableCell> m_cells = new ArrayList<TableCell>(); // of TableCell
   private boolean m_boxed          = false;
   private String  m_checkboxField;
   private boolean m_dashboardGroup;
   private String  m_label;
   private String  m_id;
   private ColumnWidths m_widths = null;
   private GroupAlignment m_alignment = GroupAlignment.NONE;

   public GroupAlignment getGroupAlignment()
   {
      return m_alignment;
   }

   public void setGroupAlignment(GroupAlignment a_alignment)
   {
      this.m_alignment = a_alignment;
   }

   /**
    * Separator numbers run from 0 (left edge) to the column count (right edge). Entries are kept
    * unique by hideColumnSeparator().
    */
   private List<Integer> m_unalignedColumnSeparators = new ArrayList<Integer>(); // of Integer
   private ControlOrGroup m_derivedFrom;

   /**
    * An empty table.
    */
   public Table()
   {
      this(new ILeafCellContents[0][]);
   }

   /**
    * Table of a given LeafCellContents.
    */
   public Table(ILeafCellContents a_cellContents)
   {
      this(new ILeafCellContents[]{a_cellContents});
   }  

   /**
    * Table of given LeafCellContents in a one row table.
    */
   public Table(ILeafCellContents[] a_contentsRow)
   {
      this(new ILeafCellContents[][]{a_contentsRow});
   }

   /**
    * A table with the given cell contents.
    */
   public Table(ILeafCellContents[][] a_contents)
   {
      m_numberOfRows = a_contents.length;
      m_numberOfColumns = 0;
      for (int row = 0; row < a_contents.length; ++row)
      {
         ILeafCellContents[] rowContents = a_contents[row];
         // Rows may be ragged; the widest row sets the column count, and null entries leave that
         // position without a cell.
         m_numberOfColumns = Math.max(m_numberOfColumns, rowContents.length);
         for (int col = 0; col < rowContents.length; ++col)
         {
            ILeafCellContents cellContents = rowContents[col];
            if (cellContents != null)
               addLeafCell(row, col, cellContents);
         }
      }
   }

   /**
    * Nested table with the given table as 'contents'.
    */
   public Table(Table a_table)
   {
      m_alignment = a_table.getGroupAlignment();
      m_derivedFrom = a_table.getDerivedFrom();
      m_numberOfRows    = a_table.getNumberOfRows();
      // Even an empty inner table takes one row and one column, so the nested cell at (0,0) passes
      // the fits() check in addCell().
      if (m_numberOfRows == 0)
         m_numberOfRows = 1;
      m_numberOfColumns = a_table.getNumberOfAlignedColumns();
      if (m_numberOfColumns == 0)
         m_numberOfColumns = 1;
      NestedTableCell cell = new NestedTableCell(
         0, 0,
         a_table);
      addCell(cell);
      // The spans are opened only after addCell(), so fits() checks just the origin cell;
      // spanRight() and spanBelow() later stretch the -1 spans to the table edges.
      cell.setRowSpan(-1);
      cell.setColSpan(-1);
   }

   /**
    * A table combining the given a_tables into a rectangle.
    */
   public static Table rectangle(Table[] a_tables, int a_tablesPerRow)
   {
      return new RectangleBuilder(a_tables, a_tablesPerRow).build();
   }

   public static Table rectangle(Table[] a_tables, int a_tablesPerRow, GroupAlignment a_alignment)
   {
      Table table = new RectangleBuilder(a_tables, a_tablesPerRow).build();
      table.setGroupAlignment(a_alignment);
      return table;
   }

   public static Table rectangle(List<Table> a_tables, int a_tablesPerRow)
   {
      Table[] a_tablesArray = a_tables.toArray(new Table[a_tables.size()]);
      return rectangle(a_tablesArray, a_tablesPerRow, GroupAlignment.NONE);
   }
   
   public static Table rectangle(List<Table> a_tables, int a_tablesPerRow, GroupAlignment a_alignment)
   {
      Table[] a_tablesArray = a_tables.toArray(new Table[a_tables.size()]);
      return rectangle(a_tablesArray, a_tablesPerRow, a_alignment);
   }

   public boolean equals(Object a_object)
   {
      // Only the cells are compared, regardless of order; label, id, boxing, sizes and hidden
      // separators are not compared.
      Contract.require(!Contract.isOff() && !isValid() ? "expected this table to be valid" : null);
      if ((a_object == null) || !(a_object instanceof Table))
         return false;
      Table other = (Table) a_object;
      return VectorUtil.equalBags(m_cells, other.m_cells);
   }

   public int hashCode()
   {
      // A constant hash keeps equal tables at equal hashes, because cell order does not count for
      // equality and the cells can still change.
      return 0;
   }

   public Object clone()
   {
      // Each cell is cloned, so the copy owns its own cells and changes to it do not reach this
      // table.
      Table result = new Table();
      result.m_boxed = m_boxed;
      result.m_label = m_label;
      result.m_id = m_id;
      result.m_numberOfColumns  = m_numberOfColumns;
      result.m_numberOfRows     = m_numberOfRows;
      result.m_derivedFrom      = m_derivedFrom;
      result.m_checkboxField    = m_checkboxField;
      result.m_dashboardGroup   = m_dashboardGroup;
      result.m_alignment        = m_alignment;
      for (TableCell cell : getCells())
         result.addCell((TableCell) cell.clone());
      // A new list, so hiding separators in the copy leaves this table's separators unchanged.
      result.m_unalignedColumnSeparators = new ArrayList<Integer>( m_unalignedColumnSeparators );
      return result;
   }

   public String toString()
   {
      StringBuffer result = new StringBuffer(200);
      result.append("\nTable[" +
         "rows=" + getNumberOfRows() + "," +
         "cols=" + getNumberOfColumns() + "," );
      result.append("debugid=" + (m_derivedFrom != null ? String.valueOf(m_derivedFrom.getDebugId()) : "na")  + "," );
      
      if (getBoxed())
         result.append("boxed,");
      if (hasLabel())
         result.append("label=" + getLabel() + ",");
      String separator = "\n\t";
      for (TableCell cell : getCells())
      {
         result.append(separator + cell.toString());
         separator = ",\n\t";
      }
      result.append( "\n]" );
      return result.toString();
   }


   /**
    * Moves all contents right and down by the given offset.
    */
   public void shift(int a_rowShift, int a_columnShift)
   {
      Contract.require(!Contract.isOff() && !isValid() ? "expected this table to be valid" : null);
      Contract.require(!Contract.isOff() && a_rowShift < 0
         ? "expected a non-negative row shift, instead of " + a_rowShift : null);
      Contract.require(!Contract.isOff() && a_columnShift < 0
         ? "expected a non-negative column shift, instead of " + a_columnShift : null);
      // The table grows by the shift, which leaves empty rows on top and empty columns on the
      // left. Hidden separator numbers are not moved.
      m_numberOfRows += a_rowShift;
      m_numberOfColumns += a_columnShift;
      for (TableCell cell : getCells())
      {
         cell.setRow(cell.getRow() + a_rowShift);
         cell.setColumn(cell.getColumn() + a_columnShift);
      }
   }

   /**
    * Adds all cells of a_table as new cells of this table.
    *
    * <p>a_table becomes invalid after this call.
    */
   public void overlay(Table a_table)
   {
      Contract.require(!Contract.isOff() && a_table == null ? "expected a non-null table" : null);
      Contract.require(!Contract.isOff() && !isValid() ? "expected this table to be valid" : null);
      Contract.require(!Contract.isOff() && !a_table.isValid() ? "expected a valid table" : null);
      Contract.require(!Contract.isOff() && this == a_table ? "may not overlay() table with itself" : null);
      m_numberOfColumns = Math.max(m_numberOfColumns, a_table.m_numberOfColumns);
      m_numberOfRows = Math.max(m_numberOfRows,  a_table.m_numberOfRows);
      // The derived-from source of the overlaid table replaces this one's, even when that source
      // is null.
      m_derivedFrom = a_table.getDerivedFrom();
      for (TableCell cell : a_table.getCells())
      {
         // Cells are moved, not copied; addCell() points each one at this table, which is why
         // a_table is invalidated afterwards.
         addCell(cell);
      }
      a_table.invalidate();
   }

   /**
    * Sets whether this table is boxed.
    */
   public void setBoxed(boolean a_boxed)
   {
      m_boxed = a_boxed;
   }

   /**
    * Whether this table is boxed.
    */
   public boolean getBoxed()
   {
      return m_boxed;
   }

   /**
    * Sets the source id of the checkbox field.
    */
   public void setCheckboxField(String a_sourceId)
   {
      m_checkboxField = a_sourceId;
   }

   /**
    * The source id of the checkbox field, or null if none.
    */
   public String getCheckboxField()
   {
      return m_checkboxField;
   }

   /**
    * Sets the id.
    */
   public void setId(String a_id)
   {
      m_id = a_id;
   }

   /**
    * The id.
    */
   public String getId()
   {
      return m_id;
   }

   /**
    * Label (title), or null if none.
    */
   public void setLabel(String a_label)
   {
      m_label = a_label;
   }

   /**
    * Label (title) or null if none.
    */
   public String getLabel()
   {
      return m_label;
   }

   /**
    * Whether this table has a label (title).
    */
   public boolean hasLabel()
   {
      return (m_label != null);
   }

   /**
    * All cells contained in this table.
    */
   public List<TableCell> getCells()
   {
      Contract.require(!Contract.isOff() && !isValid() ? "expected this table to be valid" : null);
      return m_cells;
   }

   /**
    * Number of rows
    */
   public int getNumberOfRows()
   {
      Contract.require(!Contract.isOff() && !isValid() ? "expected this table to be valid" : null);
      return m_numberOfRows;
   }

   /**
    * Number of columns.
    */
   public int getNumberOfColumns()
   {
      Contract.require(!Contract.isOff() && !isValid() ? "expected this table to be valid" : null);
      return m_numberOfColumns;
   }

   /**
    * Number of columns minus the hidden column separators; one more if the
    * right-hand separator is hidden.
    */
   public int getNumberOfAlignedColumns()
   {
      // Only interior hidden separators merge columns, and a hidden right edge merges nothing.
      // Example: 4 columns with separators {2,4} hidden gives 4 - 2 + 1 = 3 aligned columns.
      int result = getNumberOfColumns() - m_unalignedColumnSeparators.size();
      if (!isRHSAligned())
         result++;
      return result;
   }

   /**
    * Inverse of getNumberOfAlignedColumns().
    */
   public void setNumberOfAlignedColumns(int a_number)
   {
      // Undoes the +1 for a hidden right edge before adding back the hidden separators. With {2,4}
      // hidden, 3 aligned columns gives 4 columns.
      if (!isRHSAligned())
         a_number --;
      setNumberOfColumns(a_number + m_unalignedColumnSeparators.size());
   }

   /**
    * Number of rows to be set.
    */
   public void setNumberOfRows(int a_number)
   {
      Contract.require(!Contract.isOff() && !isValid() ? "expected this table to be valid" : null);
      // Rows may only grow, so no cell is left lying below the table.
      Contract.require(!Contract.isOff() && a_number < m_numberOfRows ? "number of rows can only be increased" : null);
      m_numberOfRows = a_number;
   }

   /**
    * Number of columns to be set.
    */
   public void setNumberOfColumns(int a_number)
   {
      Contract.require(!Contract.isOff() && !isValid() ? "expected this table to be valid" : null);
      m_numberOfColumns = a_number;
   }

   /**
    * Cell of this table at given position, or null if none.
    */
   public TableCell getCellAt(int a_row, int a_col)
   {
      Contract.require(!Contract.isOff() && !isValid() ? "expected this table to be valid" : null);
      Contract.require(!Contract.isOff() && (0 > a_row || a_row >= getNumberOfRows()) ? "expected valid row number"
         : null);
      Contract.require(!Contract.isOff() && (0 > a_col || a_col >= getNumberOfColumns())
         ? "expected valid column number" : null);
      TableCell result = null;
      for (TableCell cell : getCells())
      {
         if (cell.getRow()       == a_row &&
             cell.getColumn() == a_col)
         {
             // Two cells starting at the same position break the layout; the check reports the
             // pair, and the later cell is returned.
             Contract.check(!Contract.isOff() && result != null
                ? "Found at least two cells at position ("
                  + a_row + "," + a_col + "): " + result + " and " + cell : null);
             result = cell;
         }
      }
      return result;
   }

   /**
    * Makes all cells with an open column span (-1) span to the right edge
    * of the table.
    */
   public void spanRight()
   {
      for (TableCell cell : getCells())
      {
         if (cell.getInternalColSpan() == -1)
            cell.setInternalColSpan(getNumberOfColumns() - cell.getColumn());
      }
   }

   /**
    * Makes all cells with an open row span (-1) span to the bottom of the
    * table.
    *
    * <p>This operation can be performed before or after <kbd>spanRight()</kbd>.
    */
   public void spanBelow()
   {
      for (TableCell cell : getCells())
      {
         if (cell.getInternalRowSpan() == -1)
            cell.setInternalRowSpan(getNumberOfRows() - cell.getRow());
      }
   }

   public boolean isConcatenatable()
   {
      return !getBoxed();
   }

   public Table makeConcatenatable()
   {
      // A boxed table cannot be joined directly, so it is wrapped as the single cell of a new
      // table that is not boxed.
      Table result = isConcatenatable() ? this : new Table(this);
      Contract.ensure(!Contract.isOff() && !result.isConcatenatable()
         ? "table should have been made concatenatable" : null);
      return result;
   }

   /**
    * Computes the widths bottum up, then imposes them on all cells top down.
    */
   public void computeWidths()
   {
      computeWidthsBottumUp();
      computeWidthsTopDown();
   }

   /**
    * Computes the widths of this table from its label and cells, without
    * imposing them on the cells.
    *
    * <p>Also see contract for {@link #getWidths()}.
    */
   public void computeWidthsBottumUp()
   {
      WidthsComputer wc = new WidthsComputer();
      if (getLabel() != null)
      {
         int colspan = getNumberOfColumns();
         // The label spans all columns and needs as many characters as it has. With no columns it
         // still counts as spanning one.
         wc.add(0, (colspan > 0) ? colspan : 1, new ColumnWidths(new int[]{getLabel().length()}));
      }
      for (TableCell cell : getCells())
      {
         // Each cell's own widths must exist before its merged widths are added here.
         cell.computeWidthsBottumUp();
         wc.add(cell.getColumn(), cell.getColSpan(), cell.getMergedWidths());
      }
      wc.compute();
      m_widths = wc.getResult();
   }

   /**
    * Imposes the computed widths on all cells.
    */
   void computeWidthsTopDown()
   {
      for (TableCell cell : getCells())
      {
         cell.computeWidthsTopDown(m_widths);
      }
   }

   /**
    * Expand the inherent sizing to match the sizes given by a_widths.
    *
    * This method ensures that all spans occuring in a_widths are consistent in
    * this table (by expanding the last columns).
    */
   void expandWidths(final ColumnWidths a_widths)
   {
      // Use the spans in a_widths to make the table 'consistent'
      //
      processMergedSpansRightToLeft(new IMergedSpanProcessor()
      {
         public void process(int a_spanNr, int a_spanStart, int a_spanEnd)
         {
            IWidth desiredSpanWidth = a_widths.at(a_spanNr);
            // Width of the span without its last column. The last column then gets whatever
            // remains of the desired span width.
            IWidth currentPartialSpanWidth = m_widths.total(a_spanStart, (a_spanEnd - a_spanStart) - 1);
            IWidth desiredWidthOfLastColumnInSpan = desiredSpanWidth.subtract(currentPartialSpanWidth);
            // Example: desired span 20, the first columns of the span total 12, so the last column
            // needs 8.
            ColumnWidths w = new ColumnWidths(new IWidth[]{desiredWidthOfLastColumnInSpan}, desiredWidthOfLastColumnInSpan);
            w = w.shiftRight(a_spanEnd-1);
            // max() only widens columns, so a span that is already wide enough stays as it is.
            m_widths = m_widths.max(w);
         }
      });
   }

   /**
    * Contains the spans (including hidden columns) of the table and all children.
    */
   public ColumnWidths getWidths()
   {
      Contract.require(!Contract.isOff() && m_widths == null ? "The widths must be initialized" : null);
      return m_widths;
   }

   /**
    * Merged widths.
    *
    * <p>The columns widths of the table merged over the hidden column
    * separators.
    */
   public ColumnWidths getMergedWidths()
   {
      // One width per aligned span, because columns between hidden separators are merged.
      return  mergeOverHiddenColumnSeparators(getWidths());
   }

   /**
    * Hides a column separator.
    *
    * <p>This means that clients, when drawing lines, should avoid drawing
    * a line at that separator.
    *
    * @param a_separatorNumber ranges from 0 to getNumberOfColumns() inclusive
    */
   public void hideColumnSeparator(int a_separatorNumber)
   {
      Contract.require(!Contract.isOff() && (0 > a_separatorNumber || a_separatorNumber > getNumberOfColumns())
         ? "expected a valid separator number, instead of " + a_separatorNumber : null);
      Integer separator = new Integer(a_separatorNumber);
      // A duplicate would throw off getNumberOfAlignedColumns(), which counts list entries.
      if (!m_unalignedColumnSeparators.contains(separator))
         m_unalignedColumnSeparators.add(separator);
   }

   public boolean isLHSAligned()
   {
      return isColumnSeparatorAligned(0);
   }

   public boolean isRHSAligned()
   {
      return isColumnSeparatorAligned(getNumberOfColumns());
   }

   public boolean isColumnSeparatorAligned(int a_separatorNumber)
   {
      return !m_unalignedColumnSeparators.contains(new Integer(a_separatorNumber));
   }

   public Table makeVerticallyConcatenatable()
   {
      Contract.require(!Contract.isOff() && !isConcatenatable()
         ? "can only make vertically concatenatable if already concatenatable" : null);
      Contract.require(!Contract.isOff() && !isLHSAligned()
         ? "can only make vertically concatenatable if LHS aligned" : null);

      // Spans are handled right to left, so shrinking a span to one column only renumbers columns
      // that have already been handled.
      processMergedSpansRightToLeft(new IMergedSpanProcessor()
      {
         public void process(int a_spanNr, int a_spanStart, int a_spanEnd)
         {
            // Single-column spans need no nesting. A span whose edges cut through a cell cannot be
            // nested without splitting that cell.
            if ((a_spanEnd - a_spanStart) > 1 &&
                !cellsSplitBy(a_spanStart, a_spanEnd))
               convertToNestedTable(a_spanStart, a_spanEnd);
         }
      });

      // If interior separators are still hidden, the whole table is nested into a single column.
      if (!isVerticallyConcatenatable())
         mergeColumns();

      Contract.ensure(!Contract.isOff() && !isVerticallyConcatenatable()
         ? "this table should be vertically concatenatable" : null);
      return this;
   }

   /**
    * Merges all columns.
    */
   public void mergeColumns()
   {
      int oldNrOfAlignedColumns = getNumberOfAlignedColumns();

      // The clone must be taken before makeEmpty() clears the cells and the separator list.
      Table nestedTable = (Table) clone();
      makeEmpty();

      setNumberOfRows(nestedTable.getNumberOfRows());
      // The outer table gets one column per aligned column of the old table, so the aligned count
      // is unchanged.
      setNumberOfColumns(nestedTable.getNumberOfAlignedColumns());

      NestedTableCell cell = new NestedTableCell(0, 0, nestedTable);
      addCell(cell);
      cell.setRowSpan(-1);
      cell.setColSpan(-1);

      Contract.ensure(!Contract.isOff() && getNumberOfColumns() != oldNrOfAlignedColumns
         ? "number of columns should be correct" : null);
      Contract.ensure(!Contract.isOff() && getNumberOfAlignedColumns() != oldNrOfAlignedColumns
         ? "number of aligned columns should be correct" : null);
   }

   public boolean isVerticallyConcatenatable()
   {
      return (isConcatenatable() && isLHSAligned() && allNonRHSColumnSeparatorsAligned());
   }

   private boolean allNonRHSColumnSeparatorsAligned()
   {
      Iterator iter = m_unalignedColumnSeparators.iterator();
      while (iter.hasNext())
      {
         int separator = ((Integer) iter.next()).intValue();
         if (separator != getNumberOfColumns())
            return false;
      }
      return  true;
   }

   private boolean cellsSplitBy(int a_spanStart, int a_spanEnd)
   {
      return  cellsSplitBy(a_spanStart) ||
              cellsSplitBy(a_spanEnd);
   }

   private boolean cellsSplitBy(int separator)
   {
      for (TableCell cell : getCells())
      {
         // A separator splits a cell only if it lies strictly inside the cell's span; a separator
         // on the cell's edge does not.
         if (cell.getColumn() < separator &&
             separator < cell.getColumn() + cell.getColSpan())
            return true;
      }
      return false;
   }

   private void convertToNestedTable(int a_spanStart, int a_spanEnd)
   {
      Contract.require(!Contract.isOff() && cellsSplitBy(a_spanStart, a_spanEnd)
         ? "new nested table may not split an existing cell" : null);
      int spanWidth = a_spanEnd - a_spanStart;

      Table nestedTable = new Table();
      nestedTable.setNumberOfRows(getNumberOfRows());
      nestedTable.setNumberOfColumns(spanWidth);

      ListIterator<TableCell> listIter = getCells().listIterator();
      while (listIter.hasNext())
      {
         TableCell cell = listIter.next();
         int column = cell.getColumn();
         if ((a_spanStart <= column) &&
             (column < a_spanEnd))
         {
            // Cells inside the span move into the nested table at column numbers relative to the
            // span start, and are removed through the iterator so the loop keeps going.
            cell.setColumn(column - a_spanStart);
            nestedTable.addCell(cell);
            listIter.remove();
         }
         else if (column >= a_spanEnd)
         {
            // The span becomes one column, so cells on its right move left by spanWidth - 1.
            // Example: span [1,4) in 6 columns; column 5 becomes 3 and the table has 4 columns.
            cell.setColumn(column - spanWidth + 1);
         }
      }
      int originalNumberOfColumns = getNumberOfColumns();
      m_numberOfColumns = originalNumberOfColumns - spanWidth + 1;

      NestedTableCell newCell = new NestedTableCell(0, a_spanStart, nestedTable);
      addCell(newCell);
      newCell.setRowSpan(-1);
      // The nested cell gets an open column span only when the span reached the right edge;
      // otherwise it keeps its default span.
      if (a_spanEnd == originalNumberOfColumns)
         newCell.setColSpan(-1);

      // Walks backwards so remove(i) does not skip entries. Separators right of the span shift
      // left, those inside it disappear, and the start separator stays.
      for (int i = m_unalignedColumnSeparators.size()-1; i >= 0; --i)
      {
         int separatorNumber = m_unalignedColumnSeparators.get(i).intValue();
         if (separatorNumber >= a_spanEnd)
            m_unalignedColumnSeparators.set(i, new Integer(separatorNumber - spanWidth + 1));
         else if (separatorNumber > a_spanStart)
            m_unalignedColumnSeparators.remove(i);
      }
      // The nested table hides its interior separators, so it keeps the same merged look as the
      // span it replaces.
      for (int i = 1; i < spanWidth; ++i)
         nestedTable.hideColumnSeparator(i);
      // Carries a hidden right edge of the span into the nested table.
      if (!isColumnSeparatorAligned(a_spanEnd))
         nestedTable.hideColumnSeparator(spanWidth);
   }

   private void makeEmpty()
   {
      m_cells.clear();
      m_numberOfRows = 0;
      m_numberOfColumns = 0;
      m_unalignedColumnSeparators.clear();
   }

   /**
    * @param a_processor a_processor.process(a_spanNr, a_spanStart, a_spanEnd)
    * will be called for each merged span, from right to left.
    */
   public void processMergedSpansRightToLeft(IMergedSpanProcessor a_processor)
   {
      // Span numbers count down from the number of aligned columns to 0. Separator i is the left
      // edge of column i, and column 0 always starts a span.
      int spanNumber = getNumberOfAlignedColumns();
      int spanEnd = getNumberOfColumns();
      for (int i = getNumberOfColumns()-1; i >= 0; --i)
      {
         boolean separatorMarksLeftSideOfSpan = isColumnSeparatorAligned(i) || i == 0;
         if (separatorMarksLeftSideOfSpan)
         {
            --spanNumber;
            Contract.check(!Contract.isOff() && spanNumber < 0
               ? "span number may not become negative -- error in getNumberOfAlignedColumns()?" : null);
            // Example: 4 columns with separator 2 hidden gives the calls (2,3,4), (1,1,3) and
            // (0,0,1).
            a_processor.process(spanNumber, i, spanEnd);
            spanEnd = i;
         }
      }
   }

   /**
    * True iff we can 'place' this inside this table, i.e.,
    * (1) rowSpan does not go beyond this table's rows
    * (2) column does not go beyond this table's columns
    */
   boolean fits(TableCell a_cell)
   {
      if (m_numberOfRows < a_cell.getRow() + a_cell.getRowSpan())
         return false;
      int colSpan = a_cell.getInternalColSpan();
      // An open span (-1) counts as one column here; spanRight() settles its real extent later.
      if (colSpan == -1)
         colSpan = 1;
      if (m_numberOfColumns < a_cell.getColumn() + colSpan)
         return false;
      return true;
   }

   private void invalidate()
   {
      Contract.require(!Contract.isOff() && !isValid() ? "expected this table to be valid" : null);
      m_valid = false;
   }

   private boolean isValid()
   {
      return m_valid;
   }

   /**
    * Adds a LeafCell to this table.
    *
    * @param a_row indicates the row index of the new leafCell
    * @param a_col indicates the column index of the new leafCell
    * @param a_contents not null
    */
   public void addLeafCell(int a_row, int a_col, ILeafCellContents a_contents)
   {
      Contract.require(!Contract.isOff() && !isValid() ? "expected this table to be valid" : null);
      addCell(new LeafCell(a_row, a_col, a_contents));
   }

   /**
    * Adds a_cell to this table
    *
    * <p>a_cell becomes part of this table.
    *
    * <p>Requires that the cell fits the table, see {@link #fits}.
    */
  public void addCell(TableCell a_cell)
  {
     // Needs fits(), so the row and column counts must be set before cells are added.
     Contract.require(!Contract.isOff() && !fits(a_cell)
        ? "the cell to be added should fit the table" : null);
     a_cell.setTable(this);
     m_cells.add(a_cell);
  }

  private ColumnWidths mergeOverHiddenColumnSeparators(final ColumnWidths a_widths)
  {
     class Merger implements IMergedSpanProcessor
     {
        /**
         * Spans are merged right to left, so the indices of spans still to be merged stay valid
         * after each merge.
         */
        private ColumnWidths m_result = a_widths;
        public void process(int a_spanNr, int a_spanStart, int a_spanEnd)
        {
           m_result = m_result.merge(a_spanStart, a_spanEnd - a_spanStart);
        }
        public ColumnWidths getResult()
        {
           return m_result;
        }
     }
     Merger m = new Merger();
     processMergedSpansRightToLeft(m);
     return m.getResult();
  }

  /**
    * Whether this table is a dashboard group.
    */
   public boolean isDashboardGroup()
   {
      return m_dashboardGroup;
   }

   public void setDashboardGroup(boolean a_dashboardGroup)
   {
      m_dashboardGroup = a_dashboardGroup;
   }

   public ControlOrGroup getDerivedFrom()
   {
      return m_derivedFrom;
   }

   public void setDerivedFrom(ControlOrGroup a_derivedFrom)
   {
      m_derivedFrom = a_derivedFrom;
   }

   public Element toXML()
   {
      Element tableElement = new Element("table");

      // An invalidated table has handed its cells to another table, so only its own attributes are
      // written.
      if (isValid())
      {
         tableElement.setAttribute("rows", String.valueOf(getNumberOfRows()));
         tableElement.setAttribute("cols", String.valueOf(getNumberOfColumns()));
      }
      else
      {
         tableElement.setAttribute("valid","false");
      }

      tableElement.setAttribute("alignment", getGroupAlignment().toString());

      if (m_derivedFrom != null)
      {
         tableElement.setAttribute("derived_debugid", String.valueOf(m_derivedFrom.getDebugId()));
      }

      if (m_id != null)
      {
         tableElement.setAttribute("id", m_id);
      }

      if (getBoxed())
         tableElement.setAttribute("boxed", "true");

      if (hasLabel())
         tableElement.setAttribute("label", getLabel());

      if (isValid())
      {
         for (TableCell cell : getCells())
            tableElement.addContent(cell.toXML());
      }

      return tableElement;
   }

   public interface IMergedSpanProcessor
   {
      public void process(int a_spanNr, int a_spanStart, int a_spanEnd);
   }

}

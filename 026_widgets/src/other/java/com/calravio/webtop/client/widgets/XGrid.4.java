/*
 * XGrid is a Swing panel that shows datasource rows in a table of columns, row headers and a
 * frozen header part. Row clicks go through onChangeRowSelection, which updates the selection from
 * the Shift and Control modifiers and reports the result to the grid listener. Columns register
 * themselves in m_columns and in a name index as they are constructed, so they must be built in
 * display order; the shared counters m_lastRealColumn and m_initialHiddenColumns link each column
 * to the ones built before it. Layout height is turned into a record count for the datasource, and
 * two component sets drive next and previous focus movement.
 */
package com.calravio.webtop.client.widgets;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.ICustomizeHandler;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridListener;
import com.calravio.webtop.client.utils.ArrayableVector;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

/**
 * xGrid is a widget used to render tables.
 */
public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner,
        ChangeListener, MouseListener, FrameworkReferent {
    // containers for scrolling each portion of the widget
    protected GridScrollPane m_scrollPane;
    /**
     * Panel above the rows; while it holds no components the non-record height counts as unknown,
     * and once filled its height is part of that non-record height.
     */
    protected JPanel m_freezedColumnHeaderPart;
    protected AbstractFixedColumn m_rightFixedColumn;
    /**
     * Starts one pixel above the text field height; getMinimumSize reserves room for four rows of
     * this height.
     */
    protected int m_tallestWidgetInRow = Framework.TEXTFIELD_HEIGHT + 1;

    protected int[] m_noOfFreezedColumns = new int[1]; // making it an array,
    // so that can
    // be modified
    private IGridListener m_gridListener;

    /**
     * Holds one header per row, by row index; in ncrs mode the selection is read from these
     * headers' selected flags rather than from m_selectedRows.
     */
    private ArrayableVector<RowHeader> m_rowHeaders = new ArrayableVector<RowHeader>();

    private AbstractFormWidget m_form;

    /**
     * A column's position in this vector equals its m_index, since each Column constructor appends
     * itself at the current size.
     */
    protected Vector<Column> m_columns = new Vector<Column>();
    private Vector<Column> m_sortedColumns = null;
    /**
     * Maps a database column name to every index that uses it; a name can occur more than once, so
     * each value is a vector of indices.
     */
    private Hashtable<String, Vector<Integer>> m_columnIndexByColumnName = new Hashtable<String, Vector<Integer>>();
    /**
     * Index of the latest column that became a real column; each nameless column built afterwards
     * becomes a continuation of it. Stays -1 until the first real column exists.
     */
    private int m_lastRealColumn = -1;
    /**
     * Number of columns created hidden so far; it is subtracted from each later visible column's
     * index to give its display order.
     */
    private int m_initialHiddenColumns = 0;

    // most recent data provided
    protected AbstractDatasource m_dataSource;

    // selected rows
    private Vector<Integer> m_selectedRows = null;
    /**
     * Snapshot of the selection taken before every change handled in onChangeRowSelection.
     */
    private Vector<Integer> m_previousSelectedRows = null;

    // customization mode
    private boolean m_customize = false;

    // ncrs mode
    private boolean m_ncrsMode = false;

    // selectable?
    private boolean m_selectable;
    /**
     * Set by setisCDF; only then does cdfChangedInAnotherGrid add a column this grid lacks.
     */
    private boolean m_isCDF = false;

    protected Framework m_framework;
    /**
     * Grid components in focus order; getNextComponent and getPreviousComponent search here first.
     */
    private ComponentSet m_gridComponentSet = new ComponentSet();
    /**
     * Filter components, used for focus movement only when the current component belongs to this
     * set.
     */
    private ComponentSet m_filterComponentSet = new ComponentSet();

    /**
     * Updates the row selection for a row being selected or deselected, taking
     * the shift and control modifiers into account, and notifies the grid
     * listener.
     */
    private void onChangeRowSelection(boolean isSelecting, int rowIndex, int modifiers) {
        // Clicks on a non-selectable grid change nothing and notify no listener.
        if (!m_selectable) {
            return;
        }

        boolean isShift = false;
        boolean isControl = false;

        // Modifiers are tested with the legacy CTRL_MASK and SHIFT_MASK bits, so the caller must
        // pass those older-style masks.
        if (((modifiers & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)) {
            isControl = true;
        }

        if (((modifiers & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK)) {
            isShift = true;
        }

        // Created lazily so the first click has a vector to update.
        if (m_selectedRows == null) {
            m_selectedRows = new Vector<Integer>();
        }

        // store the current selected rows
        m_previousSelectedRows = new Vector<Integer>(m_selectedRows);

        // fire event of change with the collection of removed rows
        Vector removedRows = new Vector();

        // In ncrs mode m_selectedRows is left as it is: only the clicked row and an empty removed
        // list are forwarded, and getSelectedRows reads the row headers instead. A deselect with
        // Shift held and Control not held forwards nothing.
        if (m_ncrsMode) {
            if (isSelecting || isControl) {
                Vector tempRows = new Vector();
                tempRows.addElement(new Integer(rowIndex));
                m_gridListener.changeRowSelection(tempRows, removedRows, isShift, isControl);
            } else if (!isSelecting && !isShift) {
                // Reached only for a deselect with neither modifier, so reporting both flags as
                // false matches the real state.
                boolean isShiftShort = false;
                boolean isControlShort = false;
                Vector tempRows = new Vector();
                tempRows.addElement(new Integer(rowIndex));
                m_gridListener.changeRowSelection(tempRows, removedRows, isShiftShort, isControlShort);
            }
        } else {
            if (isSelecting) {
                // Shift extends from the current selection's lowest or highest row to the clicked
                // one. Example: with {5,6} selected, a Shift-click on 2 appends 2,3,4, and one on
                // 9 appends 7,8,9. Only the minimum and maximum count, so with {2,8} a Shift-click
                // on 5 appends just 5.
                if (isShift && m_selectedRows.size() > 0) {
                    int firstRow = getFirstSelectedRow();
                    int lastRow = getLastSelectedRow();

                    if (rowIndex < firstRow) {
                        for (int i = rowIndex; i < firstRow; i++) {
                            m_selectedRows.addElement(new Integer(i));
                        }
                    } else if (rowIndex > lastRow) {
                        for (int i = lastRow + 1; i <= rowIndex; i++) {
                            m_selectedRows.addElement(new Integer(i));
                        }
                    } else {
                        m_selectedRows.addElement(new Integer(rowIndex));
                    }
                } else if (isControl) {
                    m_selectedRows.addElement(new Integer(rowIndex));
                } else {
                    // A plain click hands the old vector over as the removed rows and starts a
                    // fresh selection holding only the clicked row.
                    removedRows = m_selectedRows;
                    m_selectedRows = new Vector<Integer>();
                    m_selectedRows.addElement(new Integer(rowIndex));
                }
            } else if (!isShift && !isControl) {
                // A copy is taken here because the same vector is cleared below; the clicked row
                // stays selected, so it is left out of the removed rows.
                removedRows = new Vector(m_selectedRows);
                // Collections.singleton makes removeAll drop every occurrence of the clicked row,
                // not only the first.
                removedRows.removeAll(Collections.singleton(new Integer(rowIndex)));
                m_selectedRows.clear();
                m_selectedRows.addElement(new Integer(rowIndex));
            } else {
                // Deselecting with a modifier removes only that row; removeElement drops its first
                // occurrence.
                removedRows.addElement(new Integer(rowIndex));
                m_selectedRows.removeElement(new Integer(rowIndex));
            }

            // The listener receives the grid's own selection vector, so later clicks change the
            // same object it was handed.
            m_gridListener.changeRowSelection(m_selectedRows, removedRows, isShift, isControl);
        }
    }

    public AbstractFormWidget getForm() {
        return m_form;
    }

    /**
     * Identifies the tab that we are on and returns it.
     * 
     * @return String
     */
    public String getTabNumber() {
        // Falls back to "1" when there is no XContainer ancestor, or when that container's id is
        // null or "-1".
        String val = "1";
        Component parentContainer = getParent();
        // Walks up the parent chain and stops at the nearest XContainer.
        while (parentContainer != null) {
            if (parentContainer instanceof XContainer) break;
            parentContainer = parentContainer.getParent();
        }
        if (parentContainer != null) {
            val = ((XContainer) parentContainer).getContainerId();
            if (val == null || val.equals("-1")) val = "1";
        }
        return val;
    }

    /**
     * Return the list of selected rows
     * 
     * @return Vector -- A collection of row indeces which are selected
     *         in this grid.
     */
    public Vector<Integer> getSelectedRows() {
        // In ncrs mode a new vector is built on each call, with indices in descending order
        // because the scan runs from the last header down. Otherwise the internal vector itself is
        // returned, which is null before the first selectable click.
        if (m_ncrsMode) {
            Vector selected = new Vector();
            int iLast = m_rowHeaders.getSize();

            for (int i = iLast - 1; i >= 0; i--) {
                RowHeader row = (RowHeader) m_rowHeaders.getElementAt(i);
                if ((row != null) && row.isSelected()) {
                    selected.addElement(i);
                }
            }
            return selected;
        } else {
            return m_selectedRows;
        }
    }

    private int getFirstSelectedRow() {
        // Requires a non-empty selection, since get(0) throws otherwise; the only caller first
        // checks that the size is above zero.
        int firstRow = m_selectedRows.get(0);
        Iterator<Integer> iterator = m_selectedRows.iterator();
        while (iterator.hasNext()) {
            Integer row = iterator.next();
            if (row < firstRow) {
                firstRow = row;
            }
        }
        return firstRow;
    }

    private int getLastSelectedRow() {
        // Same precondition as getFirstSelectedRow; the scan keeps the largest index.
        int lastRow = m_selectedRows.get(0);
        Iterator<Integer> iterator = m_selectedRows.iterator();
        while (iterator.hasNext()) {
            Integer row = iterator.next();
            if (row > lastRow) {
                lastRow = row;
            }
        }
        return lastRow;
    }

    public int getLastEnabledRow() {
        // Always reports that there is no last enabled row.
        return -1;
    }

    public String getColumnName(int index) {
        // The index is a position in m_columns; an index outside the vector makes elementAt throw.
        return ((Column) m_columns.elementAt(index)).m_name;
    }

    public void setColumnName(int index, String name) {
        ((Column) m_columns.elementAt(index)).m_name = name;
    }

    public int getColumnSize(int index) {
        return ((Column) m_columns.elementAt(index)).m_size;
    }

    public Vector<Column> getColumns() {
        return m_columns;
    }

    private int getVisibleColumnsCount() {
        int n = 0;
        Enumeration enumeration = m_columns.elements();
        while (enumeration.hasMoreElements()) {
            Column col = (Column) enumeration.nextElement();
            if (col.isVisible()) n++;
        }

        return n;
    }

    /**
     * Stops at the first visible column instead of counting all of them.
     */
    private boolean hasVisibleColumns() {
        Iterator<Column> it = m_columns.iterator();
        while (it.hasNext()) {
            Column col = (Column) it.next();
            if (col.isVisible()) { return true; }
        }

        return false;
    }

    public ArrayableVector<Integer> getColumnsInCurrentOrder() {
        // Slot k receives the m_columns index of the visible column whose m_order is k. Example:
        // columns A (order 1), B (hidden), C (order 0) give [2, 0]. Slots that no visible column
        // claims are skipped as null by callers.
        ArrayableVector order = new ArrayableVector();

        int max = m_columns.size();

        for (int i = 0; i < max; i++) {
            Column column = (Column) m_columns.elementAt(i);
            if (column.isVisible()) {
                order.setElementAt(new Integer(i), column.m_order);
            }
        }

        return order;
    }

    /**
     * Do nothing here.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    /**
     * Copy selected rows to the clip board.
     */
    public void copySelectedRowsToClipBoard() {
        // Produces tab-separated text with one line per selected row and the cells in display
        // order.
        StringBuffer buffer = new StringBuffer();

        // need to look at columns in order
        ArrayableVector columnOrder = getColumnsInCurrentOrder();

        int maxSize = columnOrder.getSize();

        // Which rows are copied is decided by the datasource's own selection, not by this grid's
        // m_selectedRows.
        Vector selectedRows = m_dataSource.getSelectedRows();
        int selectedRowCount = selectedRows.size();
        int i, j;

        for (i = 0; i < selectedRowCount; i++) {
            int rowIndex = ((Integer) selectedRows.elementAt(i)).intValue(); // Vector.elementAt(int)
            // will return
            // Object, not int

            // and get the actual datarow itself
            AbstractDatasource.FieldRow row = m_dataSource.getFieldRow(rowIndex);

            // go through all the columns
            for (j = 0; j < maxSize; j++) {
                Integer realColumnNumW = (Integer) columnOrder.getElementAt(j);
                // Null slots are display positions no visible column fills, so they add no cell.
                if (realColumnNumW != null) {
                    int realColumnNum = realColumnNumW.intValue();
                    // and the selected value
                    buffer.append(row.getField((m_columns.elementAt(realColumnNum)).m_colName).getValueForCopy()); // append
                    // cell
                    // data
                    buffer.append("\t");
                }
            }

            buffer.append("\n");
        }

        String value = buffer.toString();

        // With no selected rows the text is empty and the clipboard is left unchanged; with rows
        // but no visible columns, each row still adds a newline and that text is copied.
        if (value.length() > 0) {
            // The grid registers as clipboard owner; its lostOwnership does nothing.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(value), this);
        }
    }

    /**
     * Get a list of the grid column widths
     * 
     * @return a hashtable of the column widths
     */
    public Hashtable<String, String> getColumnWidths() {
        // Keys are database column names and values are widths as strings; when two columns share
        // a name, the later one in display order wins.
        Hashtable colWidths = new Hashtable();

        // need to set in order
        ArrayableVector columnOrder = getColumnsInCurrentOrder();

        // go through all the columns
        int maxSize = columnOrder.getSize();
        for (int i = 0; i < maxSize; i++) {
            Integer realColumnNumW = (Integer) columnOrder.getElementAt(i);
            if (realColumnNumW != null) {
                int realColumnNum = realColumnNumW.intValue();
                Column col = (Column) m_columns.elementAt(realColumnNum);
                if (col != null) {
                    // Scales the width to 75 percent and rounds half up: a width of 130 gives 97.5
                    // + 0.5 = 98.0, stored as "98".
                    Integer colWidth = new Integer((int) (75 * col.getWidth() / 100.0 + 0.5));
                    colWidths.put(col.m_colName, colWidth.toString());
                }
            }
        }
        return colWidths;
    }

    public void customizeColumns() {
        // When the backend shows the dialog, current customizations are saved before the
        // datasource is asked to personalize.
        if (m_form.isCUFIDialogByBackend()) {
            saveCustomizations(false);
            m_dataSource.personalize();
        } else {
            // The local dialog is queued on the response handling thread rather than shown from
            // the calling thread.
            Runnable customizeColumns = new Runnable() {
                public void run() {
                    CustomizeColumnsDialog dlg = new CustomizeColumnsDialog();
                    dlg.showModal();
                }
            };
            m_framework.getCommLib().getResponseHandleThread().addRunnable(customizeColumns);
        }
    }

    public void customize(ICustomizeHandler handler) {
        // Replaces everything in the panel with a single label and marks the grid as being
        // customized.
        m_customize = true;
        removeAll();
        add(new JLabel(m_framework.getResource("CUSTOMIZE.nogrid")));
    }

    public Column getColumn(String column) {
        int maxSize = m_columns.size();

        for (int i = 0; i < maxSize; i++) {
            final Column col = (Column) m_columns.elementAt(i);

            // Returns the first column whose database name matches, or null; the argument must not
            // be null, since equals is called on it.
            if (column.equals(col.m_colName)) { return col; }
        }

        return null;
    }

    /**
     * This method keeps the grid columns (mostly CDF columns) synchronized when
     * cdf changes occur.
     * 
     * @param cdfColumn
     *            The column whose hidden status has changed.
     * @param isHidden
     *            Boolean indicating if the column is hidden or shown.
     */
    public void cdfChangedInAnotherGrid(Column cdfColumn, boolean isHidden) {
        // Showing a column clears the forever-hidden flag on the first matching CDF column only.
        if (!isHidden) {
            boolean found = false;

            Enumeration enumeration = m_columns.elements();
            while (enumeration.hasMoreElements()) {
                Column col = (Column) enumeration.nextElement();
                if (col.isCDF()) {
                    if (cdfColumn.m_colName.equals(col.m_colName)) {
                        col.m_foreverHidden = false;
                        found = true;
                        break;
                    }
                }
            }

            // When no matching CDF column exists and this grid is a CDF grid, a string column is
            // added to the datasource and a matching column to the grid.
            if (!found && m_isCDF) {
                // datasource column
                m_dataSource.addColumn(cdfColumn.m_colName, "string", false, false, null, null);

                // grid column
                addColumn(cdfColumn.m_name, cdfColumn.m_colName, cdfColumn.m_group, cdfColumn.m_size, cdfColumn.m_maxSize,
                        true, false, false, true);
            }
        } else {
            // Hiding marks every matching CDF column as forever hidden, because this loop does not
            // stop at the first match.
            Enumeration enumeration = m_columns.elements();
            while (enumeration.hasMoreElements()) {
                Column col = (Column) enumeration.nextElement();
                if (col.isCDF()) {
                    if (cdfColumn.m_colName.equals(col.m_colName)) {
                        col.setForeverHidden();
                    }
                }
            }
        }
    }

    public void setisCDF() {
        m_isCDF = true;
    }

    public int getNoOfFreezedColumns() {
        return m_noOfFreezedColumns[0];
    }

    /**
     * Check the correctness of data before any resize call.
     * 
     * @param gridSize
     *            the height of the grid
     * @param noneRecordSize
     *            the height of the parts that hold no records, -1 if unknown
     * @return true if it is ok to proceed with the resize call. false skip of
     *         the resize call.
     */
    protected boolean doResizeCall(int gridSize, int noneRecordSize) {
        // Refuses while the non-record height is unknown (-1) or the grid has no height, for
        // example before it has been laid out.
        return (noneRecordSize != -1 && gridSize != 0);
    }

    /**
     * This method is based on the current size of the grid panel it determines
     * the number of records that can be displayed in the grid.
     */
    private void fitToSize() {
        // Deferred with invokeLater, so the sizes are read on the event thread after events
        // already queued there.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                int gridSize = getGridSize();
                int borderSize = getBorderSize();
                int noneRecordSize = getNoneRecordSize();

                if (doResizeCall(gridSize, noneRecordSize)) {
                    // Example: a height of 300, borders of 2 and a non-record height of 40 leave
                    // 258 pixels for getNoOfRows to turn into a record count.
                    int innerGridSize = gridSize - borderSize - noneRecordSize;
                    int nrOfRowsDisplayed = getNoOfRows(innerGridSize);
                    m_dataSource.setNumberOfRecords(nrOfRowsDisplayed);
                }
            }

        });
    }

    /**
     * Returns the size of the grid.
     * 
     * @return int
     */
    protected int getGridSize() {
        return getHeight();
    }

    protected int getBorderSize() {
        int borderSize = 0;
        Border b = getBorder();
        if (b != null) {
            // Counts only the top and bottom insets, because only height matters here.
            borderSize = b.getBorderInsets(this).bottom + b.getBorderInsets(this).top;
        }
        return borderSize;
    }

    protected int getNoneRecordSize() {
        int noneRecordSize = -1;
        // Stays -1, meaning unknown, while the header part has no components.
        if (m_freezedColumnHeaderPart.getComponentCount() != 0) {
            noneRecordSize = m_freezedColumnHeaderPart.getSize().height + m_freezedColumnHeaderPart.getInsets().top
                    + m_freezedColumnHeaderPart.getInsets().bottom;

            // A visible horizontal scroll bar takes height from the rows, so it counts as
            // non-record space.
            if (m_scrollPane.getHorizontalScrollBar().isVisible()) {
                noneRecordSize += m_scrollPane.getHorizontalScrollBar().getHeight();
            }
        }
        return noneRecordSize;
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension minSize = super.getMinimumSize();
        // Keeps room for the headers plus four rows: headers of 30 and rows of 21 need at least
        // 114. While the header part is empty the -1 lowers this by one.
        minSize.height = Math.max(minSize.height, getNoneRecordSize() + m_tallestWidgetInRow * 4);
        return minSize;
    }

    /**
     * Re-calculation of the number of rows needed. This is based on the current
     * height of the grid panel.
     */
    public void determiationNrOfRowsNeeded() {
        // Returns before the row count is updated, since fitToSize only queues the work.
        fitToSize();
    }

    /**
     * @return Returns the m_sortedColumns.
     */
    public Vector<Column> getSortedColumns() {
        return m_sortedColumns;
    }

    /**
     * Return a reference to the fixed column on the right side of the grid.
     */
    protected AbstractFixedColumn getFixedColumn() {
        return m_rightFixedColumn;
    }

    public Component getFirstGridComponent() {
        return m_gridComponentSet.getFirst();
    }

    public Component getFirstGridFilterComponent() {
        return m_filterComponentSet.getFirst();
    }

    public static XGrid getContainingXGrid(Component component) {

        Container container = null;

        // The search starts at the component's parent, so a component that is itself an XGrid is
        // not returned.
        container = findContainingXGrid(component);

        if (container != null) {
            return (XGrid) container;
        }

        return null;

    }

    /**
     * Recurses up the parent chain and returns the first XGrid found, or null once the top is
     * passed.
     */
    private static Container findContainingXGrid(Component component) {

        Container parent = null;

        if (component != null) {
            parent = component.getParent();
        }

        if (parent != null) {
            if (parent instanceof XGrid) {
                return parent;
            }

            return findContainingXGrid(parent);
        }

        return parent;
    }

    /*
     * returns the next component in the grid, falling back to the filter
     * components; null if there is none.
     */
    public Component getNextComponent(Component component) {

        // When the next stop is a row header, focus goes to that row's first editable component if
        // it has one; otherwise the header itself is returned.
        Component nextComponent = m_gridComponentSet.getNext(component);
        if (nextComponent instanceof RowHeader) {
            RowHeader row = (RowHeader) nextComponent;

            if ((row.getFirstEditableComponentInRow()) != null) {
                nextComponent = row.getFirstEditableComponentInRow();
            }

        }
        // The filter set is used only when the grid set gives nothing and the component belongs to
        // the filter set.
        if ((nextComponent == null) && (m_filterComponentSet.contains(component))) {

            nextComponent = m_filterComponentSet.getNext(component);

        }
        return nextComponent;
    }

    /*
     * returns the previous component in the grid, falling back to the filter
     * components; null if there is none.
     */
    public Component getPreviousComponent(Component component) {
        // Unlike getNextComponent, row headers are returned as they are without jumping into the
        // row.
        Component prevComponent = m_gridComponentSet.getPrevious(component);

        if ((prevComponent == null) && (m_filterComponentSet.contains(component))) {
            prevComponent = m_filterComponentSet.getPrevious(component);
        }
        return prevComponent;
    }

    /**
     * Use this panel to hold any fixed columns.
     */
    protected abstract class AbstractFixedColumn extends JPanel {

        public AbstractFixedColumn(LayoutManager manager) {
            super(manager);
        }

        public AbstractFixedColumn() {
            super();
        }

        public abstract void setRowHeight(int rowNo, int rowHeight);

        public abstract void setColumnHeaderHeight(int height);

        public abstract void rebuild();

        public abstract void setLayoutInRows();

        public abstract void createColumnBottomFiller(GridBagConstraints constraints);

        public abstract void handleRowAddedEvent(int row);

        public abstract void renderColumnHeader();
    }

    /**
     * Panel listing the visible columns with a text field for the width of
     * each.
     */
    public class ChangeColumnWidthPanel extends JPanel {
        /**
         * Runs in step with m_columnWidth: entry i is the m_index of the column edited by text
         * field i.
         */
        private Vector<Integer> m_textToColumn;
        private Vector<JTextField> m_columnWidth;
        JPanel m_colwidths;

        public ChangeColumnWidthPanel() {
            super();
            m_textToColumn = new Vector<Integer>();
            m_columnWidth = new Vector<JTextField>();

            m_colwidths = new JPanel();
            JScrollPane colwidthscroll;

            colwidthscroll = new JScrollPane(m_colwidths);
            colwidthscroll.setPreferredSize(new Dimension(325, 200));

            m_colwidths.setLayout(new GridBagLayout());
            // Called after the GridBagLayout is set, because populate adds with
            // GridBagConstraints.
            populate();

            add(colwidthscroll);
        }

        public void populate() {
            GridBagConstraints c = new GridBagConstraints();

            c.anchor = GridBagConstraints.NORTHWEST;
            // Starts at -1 so that the first real column moves it to row 0.
            c.gridy = -1;

            ArrayableVector columnOrder = getColumnsInCurrentOrder();

            int maxColumnCnt = columnOrder.getSize();
            int i, realColumnNum;
            Integer realColumnNumW;
            String columnName;

            for (i = 0; i < maxColumnCnt; i++) {
                realColumnNumW = (Integer) columnOrder.getElementAt(i);
                if (realColumnNumW != null) {
                    realColumnNum = ((Integer) realColumnNumW).intValue();
                    Column col = (Column) m_columns.elementAt(realColumnNum);
                    // A real column starts a new row with its label in cell 0 and its field in
                    // cell 1; each continuation stays on that row one cell further right. Example:
                    // real A with continuation A2 gives label, field A and field A2 on one row.
                    if (col.m_real) {
                        c.gridy++;
                        c.gridx = 0;
                        columnName = col.m_name.replace('\n', ' ');
                        m_colwidths.add(new JLabel(columnName), c);
                        c.gridx = 1;
                    } else {
                        c.gridx++;
                    }
                    JTextField tfield = new JTextField();
                    // Column sizes kept in pixels are converted first so that the field shows
                    // m_size.
                    if (col.m_useColumnSize) {
                        col.setPixelsToSize();
                    }
                    tfield.setText(String.valueOf(col.m_size));
                    tfield.setInputVerifier(new WidthVerifier());
                    tfield.setColumns(3);
                    m_colwidths.add(tfield, c);

                    // Keeps the column's m_index, not its display position, so
                    // applyWidthCustomization can find the column again.
                    m_textToColumn.add(Integer.valueOf(col.m_index));
                    m_columnWidth.add(tfield);
                }

            }

        }

        public void applyWidthCustomization() {
            int i;
            for (i = 0; i < m_columnWidth.size(); i++) {
                int index = ((Integer) m_textToColumn.elementAt(i)).intValue();
                Column col = (Column) m_columns.elementAt(index);
                // Only columns whose typed width differs are resized; text that is not an integer
                // makes parseInt throw here.
                if (col.m_size != Integer.parseInt(((JTextField) m_columnWidth.get(i)).getText())) {
                    col.changeColumnSize(Integer.parseInt(((JTextField) m_columnWidth.get(i)).getText()));
                }
            }
        }

        public void updateWithGrid() {
            int i;
            // Refreshes the fields in the order populate created them, from the columns' current
            // sizes.
            for (i = 0; i < m_columnWidth.size(); i++) {
                int index = ((Integer) m_textToColumn.elementAt(i)).intValue();
                Column col = (Column) m_columns.elementAt(index);
                ((JTextField) m_columnWidth.get(i)).setText(String.valueOf(col.m_size));
            }

        }

        class WidthVerifier extends InputVerifier {
            @Override
            public boolean verify(JComponent input) {
                // Accepts any text that parseInt accepts, negative numbers included; a false
                // result lets Swing keep focus in the field.
                JTextField widthField = (JTextField) input;
                try {
                    Integer.parseInt(widthField.getText());
                    return true;
                } catch (NumberFormatException eNFE) {
                    return false;
                }
            }
        }
    }

    public abstract class Column implements IHideable, Cloneable, MouseMotionListener {

        public String m_name = "";

        private ArrayableVector<JComponent> m_columnWidgets = new ArrayableVector<JComponent>();

        private JComponent m_totalWidget = null;

        private EasyFilterWidget m_easyFilterWidget = null;

        public int m_type = 1;

        private boolean m_displayOnly = false;

        public boolean m_hasSmartLink = false;

        public int m_widgetsubType = 2;

        private String m_smartLinkRef = "";

        private boolean m_showSeconds = false;

        private String m_label;

        private String m_checkedValue;

        private String m_uncheckedValue;

        private String m_yesValue;

        private String m_noValue;

        private Boolean m_readOnly = null;

        private XListItem[] m_options;

        /** the database name for this column */
        public String m_colName = "";

        /**
         * Position in m_columns, fixed when the column is constructed.
         */
        public int m_index;

        /**
         * Display position among the visible columns, or -1 while the column is hidden.
         */
        public int m_order = -1;

        /**
         * Number of nameless columns attached to this real column.
         */
        public int m_numContinuations = 0;

        /**
         * False for a continuation, a nameless column attached to the last real column.
         */
        public boolean m_real = true;

        private XWidget m_depOnParent = null;

        /**
         * Stays -1 unless the constructor receives a size above -1.
         */
        public int m_size = -1;

        public int m_sizeInpx = 0;

        public int m_maxSize = -1;

        public int m_displaylength = -1;

        public boolean m_useColumnSize = false;

        public boolean m_sizeCustomized = false;

        public XVirtualGroup m_group;

        private int m_groupId;

        /**
         * Set from the visible argument at construction unless forceInitialHide is given;
         * cdfChangedInAnotherGrid can also change it.
         */
        private boolean m_foreverHidden = false;

        private boolean m_cufiVisible = true;

        private boolean m_multiSelectListbox = false;

        private int m_dirtyState = 0;

        private boolean m_ihForeverHiddenDone = false;

        private boolean m_fhCustomizationCheckDone = false;

        private ColumnHeader m_columnHeader;

        private String m_columnAlignment;

        public boolean m_initialHidden = false;

        public int m_sorted = 0;

        private boolean m_isSelected = false;

        private boolean m_isCDF = false;

        private boolean hasSeparator = false;

        public Column(String name, String colName, XVirtualGroup group, int size, int maxSize, boolean visible,
                boolean smartLink, boolean forceInitialHide) {
            m_colName = colName;
            // The index is the current column count, so each new column is appended and columns
            // must be built one at a time in order.
            m_index = m_columns.size();
            // A smart link is kept only when the form allows smart links.
            m_hasSmartLink = smartLink && m_form.smartLinksAllowed();
            m_group = group;

            // A forced initial hide overrides visible: the column is initially hidden but not
            // forever hidden.
            m_foreverHidden = forceInitialHide ? false : !visible;

            m_initialHidden = forceInitialHide;
            setCufiVisible(!m_initialHidden);
            setSelected(false);

            if (m_group != null) {
                m_group.addMember(this);
            }

            // A named column is always real and becomes the anchor for the nameless columns that
            // follow.
            if (name != null) {
                m_name = name;
                m_numContinuations = 0;
                m_real = true;
                m_lastRealColumn = m_index;
            } else {
                m_name = "";
                m_numContinuations = 0;
                m_real = false;

                if (m_lastRealColumn >= 0) {
                    Column lastReal = (Column) m_columns.elementAt(m_lastRealColumn);

                    // The last real column gets a separator even when this nameless column ends up
                    // real itself.
                    lastReal.setHasSeparator();

                    // The condition holds when this column's visibility agrees with the real
                    // column's, either visible beside a shown column or hidden beside a
                    // forever-hidden one; only then is it counted as a continuation.
                    if (visible != lastReal.m_foreverHidden) {
                        if (m_initialHidden && !lastReal.m_initialHidden) {
                            // this continuation was not set to hide originally
                            // so we do not want it to belong to a hidden column
                            return;
                        }

                        lastReal.m_numContinuations++;
                        m_initialHidden = lastReal.m_initialHidden; // this
                        // column's
                        // hidden
                        // property
                        // should
                        // match
                        // the real
                        // column's
                        // property
                    } else {
                        // A nameless column whose visibility differs from the real column's stands
                        // alone and becomes the new anchor.
                        m_real = true;
                        m_lastRealColumn = m_index;
                    }
                } else {
                    // there is no previous real column yet
                    m_real = true;
                    m_lastRealColumn = m_index;
                }
            }

            // Sizes of -1 or less leave both m_size and m_maxSize at -1.
            if (size > -1) {
                m_size = size;
                m_maxSize = maxSize;
            }

            // Example: columns 0 visible, 1 hidden, 2 visible get orders 0, -1 and 1, because the
            // counter is 1 by the time column 2 is built.
            if (m_foreverHidden || m_initialHidden) {
                m_order = -1;
                m_initialHiddenColumns++;
            } else {
                m_order = m_index - m_initialHiddenColumns;
            }

            // m_index equals the current size here, so this insert appends.
            m_columns.insertElementAt(this, m_index);

            Vector<Integer> v = m_columnIndexByColumnName.get(colName);

            if (v == null) {
                v = new Vector();
                m_columnIndexByColumnName.put(colName, v);
            }

            // The index is added under the database name; repeated names build up a list of
            // indices.
            v.addElement(new Integer(m_index));
        }
    }

}

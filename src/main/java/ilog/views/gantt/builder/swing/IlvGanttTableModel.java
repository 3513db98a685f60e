package ilog.views.gantt.builder.swing;

import com.ibm.icu.text.Collator;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.data.IlvTableModelEvent;
import ilog.views.util.internal.IlvComparatorUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

/**
 * An interface that gives access to the data in a <code>IlvGanttModel</code>.
 * It also converts irregular rows from the gantt model into
 * regular table rows. Objects are displayed as rows, and their properties as
 * columns.
 */
public abstract class IlvGanttTableModel
    extends AbstractTableModel
{
    protected IlvGanttModel ganttModel;
    private ColumnInfo[] columnInfos;
    /**
     * Maps each row holder to its current row index. It is rebuilt on sort so that getIndex stays
     * consistent with the rows array.
     */
    private HashMap<IlvUserPropertyHolder, Integer> rowIndexes =
        new HashMap<IlvUserPropertyHolder, Integer>(100);
    private IlvUserPropertyHolder[] rows;

    /**
     * Constructs an <code>IlvGanttTableModel</code> given a
     * <code>IlvGanttModel</code>.
     * @param model the model to use
     */
    public IlvGanttTableModel(IlvGanttModel model) {
        setGanttModel(model);
    }

    /**
     * Constructs an <code>IlvGanttTableModel</code> without a
     * <code>IlvGanttModel</code>.
     */
    public IlvGanttTableModel()
    {
        this(null);
    }

    private void clearRowCache() {
        rows = null;
        rowIndexes.clear();
    }

    private void resetCache() {
        clearRowCache();
        columnInfos = null;
    }

    /**
     * Returns false if the UserPropertyHolder's properties should not be added
     * as a column of the table.
     * @param property the name of the property to filter
     * @return a boolean saying if the column for the property should be added
     */
    protected boolean acceptProperty(String property) {
        return true;
    }

    /**
     * Returns the value of the property for the <code>IlvUserPropertyHolder</code>.
     * @param holder the user property holder
     * @param property the property
     * @return the value of the property for the user property holder
     */
    protected Object getPropertyValue(IlvUserPropertyHolder holder,
                                      String property) {
        return holder.getProperty(property);
    }

    /**
     * Adds a column for each accepted, non-null property of the holder
     * that is not yet in the map.
     */
    protected void collectColumnInfo(IlvUserPropertyHolder holder,
                                     Map<String, ColumnInfo> map) {
        if (map == null) {
            return;
        }
        for (Iterator<String> iterator = holder.propertyNameIterator();
             iterator.hasNext();) {
            String property = iterator.next();
            if (!acceptProperty(property)) {
                continue;
            }
            Object value = getPropertyValue(holder, property);
            if (value == null) {
                continue;
            }
            Class<?> clazz = value.getClass();
            ColumnInfo column = map.get(property);
            if (column == null) {
                column = new ColumnInfo();
                column.name = property;
                column.property = property;
                column.clazz = clazz;
                map.put(property, column);
            }
        }
    }

    // Builds the row cache and, if not yet known, the column infos
    private void ensureRows() {
        if (rows != null) {
            return;
        }
        LinkedList<IlvUserPropertyHolder> rowList =
            new LinkedList<IlvUserPropertyHolder>();
        // A null map means columns are already known. collectColumnInfo then returns early, so
        // only rows are rebuilt. The TreeMap orders columns by property name.
        TreeMap<String, ColumnInfo> columnMap = null;
        if (columnInfos == null) {
            columnMap = new TreeMap<String, ColumnInfo>();
        }
        int i = 0;
        for (Iterator<IlvUserPropertyHolder> iterator = rowIterator();
             iterator.hasNext();) {
            IlvUserPropertyHolder holder = (IlvUserPropertyHolder) iterator.next();
            rowList.add(holder);
            rowIndexes.put(holder, i);
            collectColumnInfo(holder, columnMap);
            i++;
        }
        // With no rows, rows stays null, so each later call rescans the iterator. columnInfos also
        // stays unset.
        if (rowList.size() == 0) {
            return;
        }
        rows = new IlvUserPropertyHolder[rowList.size()];
        rowList.toArray(rows);
        if (columnMap != null) {
            Collection<ColumnInfo> values = columnMap.values();
            columnInfos = new ColumnInfo[values.size()];
            values.toArray(columnInfos);
        }
    }

    /**
     * Returns an <code>Iterator</code> of <code>IlvUserPropertyHolder</code>
     * objects.
     * @return an iterator of {@link ilog.views.gantt.property.IlvUserPropertyHolder} objects.
     */
    protected abstract Iterator<IlvUserPropertyHolder> rowIterator();

    /**
     * Changes the model used by this <code>IlvGanttTableModel</code>.
     * @param model the model to use
     */
    public void setGanttModel(IlvGanttModel model) {
        ganttModel = model;
        resetCache();
        fireTableStructureChanged();
    }

    //
    // Implements the TableModel interface
    //
    public int getRowCount() {
        if (ganttModel == null) {
            return 0;
        }
        ensureRows();
        return rows == null ? 0 : rows.length;
    }

    public int getColumnCount() {
        if (ganttModel == null) {
            return 0;
        }
        ensureRows();
        return columnInfos == null ? 0 : columnInfos.length;
    }

    public String getColumnName(int column) {
        if (ganttModel == null) {
            return null;
        }
        ensureRows();
        // Columns exist only after some row has been collected. With a model but no rows,
        // columnInfos is null and this throws.
        return columnInfos[column].name;
    }

    public Class getColumnClass(int column) {
        if (ganttModel == null) {
            return Object.class;
        }
        ensureRows();
        return columnInfos[column].clazz;
    }

    public Object getValueAt(int row, int column) {
        if (ganttModel == null) {
            return null;
        }
        ensureRows();
        String property = columnInfos[column].property;
        return getPropertyValue(rows[row], property);
    }

    //
    // Specific methods
    //
    /**
     * Returns the row index of the object in the table model.
     * @param holder the user property holder
     * @return the row index of the object in the table model
     */
    public int getIndex(IlvUserPropertyHolder holder) {
        ensureRows();
        Integer integer = rowIndexes.get(holder);
        return integer != null ? integer.intValue() : -1;
    }

    /**
     * Returns the <code>IlvUserPropertyHolder</code> of the row object.
     * @param object the row object
     * @return the <code>IlvUserPropertyHolder</code> of the row object
     */
    public IlvUserPropertyHolder getHolder(Object object) {
        return (IlvUserPropertyHolder) object;
    }

    /**
     * Returns the <code>IlvUserPropertyHolder</code> of the row index.
     * @param row the row index
     * @return the <code>IlvUserPropertyHolder</code> of the row index
     */
    public IlvUserPropertyHolder getHolder(int row) {
        ensureRows();
        if (rows != null) {
            return rows[row];
        }
        return null;
    }

    private class ColumnComparator
        implements Comparator<IlvUserPropertyHolder>
    {
        private int columnIndex;
        private boolean ascending;
        private IlvGanttTableModel model;
        private Collator collator =
            Collator.getInstance(IlvLocaleUtil.getCurrentULocale());

        public ColumnComparator(IlvGanttTableModel model,
                                int columnIndex,
                                boolean ascending) {
            this.model = model;
            this.columnIndex = columnIndex;
            this.ascending = ascending;
        }

        /**
         * Values that are not Comparable are compared by toString. When both values are strings, a
         * locale-aware collator is used.
         */
        public int compare(IlvUserPropertyHolder obj1,
                           IlvUserPropertyHolder obj2) {
            String columnName = model.getColumnName(columnIndex);
            Object property1 = getPropertyValue(obj1, columnName);
            Object property2 = getPropertyValue(obj2, columnName);
            if (property1 == property2) {
                return 0;
            }
            if (property1 != null &&
                !(property1 instanceof Comparable)) {
                property1 = property1.toString();
            }
            if (property2 != null &&
                !(property2 instanceof Comparable)) {
                property2 = property2.toString();
            }
            int result;
            if (property1 instanceof String &&
                property2 instanceof String) {
                result =
                    collator.compare((String) property1, (String) property2);
            } else {
                result =
                    IlvComparatorUtil.compare(property1, property2);
            }
            // For descending order, a negative result maps to 1 and any other result is negated.
            // Equal values therefore still give 0.
            return ascending ? result : result < 0 ? 1 : -result;
        }
    }

    /**
     * Sorts the rows by the values of a column.
     * @param column the column index
     * @param ascending true if ascending order
     */
    public void sortByColumn(int column, boolean ascending) {
        // Sorting acts only on rows already cached. Before the first ensureRows call it does
        // nothing.
        if (ganttModel == null || rows == null) {
            return;
        }
        Arrays.sort(rows, new ColumnComparator(this, column, ascending));
        // Indexes must be reassigned after the sort, because rows have moved.
        rowIndexes.clear();
        for (int i = 0; i < rows.length; i++) {
            rowIndexes.put(rows[i], i);
        }
        fireTableDataChanged();
    }

    /**
     * An empty index map means no rows were cached, so the column set may also change. A structure
     * event is fired instead of a data event. The cache is cleared between the before and after
     * events.
     */
    protected final void rowCountChanged() {
        int rowCount = rowIndexes.size();
        if (rowCount == 0) {
            IlvTableModelEvent.fireBeforeTableStructureChanged(this);
        } else {
            IlvTableModelEvent.fireBeforeTableDataChanged(this);
        }
        clearRowCache();
        if (rowCount == 0) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    protected final void holderChanged(IlvUserPropertyHolder holder) {
        ensureRows();
        // Throws NullPointerException on unboxing if holder is not a current row.
        int row = rowIndexes.get(holder);
        fireTableRowsUpdated(row, row);
    }

    protected static class ColumnInfo {
        /**
         * The header of the column
         */
        public String name = "";

        /**
         * The target property of the column
         */
        public String property = "";

        /**
         * The class type of the property
         */
        public Class clazz = Object.class;
    }
}

package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.util.swing.table.IlvDefaultTableCellRenderer;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This abstract class implements the {@link IlvJTableColumn} interface.
 * It defines methods that most of the subclasses will need.
 * 
 */
public abstract class IlvAbstractJTableColumn implements IlvJTableColumn {
    /**
     * Created once in the constructor and never replaced, so getColumn always returns the same
     * TableColumn.
     */
    private TableColumn column;

    /**
     * The associated table
     */
    private IlvJTable table;

    /**
     * Construct the column
     */
    public IlvAbstractJTableColumn() {
        // createRenderer and createEditor are overridable and run from this constructor, before
        // any subclass field initializers or constructor bodies. An override must not rely on
        // state that a subclass sets up later.
        column = new IlvTableColumnWithBTD();
        column.setCellRenderer(createRenderer());
        // The default editor is null; together with isEditable returning false, cells of this
        // column cannot be edited unless a subclass overrides both.
        column.setCellEditor(createEditor());
    }

    /**
     * Construct the column with the specified header title.
     * 
     * @param header The column header title
     */
    public IlvAbstractJTableColumn(Object header) {
        this();
        getColumn().setHeaderValue(header);
    }

    /**
     * Construct the column with the specified header title and identifier.
     * 
     * @param header The column header title
     * @param identifier The column identifier
     */
    public IlvAbstractJTableColumn(Object header,
                                   Object identifier) {
        this(header);
        getColumn().setIdentifier(identifier);
    }

    /**
     * Construct the column with the specified header title and width.
     * 
     * @param header The column header title
     * @param width The column width
     */
    public IlvAbstractJTableColumn(Object header,
                                   int width) {
        this(header);
        // Both widths are set so the column starts at this width and also reports it as its
        // preferred width during layout.
        getColumn().setWidth(width);
        getColumn().setPreferredWidth(width);
    }

    /**
     * Construct the column with the specified header title, width
     * and identifier.
     * 
     * @param header The column header title
     * @param width The column width
     * @param identifier The column identifier
     */
    public IlvAbstractJTableColumn(Object header,
                                   int width,
                                   Object identifier) {
        this(header, width);
        getColumn().setIdentifier(identifier);
    }

    /**
     * Creates the cell renderer for the table.
     * @return The table cell renderer
     */
    protected TableCellRenderer createRenderer() {
        return new IlvDefaultTableCellRenderer(true);
    }

    /**
     * Creates the cell editor for the table.
     * @return The table cell editor
     */
    protected TableCellEditor createEditor() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.gantt.swing.IlvJTableColumn#getColumn()
     */
    public final TableColumn getColumn() {
        return column;
    }

    /**
     * Returns the associated table.
     * 
     * @return The associated table
     */
    public IlvJTable getTable() {
        return table;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.gantt.swing.IlvJTableColumn#setTable(ilog.views.gantt.swing
     * .IlvJTable)
     */
    public void setTable(IlvJTable table) {
        this.table = table;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.gantt.swing.IlvJTableColumn#setGanttConfiguration(ilog.views
     * .gantt.IlvGanttConfiguration)
     */
    public void setGanttConfiguration(IlvGanttConfiguration configuration) {}

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.gantt.swing.IlvJTableColumn#isEditable(ilog.views.gantt.IlvHierarchyNode
     * )
     */
    public boolean isEditable(IlvHierarchyNode node) {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.gantt.swing.IlvJTableColumn#getValueAsText(ilog.views.gantt.
     * IlvHierarchyNode)
     */
    public String getValueAsText(IlvHierarchyNode node) {
        Object value = getValue(node);
        // A null value is shown as an empty string.
        return value != null ? value.toString() : "";
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.gantt.swing.IlvJTableColumn#getValue(ilog.views.gantt.IlvHierarchyNode
     * )
     */
    public abstract Object getValue(IlvHierarchyNode node);

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.gantt.swing.IlvJTableColumn#setValue(ilog.views.gantt.IlvHierarchyNode
     * , java.lang.Object)
     */
    public void setValue(IlvHierarchyNode node, Object value) {}

    /**
     * Returns the model index of this column, or -1 if it has no table.
     * 
     * @return The model index
     */
    public int getModelIndex() {
        // Returns -1 while the column has no table, even though the TableColumn holds a model
        // index. Callers treat -1 as detached.
        return getTable() == null ? -1 : getColumn().getModelIndex();
    }

    /**
     * Returns the index of this column in its table, or -1 if it has no table.
     * 
     * @return The column index
     */
    public int getColumnIndex() {
        IlvJTable table = getTable();
        return table == null ? -1 : table.getColumnIndex(this);
    }

    public void updateUI() {
    }

    /**
     * Notify that the cell value has been updated
     * 
     * @param node The tree node
     */
    public void cellUpdated(IlvHierarchyNode node) {
        IlvJTable table = getTable();
        if (table != null) {
            // Notifications are silently dropped while the column has no table. The same holds for
            // the two methods below.
            table.cellUpdated(node, getModelIndex());
        }
    }

    /**
     * Notifies the column header of this column has been updated.
     */
    public void columnHeaderUpdated() {
        IlvJTable table = getTable();
        if (table != null) {
            table.columnHeaderUpdated(getModelIndex());
        }
    }

    /**
     * Notifies all cells of this column has been updated.
     */
    public void columnUpdated() {
        IlvJTable table = getTable();
        if (table != null) {
            table.columnUpdated(getModelIndex());
        }
    }
}

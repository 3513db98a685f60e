package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvHierarchyNode;

import javax.swing.table.TableColumn;

/**
 * This interface describes columns that can be managed by the
 * {@link IlvJTable}. This class defines all the needed methods that the table
 * needs to read, update the cell values and display them. (cell renderer,
 * cell editor)
 * 
 */
public interface IlvJTableColumn {
    /**
     * The default column width
     */
    static final int DEFAULT_COLUMN_WIDTH = 75;

    /**
     * Set the associated {@link IlvJTable table}
     * 
     * @param table The associated table
     */
    void setTable(IlvJTable table);

    /**
     * Set the tree Gantt configuration.
     * 
     * @param configuration The Gantt configuration.
     */
    void setGanttConfiguration(IlvGanttConfiguration configuration);

    /**
     * Returns the TableColumn object used by the Swing table
     * 
     * @return The JTable table column
     */
    TableColumn getColumn();

    /**
     * Return true if the given node cell of this column can be edited.
     * 
     * @param node The table node
     * @return True if the given node cell is editable; false otherwise
     */
    boolean isEditable(IlvHierarchyNode node);

    /**
     * Return the cell textual representation.
     * 
     * @param node The table node
     * @return The cell text
     */
    String getValueAsText(IlvHierarchyNode node);

    /**
     * Return the cell value
     * 
     * @param node The table node
     * @return The cell value
     */
    Object getValue(IlvHierarchyNode node);

    /**
     * Set the cell value
     * 
     * @param node The table node
     * @param value The cell value
     */
    void setValue(IlvHierarchyNode node, Object value);

    /**
     * Update the column's UI.
     */
    void updateUI();
}

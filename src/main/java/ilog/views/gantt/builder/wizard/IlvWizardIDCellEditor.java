/*
 * Edits a table cell with an editable combo box whose list is the values found, row by row, in one
 * named column of a table model, so the user can pick an existing value or type a new one. The
 * nested combo model reads rows straight from the table model on each request and keeps only the
 * selected item itself. Picking an item stops editing at once, except while
 * getTableCellEditorComponent loads the cell value, which the settingValue flag guards against.
 * The editor also listens to the table model and rebuilds its combo model when rows are inserted
 * or the table structure changes.
 */
package ilog.views.gantt.builder.wizard;

import ilog.views.util.swing.IlvJComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.ComboBoxModel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class IlvWizardIDCellEditor
    extends IlvJComboBox implements TableCellEditor, TableModelListener {

    /**
     * Holds the registered cell editor listeners as class and listener pairs; both fire methods
     * read it.
     */
    protected EventListenerList listenerList = new EventListenerList();
    /**
     * One shared event, with this editor as source, is passed to every editingStopped and
     * editingCanceled call.
     */
    protected ChangeEvent changeEvent = new ChangeEvent(this);
    protected TableComboBoxModel currentModel;
    /**
     * True only while getTableCellEditorComponent sets the selection, so the action listener does
     * not end editing for that programmatic change.
     */
    private boolean settingValue = false;

    public IlvWizardIDCellEditor(TableModel tableModel,
                                 String colName) {
        // we set the component to editable so that the user can type something else than the existing
        // values in the table into this combo box cell editor.
        setEditable(true);
        currentModel = new TableComboBoxModel(tableModel, colName);
        setModel(currentModel);
        setMaximumRowCount(5);
        // an undelayed action listener stops editing as soon as an item is selected from the list.
        addUndelayedActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if (!settingValue) {
                        fireEditingStopped();
                    }
                }
            }
        );
        // register the table cell editor component to the table model listener, so that the combo box is updated when the
        // table is changed.
        tableModel.addTableModelListener(this);
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        // Setting the selection fires the action listener; raising the flag around it keeps that
        // from stopping the edit that is just starting.
        settingValue = true;
        setSelectedItem(value);
        settingValue = false;
        return this;
    }

    public void addCellEditorListener(CellEditorListener l) {
        listenerList.add(CellEditorListener.class, l);
    }

    public void cancelCellEditing() {
        fireEditingCanceled();
    }

    public Object getCellEditorValue() {
        return getSelectedItem();
    }

    /**
     * Only a left-button mouse click starts editing; key events, other mouse buttons and non-mouse
     * events return false.
     */
    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof java.awt.event.MouseEvent) {
            java.awt.event.MouseEvent evt = (java.awt.event.MouseEvent) anEvent;
            if (evt.getClickCount() >= 1 &&
                evt.getButton() == java.awt.event.MouseEvent.BUTTON1) {
                return true;
            }
        }
        return false;
    }

    public void removeCellEditorListener(CellEditorListener l) {
        listenerList.remove(CellEditorListener.class, l);
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    /**
     * Editing always ends with the current selection accepted; nothing is validated, so the result
     * is always true.
     */
    public boolean stopCellEditing() {
        fireEditingStopped();
        return true;
    }

    protected void fireEditingStopped() {
        Object[] listeners = listenerList.getListenerList();
        // The listener list stores type and listener in alternating slots, so a match at i means
        // the listener sits at i + 1; walking forward notifies listeners in the order they were
        // added.
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] ==
                CellEditorListener.class) {
                ((CellEditorListener)
                 listeners[i + 1]).editingStopped(changeEvent);
            }
        }
    }

    protected void fireEditingCanceled() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] ==
                CellEditorListener.class) {
                ((CellEditorListener)
                 listeners[i + 1]).editingCanceled(changeEvent);
            }
        }
    }

    public void tableChanged(TableModelEvent e) {
        // Reloads on row inserts and on events whose first row is TableModelEvent.HEADER_ROW (-1),
        // which signals a structure change; single-row updates and deletes keep the model, whose
        // rows are read live anyway.
        if (e.getType() == TableModelEvent.INSERT || e.getFirstRow() == -1) {
            // Any edit in progress is ended first, so its value is committed before the list
            // changes under it.
            stopCellEditing();
            // The new model reads the same table and column; currentModel keeps pointing at the
            // first model and is only used for these two values.
            setModel(new TableComboBoxModel(currentModel.getTableModel(),
                                            currentModel.getPropertyName()));
            revalidate();
        }
    }

    /**
     * Every validation also schedules a repaint of the combo box.
     */
    public void validate() {
        super.validate();
        super.repaint();
    }

    /**
     * Presents one table column as a combo list: the size is the row count and element i is the
     * value in row i of the column named propertyName.
     */
    static class TableComboBoxModel implements ComboBoxModel {

        protected EventListenerList listenerList = new EventListenerList();
        private TableModel tableModel;
        private Object selectedItem;
        private String propertyName;

        public TableComboBoxModel(TableModel tableModel, String propertyName) {
            this.tableModel = tableModel;
            this.propertyName = propertyName;
        }

        public TableModel getTableModel() {
            return tableModel;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public void addListDataListener(ListDataListener l) {
            listenerList.add(ListDataListener.class, l);
        }

        public void removeListDataListener(ListDataListener l) {
            listenerList.remove(ListDataListener.class, l);
        }

        private void fireContentsChanged(Object source, int index0, int index1) {
            Object[] listeners = listenerList.getListenerList();
            ListDataEvent e = null;
            // Walks the pairs from the end, so the most recently added listener hears first, and
            // builds the event only once a listener is found.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ListDataListener.class) {
                    if (e == null) {
                        e = new ListDataEvent(source, ListDataEvent.CONTENTS_CHANGED, index0, index1);
                    }
                    ((ListDataListener)listeners[i+1]).contentsChanged(e);
                }
            }
        }

        /**
         * Looks the column up by exact name on each call; if none matches, every index yields null
         * although getSize still reports the row count. Example: with columns ID and Name and
         * propertyName ID, index 2 returns row 2 of column 0.
         */
        public Object getElementAt(int index) {
            int count = tableModel.getColumnCount();
            for (int column = 0; column < count; column++) {
                if (tableModel.getColumnName(column).equals(propertyName)) {
                    return tableModel.getValueAt(index, column);
                }
            }
            return null;
        }

        public int getSize() {
            return tableModel.getRowCount();
        }

        /**
         * Stores and notifies only when the item differs by equals: null to null, or a to an equal
         * value, fires nothing; a change fires contentsChanged with -1, -1, which marks a
         * selection change rather than a range.
         */
        public void setSelectedItem(Object anItem) {
            if ((selectedItem != null && !selectedItem.equals( anItem )) ||
                selectedItem == null && anItem != null) {
                selectedItem = anItem;
                fireContentsChanged(this, -1, -1);
            }
        }

        public Object getSelectedItem() {
            return selectedItem;
        }

    }

}

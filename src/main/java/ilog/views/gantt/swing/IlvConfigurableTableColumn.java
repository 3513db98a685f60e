package ilog.views.gantt.swing;

import ilog.views.gantt.property.IlvStringProperty;
import ilog.views.util.swing.table.IlvDefaultTableCellRenderer;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * This class overrides the {@link IlvStringColumn} class with the ability
 * to configure the cell renderer and editor.
 *
 */

public class IlvConfigurableTableColumn extends IlvStringColumn {
    /**
     * These fields have no initializers. createEditor and createRenderer assign them while the
     * superclass constructor runs, and an initializer such as "= null" would run afterwards and
     * discard those values.
     */
    private TableCellEditor editor;
    private TableCellRenderer renderer;

    /**
     * Creates a table column with no default width. This column uses a
     * {@link IlvTextFieldTableEditor text editor} to edit the
     * cell values.
     * 
     * @param header The name of the header column.
     * @param textBinding Property used to get the text to display/update.
     * @param identifier The column identifier.
     */
    public IlvConfigurableTableColumn(Object header,
                                      IlvStringProperty textBinding,
                                      Object identifier) {
        super(header, textBinding, identifier);
    }

    /**
     * Creates a table column. This column uses a
     * {@link IlvTextFieldTableEditor text editor} to edit the
     * cell values.
     * 
     * @param header The name of the header column.
     * @param textBinding Property used to get the text to display/update.
     * @param width The default width of the header column.
     * @param identifier The column identifier.
     */
    public IlvConfigurableTableColumn(Object header,
                                      IlvStringProperty textBinding,
                                      int width,
                                      Object identifier) {
        super(header, textBinding, width, identifier);
    }

    /**
     * Creates a table column with no default width.
     * 
     * @param header The name of the header column.
     * @param textBinding Property used to get the text to display/update.
     * @param identifier The column identifier.
     * @param editor The cell editor used to edit the value.
     * @param renderer The cell renderer used to display the value.
     */
    public IlvConfigurableTableColumn(Object header,
                                      IlvStringProperty textBinding,
                                      Object identifier,
                                      TableCellEditor editor,
                                      TableCellRenderer renderer) {
        super(header, textBinding, identifier);
        // The superclass constructor has already installed default editor and renderer; these
        // calls replace them. A null argument leaves a default in place.
        setTableCellEditor(editor);
        setTableCellRenderer(renderer);
    }

    /**
     * Creates a table column.
     * 
     * @param header The name of the header column.
     * @param textBinding Property used to get the text to display/update.
     * @param width The default width of the header column.
     * @param identifier The column identifier.
     * @param editor The cell editor used to edit the value.
     * @param renderer The cell renderer used to display the value.
     */
    public IlvConfigurableTableColumn(Object header,
                                      IlvStringProperty textBinding,
                                      int width,
                                      Object identifier,
                                      TableCellEditor editor,
                                      TableCellRenderer renderer) {
        super(header, textBinding, width, identifier);
        setTableCellEditor(editor);
        setTableCellRenderer(renderer);
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.gantt.swing.IlvAbstractJTableColumn#createEditor()
     */
    @Override
    protected TableCellEditor createEditor() {
        // Runs from the superclass constructor. The created default is stored so later setters can
        // compare against it.
        if (editor == null)
            editor = new IlvTextFieldTableEditor();
        return editor;
    }

    /**
     * Sets the editor for this column's cells.
     * 
     * @param editor The editor to set for this column's cells.
     */
    public void setTableCellEditor(TableCellEditor editor) {
        // The editor is replaced only when it differs from the current one. A null argument always
        // installs a fresh IlvTextFieldTableEditor, because the current non-null editor never
        // equals null.
        if (this.editor == null || this.editor != editor) {
            this.editor = editor != null ? editor : new IlvTextFieldTableEditor();
            getColumn().setCellEditor(this.editor);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.gantt.swing.IlvAbstractJTableColumn#createRenderer()
     */
    @Override
    protected TableCellRenderer createRenderer() {
        if (renderer == null)
            renderer = new IlvDefaultTableCellRenderer(true);
        return renderer;
    }

    /**
     * Sets the cell renderer.
     * 
     * @param renderer The cell renderer.
     */
    public void setTableCellRenderer(TableCellRenderer renderer) {
        // The same rule as for the editor: replace only on change, and null always installs a
        // fresh default renderer.
        if (this.renderer == null || this.renderer != renderer) {
            this.renderer = renderer != null ? renderer
                                            : new IlvDefaultTableCellRenderer(true);
            getColumn().setCellRenderer(this.renderer);
        }
    }

}

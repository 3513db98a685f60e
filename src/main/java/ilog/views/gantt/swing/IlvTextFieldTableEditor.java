/*
 * Adapts the text field editor to tables. Each time editing starts, the field is loaded with the
 * cell value and the table's font.
 */
package ilog.views.gantt.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

/**
 * An implementation of the text field editor to be used for
 * table cells.
 */
public class IlvTextFieldTableEditor
    extends IlvTextFieldEditor
    implements TableCellEditor
{

    public IlvTextFieldTableEditor() {
        super();
        this.setBorder(new LineBorder(Color.black));
    }

    protected void initField(JTable table, Object value,
                             boolean isSelected, int row, int column)
    {
        // A null cell value yields an empty field rather than the text "null".
        String s = value != null ? value.toString() : ""; //$NON-NLS-1$
        // The font is read from the table on every edit, so later table font changes are picked
        // up.
        setFont(table.getFont());
        setText(s);
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 int row, int column)
    {
        initField(table, value, isSelected, row, column);
        return this;
    }
}

/*
 * Text field that acts as a Swing cell editor, with subclasses supplying the table or tree glue.
 * Pressing Enter fires the field's action, which stops editing. Stop and cancel requests are
 * passed on to the registered cell editor listeners. isCellEditable decides which mouse or key
 * events may start an edit.
 */
package ilog.views.gantt.swing;

import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.util.event.IlvEventListenerList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.CellEditor;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * An implementation of the <code>TextField</code> editor to be used
 * as a cell editor.
 */
public class IlvTextFieldEditor
    extends JTextField
    implements CellEditor
{
    private IlvEventListenerCollection listeners =
        new IlvEventListenerList();
    /**
     * Mouse clicks needed to start editing; a single click starts an edit only when the meta flag
     * is set.
     */
    private int clickCountToStart = 2;

    public IlvTextFieldEditor() {
        super();
        // Enter fires the action event, so the typed text is handed to listeners as the finished
        // value.
        addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    stopCellEditing();
                }
            });
    }

    public Object getCellEditorValue() {
        return getText();
    }

    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) e;
            // With a count of 2, a single click (count 1) returns false and a double click (count
            // 2) returns true.
            return (me.getClickCount() >= clickCountToStart) ||
                me.isMetaDown();

        }
        if (e instanceof KeyEvent) {
            KeyEvent ke = (KeyEvent) e;

            // Only key presses are filtered; typed and released key events fall through and return
            // true.
            if (ke.getID() == KeyEvent.KEY_PRESSED)
                return !(ke.isActionKey() ||
                         ke.isAltDown() ||
                         ke.isControlDown());
        }
        return true;
    }

    public boolean shouldSelectCell(EventObject e) {
        return true;
    }

    /**
     * Performs no validation, so any text ends the edit.
     */
    public boolean stopCellEditing() {
        fireEditingStopped();
        return true;
    }

    public void cancelCellEditing() {
        fireEditingCanceled();
    }

    public void addCellEditorListener(CellEditorListener l) {
        listeners.addListener(l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        listeners.removeListener(l);
    }

    protected void fireEditingStopped() {
        Iterator iter = listeners.getListeners();
        // The event is built only when a listener exists, and every listener receives the same
        // instance.
        if (iter.hasNext()) {
            ChangeEvent evt = new ChangeEvent(this);
            while (iter.hasNext())
                ((CellEditorListener) iter.next()).editingStopped(evt);
        }
    }

    protected void fireEditingCanceled() {
        Iterator iter = listeners.getListeners();
        if (iter.hasNext()) {
            ChangeEvent evt = new ChangeEvent(this);
            while (iter.hasNext())
                ((CellEditorListener) iter.next()).editingCanceled(evt);
        }
    }
}

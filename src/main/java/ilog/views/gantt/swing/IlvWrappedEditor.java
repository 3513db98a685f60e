package ilog.views.gantt.swing;

import javax.swing.CellEditor;

/**
 * A cell editor that wraps another cell editor.
 */
public interface IlvWrappedEditor
	extends CellEditor
{
	/**
	 * Returns the delegate editor of this editor
	 */
	CellEditor getRealEditor();

}

/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.beans;

import ilog.views.util.beans.IlvPropertyEditorManager;
import ilog.views.util.beans.editor.IlvFormattedDatePropertyEditor;
import java.util.Date;

/** Registers the property editors that the XML reader and writer use. */
public final class IlvGanttBeanUtil
{
  private static boolean done;
  private IlvGanttBeanUtil() { }
  public static synchronized void initializePropertyEditors(boolean force)
  {
    if (done && !force) return;
    IlvPropertyEditorManager.registerEditor(Date.class, IlvFormattedDatePropertyEditor.class);
    done = true;
  }
}

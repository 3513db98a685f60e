/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.beans;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

public final class IlvPropertyEditorManager
{
  private IlvPropertyEditorManager() { }
  public static PropertyEditor findEditor(Class type) { return PropertyEditorManager.findEditor(type); }
  public static void registerEditor(Class type, Class editor) { PropertyEditorManager.registerEditor(type, editor); }
}

/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.swing;

import ilog.views.IlvManagerView;
import javax.swing.ToolTipManager;

/** Views whose graphics show tooltips: registers them with the Swing tooltip manager. */
public class IlvToolTipManager
{
  public static void registerView(IlvManagerView v) { ToolTipManager.sharedInstance().registerComponent(v); }
  public static void unregisterView(IlvManagerView v) { ToolTipManager.sharedInstance().unregisterComponent(v); }
}

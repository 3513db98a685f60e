/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.swing;

import java.awt.*;
import java.util.Locale;
import javax.swing.*;

public final class IlvSwingUtil
{
  private IlvSwingUtil() { }
  public static boolean isHTMLToolTipsSupported() { return true; }
  /** Joins the lines into one HTML tooltip; alignment is a SwingConstants value. */
  public static String createMultiLineToolTipText(String[] lines, int alignment)
  {
    StringBuilder b = new StringBuilder("<html>");
    for (int i = 0; i < lines.length; i++) {
      if (i > 0) b.append("<br>");
      b.append(lines[i] == null ? "" : lines[i].replace("&", "&amp;").replace("<", "&lt;"));
    }
    return b.append("</html>").toString();
  }
  public static void updateComponentTreeOrientation(Component c, ComponentOrientation o) { c.applyComponentOrientation(o); }
  public static void invokeLater(Runnable r) { SwingUtilities.invokeLater(r); }
  public static Locale getDefaultLocale() { return JComponent.getDefaultLocale(); }
}

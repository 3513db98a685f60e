/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.text;

import java.awt.ComponentOrientation;
import javax.swing.text.JTextComponent;

/** Bidirectional text support; advanced bidi is off, so strings pass unchanged. */
public final class IlvBidiUtil
{
  private IlvBidiUtil() { }
  public static boolean isAdvancedBidiOn() { return false; }
  public static String getDirectedString(String s, int direction, ComponentOrientation o) { return s; }
  public static String removeMarksFromString(String s) { return s; }
  public static boolean isStringRTL(String s, int direction, ComponentOrientation o) { return o != null && !o.isLeftToRight(); }
  public static void setBidiDocumentHandler(JTextComponent c, ComponentOrientation o) { }
}

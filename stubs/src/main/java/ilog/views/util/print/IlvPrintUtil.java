/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.print;

import java.awt.RenderingHints;

public final class IlvPrintUtil
{
  /** Rendering hint telling painters that they print. */
  public static final RenderingHints.Key KEY_PRINTING = new RenderingHints.Key(0x7f01) {
    public boolean isCompatibleValue(Object v) { return v == VALUE_PRINT_ON || v == VALUE_PRINT_OFF || v == null; }
  };
  public static final Object VALUE_PRINT_ON = "print-on";
  public static final Object VALUE_PRINT_OFF = "print-off";
  private IlvPrintUtil() { }
}

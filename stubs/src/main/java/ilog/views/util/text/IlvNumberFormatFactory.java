/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.text;

import com.ibm.icu.util.ULocale;
import java.text.*;

public final class IlvNumberFormatFactory
{
  private IlvNumberFormatFactory() { }
  public static NumberFormat getInstance() { return NumberFormat.getInstance(); }
  public static NumberFormat getInstance(String pattern) { return new DecimalFormat(pattern); }
  public static NumberFormat getInstance(ULocale locale) { return NumberFormat.getInstance(locale.toLocale()); }
}

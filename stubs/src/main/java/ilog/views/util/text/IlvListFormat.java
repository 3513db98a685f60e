/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.text;

import java.util.Locale;

/** Joins texts into one list: "a, b, c". */
public class IlvListFormat
{
  private final int style;
  private final Locale locale;
  private IlvListFormat(int style, Locale locale) { this.style = style; this.locale = locale; }
  public static IlvListFormat getInstance(int style, Locale locale) { return new IlvListFormat(style, locale); }
  public String format(String[] items) { return String.join(", ", items); }
}

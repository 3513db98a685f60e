/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.text;

import com.ibm.icu.util.ULocale;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Hands out java.text date formats. */
public final class IlvDateFormatFactory
{
  private IlvDateFormatFactory() { }
  private static Locale l(ULocale u) { return u == null ? Locale.getDefault() : u.toLocale(); }
  public static DateFormat getDateTimeInstance() { return DateFormat.getDateTimeInstance(); }
  public static DateFormat getDateTimeInstance(int dateStyle, int timeStyle) { return DateFormat.getDateTimeInstance(dateStyle, timeStyle); }
  public static DateFormat getDateTimeInstance(int dateStyle, int timeStyle, ULocale locale) { return DateFormat.getDateTimeInstance(dateStyle, timeStyle, l(locale)); }
  public static DateFormat getDateInstance() { return DateFormat.getDateInstance(); }
  public static DateFormat getDateInstance(int style, ULocale locale) { return DateFormat.getDateInstance(style, l(locale)); }
  public static DateFormat getTimeInstance() { return DateFormat.getTimeInstance(); }
  public static DateFormat getTimeInstance(int style, ULocale locale) { return DateFormat.getTimeInstance(style, l(locale)); }
  public static DateFormat getInstance(ULocale locale) { return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, l(locale)); }
  public static DateFormat getInstance(String pattern) { return new SimpleDateFormat(pattern); }
  public static DateFormat getInstance(String pattern, ULocale locale) { return new SimpleDateFormat(pattern, l(locale)); }
  public static DateFormat getInstance(String pattern, ULocale locale, TimeZone zone)
  {
    DateFormat f = getInstance(pattern, locale);
    if (zone != null) f.setTimeZone(zone);
    return f;
  }
}

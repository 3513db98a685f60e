/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.xml;

import ilog.views.util.text.internal.IlvFormatUtil;
import java.text.*;
import java.util.*;

/** Parses the times of a document with its date format. */
public class IlvTimeReader
{
  private final DateFormat format;
  public IlvTimeReader(DateFormat format) { this.format = format; }
  public DateFormat getFormat() { return format; }
  public Date readTime(String text) throws ParseException { return IlvFormatUtil.parseFully(format, text); }
  /** Parses with the format set to the given locale's symbols where it is a pattern format. */
  public Date a(String text, Locale locale) throws ParseException
  {
    if (locale != null && format instanceof SimpleDateFormat) {
      SimpleDateFormat f = new SimpleDateFormat(((SimpleDateFormat) format).toPattern(), locale);
      f.setTimeZone(format.getTimeZone());
      f.setLenient(format.isLenient());
      return IlvFormatUtil.parseFully(f, text);
    }
    return readTime(text);
  }
}

/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.text.internal;

import java.text.*;
import java.util.Date;

public final class IlvFormatUtil
{
  private IlvFormatUtil() { }
  /** Parses the whole text, or throws. */
  public static Object parseObjectFully(Format f, String text) throws ParseException
  {
    ParsePosition pos = new ParsePosition(0);
    Object o = f.parseObject(text, pos);
    if (o == null || pos.getIndex() != text.length()) throw new ParseException(text, pos.getErrorIndex() < 0 ? pos.getIndex() : pos.getErrorIndex());
    return o;
  }
  public static Date parseFully(DateFormat f, String text) throws ParseException { return (Date) parseObjectFully(f, text); }
}

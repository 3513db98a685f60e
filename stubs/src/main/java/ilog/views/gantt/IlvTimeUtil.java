/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt;

import java.util.Date;

public final class IlvTimeUtil
{
  public static final Date MIN_VALUE = new Date(Long.MIN_VALUE / 2);
  public static final Date MAX_VALUE = new Date(Long.MAX_VALUE / 2);
  private IlvTimeUtil() { }
  public static Date add(Date date, IlvDuration duration) { return new Date(date.getTime() + duration.getMillis()); }
  public static Date subtract(Date date, IlvDuration duration) { return new Date(date.getTime() - duration.getMillis()); }
  public static IlvDuration subtract(Date end, Date start) { return new IlvDuration(end.getTime() - start.getTime()); }
  /** Keeps the date within [MIN_VALUE, MAX_VALUE]. */
  public static Date coerce(Object value)
  {
    Date date = value instanceof Number ? new Date(((Number) value).longValue()) : (Date) value;
    if (date.before(MIN_VALUE)) return MIN_VALUE;
    if (date.after(MAX_VALUE)) return MAX_VALUE;
    return date;
  }
}

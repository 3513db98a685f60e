/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.time;

import java.util.*;

public final class IlvCalendarUtil
{
  private IlvCalendarUtil() { }
  public static Date min(Date a, Date b) { return a.before(b) ? a : b; }
  public static Date max(Date a, Date b) { return a.after(b) ? a : b; }
  /** Midnight of the day of the date in the calendar's time zone. */
  public static Calendar dayFloor(Calendar c)
  {
    c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
    return c;
  }
}

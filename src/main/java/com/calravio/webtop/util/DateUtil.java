/*
 * Renders a Date in the default locale's long date and long time format, or as "unknown" for null.
 */
package com.calravio.webtop.util;

import java.text.DateFormat;
import java.util.Date;

public abstract class DateUtil {
  private static final String UNKNOWN = "unknown";

  public static String asString(Date date) {
    if (date == null)
      return UNKNOWN;
    return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG)
      .format(date);
  }
}

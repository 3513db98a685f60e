package com.calravio.webtop.client.utils;

import java.util.GregorianCalendar;

/**
 * A Gregorian calendar of the default time zone and locale whose weeks start on the given day.
 */
public class InforCalendar extends GregorianCalendar
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param a_firstDayOfWeek the first day of the week, Calendar.SUNDAY to Calendar.SATURDAY
	 */
	public InforCalendar(int a_firstDayOfWeek)
	{
		// Only the week start changes; week fields such as WEEK_OF_YEAR count from that day.
		setFirstDayOfWeek(a_firstDayOfWeek);
	}
}

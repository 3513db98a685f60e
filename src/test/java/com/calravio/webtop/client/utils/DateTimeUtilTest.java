/*
 * Checks that a 24-hour ERP time is turned into 12-hour form only when the pattern carries an
 * am/pm part, and is otherwise left as it is.
 */
package com.calravio.webtop.client.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Times of the ERP (24-hour clock) shown with an am/pm pattern.
 */
public class DateTimeUtilTest
{
	@Test
	public void convertsTo12HourClock()
	{
		assertEquals("0419pm", DateTimeUtil.convertInfor24to12HourClock("1619", "hhmmaa"));
		// Hour 00 is shown as 12 with am, so 0005 becomes 1205am.
		assertEquals("1205am", DateTimeUtil.convertInfor24to12HourClock("0005", "hhmmaa"));
		assertEquals("1230pm", DateTimeUtil.convertInfor24to12HourClock("1230", "hhmmaa"));
		assertEquals("12pm", DateTimeUtil.convertInfor24to12HourClock("12", "hhaa"));
	}

	@Test
	public void leavesOtherPatternsAndValuesAlone()
	{
		assertEquals("1619", DateTimeUtil.convertInfor24to12HourClock("1619", "hhmm"));
		// A value with a colon is returned unchanged even under an am/pm pattern.
		assertEquals("16:19", DateTimeUtil.convertInfor24to12HourClock("16:19", "hhmmaa"));
	}
}

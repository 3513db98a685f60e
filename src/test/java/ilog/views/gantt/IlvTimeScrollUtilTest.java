package ilog.views.gantt;

import static org.junit.Assert.assertEquals;

import ilog.views.gantt.graphic.IlvLinearTimeConverter;

import java.util.Date;

import org.junit.Test;

/**
 * The origin of the time axis that IlvTimeScrollUtil computes for the chart.
 */
public class IlvTimeScrollUtilTest
{
	@Test
	public void aReversedTimeAxisGetsTheDefaultLeftMargin()
	{
		final IlvLinearTimeConverter hours = new IlvLinearTimeConverter(new Date(0L), IlvDuration.ONE_HOUR);
		final Date threeHours = new Date(3 * 3600000L);

		// -3 hours at -2 per hour give 6, plus the bias 5 and the left margin 10
		assertEquals(21.0, IlvTimeScrollUtil.getX0(hours, threeHours, 5, -2.0), 0.0);
		assertEquals(-1.0, IlvTimeScrollUtil.getX0(hours, threeHours, 5, 2.0), 0.0);
	}
}

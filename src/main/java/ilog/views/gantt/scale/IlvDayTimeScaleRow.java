/*
 * Day row that labels each cell with the "E dd" date pattern and advances by the one-day increment
 * policy.
 */
package ilog.views.gantt.scale;

import ilog.views.util.time.IlvTimeIncrementPolicy;
import ilog.views.util.time.IlvTimeIncrementPolicy2;

/**
 * An {@link ilog.views.gantt.scale.IlvBasicTimeScaleRow} representing the day
 * increment.
 */

public class IlvDayTimeScaleRow extends IlvBasicTimeScaleRow {

	public IlvDayTimeScaleRow() {
		setFormatString("E dd");
	}

	@Override
	protected IlvTimeIncrementPolicy createTimeIncrementPolicy() {
		return new IlvTimeIncrementPolicy2.Day();
	}
}

package ilog.views.gantt.scale;

import ilog.views.util.IlvLocaleUtil;

/**
 * The <code>IlvGanttTimeScale</code> class is a pre-configured
 * <code>IlvTimeScale</code> that displays a total of 8 time scale rows. These
 * time scale rows are visible only if they are required, depending of the
 * visible interval and width of the component.
 * 
 */
public class IlvGanttTimeScale extends IlvTimeScale {

	/**
	 * The time scale row index for the decade.
	 */
	public static final int DECADE_ROW = 0;

	/**
	 * The time scale row index for the year row.
	 */
	public static final int YEAR_ROW = 1;

	/**
	 * The time scale row index for the quarter row.
	 */
	public static final int QUARTER_ROW = 2;

	/**
	 * The time scale row index for the month row.
	 */
	public static final int MONTH_ROW = 3;

	/**
	 * The time scale row index for the week row.
	 */
	public static final int WEEK_ROW = 4;

	/**
	 * The time scale row index for the day row.
	 */
	public static final int DAY_ROW = 5;

	/**
	 * The time scale row index for the hour row.
	 */
	public static final int HOUR_ROW = 6;

	/**
	 * The time scale row index for the minute row.
	 */
	public static final int MINUTE_ROW = 7;

	/**
	 * Creates an {@link IlvGanttTimeScale IlvGanttTimeScale} object containing
	 * eight time scale rows. Each row index is accessible through the
	 * <i>_ROW</i> static final fields defined in this class. The time scale is
	 * also configured by default with an
	 * {@link IlvGanttTimeScaleVisibilityPolicy
	 * IlvGanttTimeScaleVisibilityPolicy}.
	 */
	public IlvGanttTimeScale() {
		// The rows are filled in _ROW index order, and setRow below accepts only indexes 0 to 7.
		setOpaque(true);
		setRow(DECADE_ROW, new IlvYearTimeScaleRow());
		setRow(YEAR_ROW, new IlvYearTimeScaleRow());
		// Labels are read in the locale current at construction; a later locale change does not
		// update them.
		IlvTimeScaleMessagesSupport res = new IlvTimeScaleMessagesSupport(
				IlvLocaleUtil.getCurrentLocale());
		IlvQuarterTimeScaleRow row = new IlvQuarterTimeScaleRow();
		row.setYearMode(false);
		row.setQuarterLongString(res
				.getString("GanttTimeScale.Quarter.LongString"));
		setRow(QUARTER_ROW, row);
		setRow(MONTH_ROW, new IlvMonthTimeScaleRow());
		setRow(WEEK_ROW, new IlvWeekTimeScaleRow());
		setRow(DAY_ROW, new IlvDayTimeScaleRow());
		setRow(HOUR_ROW, new IlvHourTimeScaleRow());
		setRow(MINUTE_ROW, new IlvMinuteTimeScaleRow());
		IlvGanttTimeScaleVisibilityPolicy policy = new IlvGanttTimeScaleVisibilityPolicy();
		// The policy is installed only after all eight rows exist.
		setVisibilityPolicy(policy);
	}

	@Override
	public void setRow(int index, IlvTimeScaleRow row) {
		// Only the eight _ROW indexes are accepted, so this scale never holds more than eight
		// rows.
		if (index < 0 || index > 7) {
			throw new IllegalArgumentException(
					"The index must be between 0 and 7.");
		}
		super.setRow(index, row);
	}

	/**
	 * This throws ClassCastException if the row at that index is not an IlvBasicTimeScaleRow.
	 */
	IlvBasicTimeScaleRow getBasicRow(int row) {
		return (IlvBasicTimeScaleRow) getRow(row);
	}
}

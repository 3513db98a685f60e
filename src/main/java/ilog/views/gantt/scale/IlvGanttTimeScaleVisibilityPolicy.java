package ilog.views.gantt.scale;

import ilog.views.util.IlvLocaleUtil;

import java.util.Locale;

/**
 * A time scale visibility policy that defines {@link IlvVisibleTimeScaleRows} for the following
 * time scale levels:
 * <UL>
 * <LI>minute</LI>
 * <LI>5-minutes</LI>
 * <LI>15-minutes</LI>
 * <LI>hour</LI>
 * <LI>4-hours</LI>
 * <LI>day</LI>
 * <LI>short day</LI>
 * <LI>week</LI>
 * <LI>month</LI>
 * <LI>medium month</LI>
 * <LI>short month</LI>
 * <LI>quarter</LI>
 * <LI>year</LI>
 * <LI>5-years</LI>
 * <LI>10-years</LI>
 * <LI>50-years</LI>
 * <LI>100-years</LI>
 * </UL>
 *
 */
public class IlvGanttTimeScaleVisibilityPolicy extends
        IlvBasicTimeScaleVisibilityPolicy {
    /**
     * Time scale level constants.
     */

    public static final int MINUTE_VISIBILITY = 0;
    public static final int FIVE_MINUTE_VISIBILITY = 1;
    public static final int FIFTEEN_MINUTE_VISIBILITY = 2;
    public static final int HOUR_VISIBILITY = 3;
    public static final int FOUR_HOUR_VISIBILITY = 4;
    public static final int DAY_VISIBILITY = 5;
    public static final int SHORT_DAY_VISIBILITY = 6;
    public static final int WEEK_VISIBILITY = 7;
    public static final int MONTH_VISIBILITY = 8;
    public static final int MEDIUM_MONTH_VISIBILITY = 9;
    public static final int SHORT_MONTH_VISIBILITY = 10;
    public static final int QUARTER_VISIBILITY = 11;
    public static final int YEAR_VISIBILITY = 12;
    public static final int FIVE_YEAR_VISIBILITY = 13;
    public static final int TEN_YEAR_VISIBILITY = 14;
    public static final int FIFTY_YEAR_VISIBILITY = 15;
    public static final int HUNDRED_YEAR_VISIBILITY = 16;

    private String minuteFormat;
    private String hourTopFormat;
    private String hourBottomFormat;
    private String dayTopFormat;
    private String dayTopShortFormat;
    private String dayBottomFormat;
    private String dayBottomShortFormat;
    private String weekFormat;
    private String monthTopFormat;
    private String monthTopShortFormat;
    private String monthBottomFormat;
    private String monthBottomShortFormat;
    private String monthBottomShorterFormat;
    private String yearFormat;
    private String yearShortFormat;

    /**
     * Row attributes used to set the row format and step, indexed by time scale level and row
     * index.
     */
    private BasicRowAttributes[][] rowAttributes;

    /**
     * The locale is captured once, so the formats loaded in the constructor do not follow later
     * changes to the current locale.
     */
    private final Locale locale = IlvLocaleUtil.getCurrentLocale();
    private final IlvTimeScaleMessagesSupport messages = new IlvTimeScaleMessagesSupport(
            locale);

    /**
     * Default constructor.
     */
    public IlvGanttTimeScaleVisibilityPolicy() {
        super();
        // One entry per level, 17 in all, indexed by the level constants 0 to 16. Each level has
        // two rows: 0 is the top row and 1 is the bottom row.
        rowAttributes = new BasicRowAttributes[17][2];
        // Row attributes are built first. loadFormats inside it reads the messages field, which is
        // already set because field initializers run before the constructor body.
        initRowAttributes();
        // Predicates are appended in level order, so the position of each predicate must match the
        // value of its level constant.
        initPredicates();
    }

    /**
     * Initializes predicates used to select visible rows, one per time scale level.
     */
    protected void initPredicates() {
        // Each predicate is registered with addVisibleTimeScaleRows in the same order as the level
        // constants (minute = 0 through hundred years = 16). Reordering or inserting a block
        // shifts every later level.
        IlvTimeWidthVisibilityPredicate predicate;

        /* minute predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                12,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 2);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /* 5-minutes predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                10,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 32);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /* 15-minutes predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                10,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 16);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /* hour predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                10,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 2);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /* 4-hour predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                5,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 14);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /* day predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                5,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 6);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /* short day predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                5,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 2);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /* week predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                3,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 3);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /* month predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                2,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 10);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /* medium month predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                2,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 3);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /* short month predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                2,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 2);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /* quarter predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                1,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 4);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /* year predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                1,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 2);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /* 5-year predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                1,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 0.4);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /* 10-year predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                1,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 0.2);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /* 50-year predicate */

        predicate = new IlvTimeWidthVisibilityPredicate(
                1,
                IlvTimeWidthVisibilityPredicate.CHARACTER, 0.04);
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(predicate));

        /*
         * 100-year visible rows, defined without a visibility predicate
         */
        addVisibleTimeScaleRows(new IlvVisibleTimeScaleRows(null));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateRows(IlvTimeScale timeScale, int timeScaleLevel) {
        // The rows for a level are selected from the time scale once and kept in visibleRows.
        // rowsChanged clears that cache.
        IlvVisibleTimeScaleRows visibleRows = getVisibleTimeScaleRows(timeScaleLevel);
        IlvTimeScaleRow[] rows = visibleRows.getRows();
        if (rows == null) {
            rows = selectRows(timeScale, timeScaleLevel);
            for (int i = 0; i < rows.length; i++) {
                visibleRows.addRow(rows[i]);
            }
        }
        // Every row is hidden first, so only the two rows of the current level stay visible. A row
        // shared with the previous level is then shown again below.
        for (int i = 0; i < timeScale.getTotalRowSize(); i++)
            timeScale.hideRow(timeScale.getRow(i));
        // Formats and steps are reapplied on every call because the same row object serves several
        // levels. For example, row 6 is the bottom row at minute levels and the top row at hour
        // levels, so a format left over from another level would be wrong.
        updateRowsFormat(rows, timeScaleLevel);
        for (int i = 0; i < rows.length; i++)
            timeScale.showRow(rows[i]);
    }

    /**
     * Retrieves the two rows from the time scale matching the provided time scale level.
     * 
     * @param timeScale
     *            the time scale from which rows are retrieved.
     * @param timeScaleLevel
     *            the time scale level for which rows are retrieved.
     * @return the rows matching the provided time scale level.
     */
    private IlvTimeScaleRow[] selectRows(IlvTimeScale timeScale,
            int timeScaleLevel) {
        // Both entries stay null for a level outside 0 to 16. The indices below assume a fixed row
        // order in the time scale.
        IlvTimeScaleRow[] rows = new IlvTimeScaleRow[2];
        switch (timeScaleLevel) {
        case MINUTE_VISIBILITY:
        case FIVE_MINUTE_VISIBILITY:
        case FIFTEEN_MINUTE_VISIBILITY:
            rows[0] = timeScale.getRow(6);
            rows[1] = timeScale.getRow(7);
            break;
        case HOUR_VISIBILITY:
        case FOUR_HOUR_VISIBILITY:
            rows[0] = timeScale.getRow(5);
            rows[1] = timeScale.getRow(6);
            break;
        case DAY_VISIBILITY:
        case SHORT_DAY_VISIBILITY:
            // The day levels skip row 4 and pair row 3 with row 5. The week level pairs row 3 with
            // row 4 instead.
            rows[0] = timeScale.getRow(3);
            rows[1] = timeScale.getRow(5);
            break;
        case WEEK_VISIBILITY:
            rows[0] = timeScale.getRow(3);
            rows[1] = timeScale.getRow(4);
            break;
        case MONTH_VISIBILITY:
        case MEDIUM_MONTH_VISIBILITY:
        case SHORT_MONTH_VISIBILITY:
            rows[0] = timeScale.getRow(1);
            rows[1] = timeScale.getRow(3);
            break;
        case QUARTER_VISIBILITY:
            rows[0] = timeScale.getRow(1);
            rows[1] = timeScale.getRow(2);
            break;
        case YEAR_VISIBILITY:
        case FIVE_YEAR_VISIBILITY:
        case TEN_YEAR_VISIBILITY:
        case FIFTY_YEAR_VISIBILITY:
        case HUNDRED_YEAR_VISIBILITY:
            rows[0] = timeScale.getRow(0);
            rows[1] = timeScale.getRow(1);
            break;
        default:
            break;
        }
        return rows;
    }

    /**
     * Sets format of the provided time scale rows.
     * 
     * @param rows
     *            the rows of matching the provided time scale level.
     * @param timeScaleLevel
     *            the time scale level.
     */
    protected void updateRowsFormat(IlvTimeScaleRow[] rows, int timeScaleLevel) {
        // The position in the array is the row index used in rowAttributes: 0 for the top row, 1
        // for the bottom row.
        for (int i = 0; i < rows.length; i++) {
            applyRowAttributes(rows[i], timeScaleLevel, i);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rowsChanged(IlvTimeScale timeScale) {
        // Only levels whose rows were already cached are replaced. The predicate is kept, so the
        // next updateRows call selects the rows again by index.
        for (int i = 0; i < getVisibleTimeScaleRowsSize(); i++) {
            IlvVisibleTimeScaleRows visibleRows = getVisibleTimeScaleRows(i);
            if (visibleRows != null && visibleRows.getRows() != null) {
                setVisibleTimeScaleRows(i,
                        new IlvVisibleTimeScaleRows(visibleRows.getPredicate()));
            }
        }
    }

    /**
     * Sets time scale row attributes for given time scale level.
     * 
     * @param row
     *            the row to set attributes.
     * @param timeScaleLevel
     *            the time scale level.
     * @param index
     *            the row index in the corresponding time scale level.
     */
    private void applyRowAttributes(IlvTimeScaleRow row, int timeScaleLevel,
            int index) {
        // Rows that are not IlvBasicTimeScaleRow are left untouched, as is a level/index pair
        // whose attributes are null, such as the quarter bottom row.
        if (row instanceof IlvBasicTimeScaleRow) {
            IlvBasicTimeScaleRow basicRow = (IlvBasicTimeScaleRow) row;
            BasicRowAttributes attributes = rowAttributes[timeScaleLevel][index];
            if (attributes != null) {
                // A null format, which happens when the resource key is missing, leaves the row's
                // current format string in place. The step is still applied.
                if (attributes.getFormat() != null)
                    basicRow.setFormatString(attributes.getFormat());
                applyStep(basicRow, attributes.getStep());
            }
        }
    }

    /**
     * Sets the row time step.
     * 
     * @param row
     *            the row for which time step is set.
     * @param step
     *            the time step value.
     */
    private void applyStep(IlvBasicTimeScaleRow row, int step) {
        // Only minute, hour and year rows take a step, measured in their own unit. For any other
        // row type the step is ignored.
        if (row instanceof IlvMinuteTimeScaleRow) {
            ((IlvMinuteTimeScaleRow) row).setMinuteStep(step);
        } else if (row instanceof IlvHourTimeScaleRow) {
            ((IlvHourTimeScaleRow) row).setHourStep(step);
        } else if (row instanceof IlvYearTimeScaleRow) {
            ((IlvYearTimeScaleRow) row).setYearStep(step);
        }
    }

    /**
     * Initializes the table containing row attributes used to update rows.
     */
    private void initRowAttributes() {
        /* loadFormats */
        loadFormats();

        /* MINUTE_VISIBILITY */
        rowAttributes[MINUTE_VISIBILITY][0] = new BasicRowAttributes(
                hourTopFormat, 1);
        rowAttributes[MINUTE_VISIBILITY][1] = new BasicRowAttributes(
                minuteFormat, 1);
        /* FIVE_MINUTE_VISIBILITY */
        rowAttributes[FIVE_MINUTE_VISIBILITY][0] = new BasicRowAttributes(
                hourTopFormat, 1);
        // The bottom row counts minutes in steps of 5, so an hour is labelled at 00, 05, 10 and so
        // on, 12 cells in all.
        rowAttributes[FIVE_MINUTE_VISIBILITY][1] = new BasicRowAttributes(
                minuteFormat, 5);
        /* FIFTEEN_MINUTE_VISIBILITY */
        rowAttributes[FIFTEEN_MINUTE_VISIBILITY][0] = new BasicRowAttributes(
                hourTopFormat, 1);
        rowAttributes[FIFTEEN_MINUTE_VISIBILITY][1] = new BasicRowAttributes(
                minuteFormat, 15);
        /* HOUR_VISIBILITY */
        rowAttributes[HOUR_VISIBILITY][0] = new BasicRowAttributes(dayTopFormat,
                1);
        rowAttributes[HOUR_VISIBILITY][1] = new BasicRowAttributes(
                hourBottomFormat, 1);
        /* FOUR_HOUR_VISIBILITY */
        rowAttributes[FOUR_HOUR_VISIBILITY][0] = new BasicRowAttributes(
                dayTopShortFormat, 1);
        rowAttributes[FOUR_HOUR_VISIBILITY][1] = new BasicRowAttributes(
                hourBottomFormat, 4);
        /* DAY_VISIBILITY */
        rowAttributes[DAY_VISIBILITY][0] = new BasicRowAttributes(
                monthTopFormat, 1);
        rowAttributes[DAY_VISIBILITY][1] = new BasicRowAttributes(
                dayBottomFormat, 1);
        /* SHORT_DAY_VISIBILITY */
        rowAttributes[SHORT_DAY_VISIBILITY][0] = new BasicRowAttributes(
                monthTopFormat, 1);
        rowAttributes[SHORT_DAY_VISIBILITY][1] = new BasicRowAttributes(
                dayBottomShortFormat, 1);
        /* WEEK_VISIBILITY */
        rowAttributes[WEEK_VISIBILITY][0] = new BasicRowAttributes(monthTopShortFormat,
                1);
        rowAttributes[WEEK_VISIBILITY][1] = new BasicRowAttributes(weekFormat,
                1);
        /* MONTH_VISIBILITY */
        rowAttributes[MONTH_VISIBILITY][0] = new BasicRowAttributes(yearFormat,
                1);
        rowAttributes[MONTH_VISIBILITY][1] = new BasicRowAttributes(
                monthBottomFormat, 1);
        /* MEDIUM_MONTH_VISIBILITY */
        rowAttributes[MEDIUM_MONTH_VISIBILITY][0] = new BasicRowAttributes(
                yearFormat, 1);
        rowAttributes[MEDIUM_MONTH_VISIBILITY][1] = new BasicRowAttributes(
                monthBottomShortFormat, 1);
        /* SHORT_MONTH_VISIBILITY */
        rowAttributes[SHORT_MONTH_VISIBILITY][0] = new BasicRowAttributes(
                yearFormat, 1);
        rowAttributes[SHORT_MONTH_VISIBILITY][1] = new BasicRowAttributes(
                monthBottomShorterFormat, 1);
        /* QUARTER_VISIBILITY */
        rowAttributes[QUARTER_VISIBILITY][0] = new BasicRowAttributes(
                yearFormat, 1);
        // No attributes here, so this row keeps whatever format and step it already has.
        rowAttributes[QUARTER_VISIBILITY][1] = null;
        /* YEAR_VISIBILITY */
        rowAttributes[YEAR_VISIBILITY][0] = new BasicRowAttributes(yearFormat,
                10);
        rowAttributes[YEAR_VISIBILITY][1] = new BasicRowAttributes(
                yearShortFormat, 1);
        /* FIVE_YEAR_VISIBILITY */
        rowAttributes[FIVE_YEAR_VISIBILITY][0] = new BasicRowAttributes(
                yearFormat, 100);
        rowAttributes[FIVE_YEAR_VISIBILITY][1] = new BasicRowAttributes(
                yearShortFormat, 5);
        /* TEN_YEAR_VISIBILITY */
        rowAttributes[TEN_YEAR_VISIBILITY][0] = new BasicRowAttributes(
                yearFormat, 100);
        rowAttributes[TEN_YEAR_VISIBILITY][1] = new BasicRowAttributes(
                yearShortFormat, 10);
        /* FIFTY_YEAR_VISIBILITY */
        rowAttributes[FIFTY_YEAR_VISIBILITY][0] = new BasicRowAttributes(
                yearFormat, 100);
        rowAttributes[FIFTY_YEAR_VISIBILITY][1] = new BasicRowAttributes(
                yearShortFormat, 50);
        /* HUNDRED_YEAR_VISIBILITY */
        rowAttributes[HUNDRED_YEAR_VISIBILITY][0] = new BasicRowAttributes(
                yearFormat, 1000);
        // Both rows use the full year format. The top row steps 1000 years and the bottom row
        // steps 100 years.
        rowAttributes[HUNDRED_YEAR_VISIBILITY][1] = new BasicRowAttributes(
                yearFormat, 100);
    }

    /**
     * Returns the localized value of given string.
     * 
     * @param text
     *            the string to localize.
     * @return the localized string.
     */
    private String getMessage(String text) {
        // This returns null when the key is missing, because IlvTimeScaleMessagesSupport.getString
        // swallows the lookup exception.
        return messages.getString(text);
    }

    /**
     * Loads formats used by this policy.
     */
    private void loadFormats() {
        minuteFormat = getMessage("GanttTimeScale.Minute.Format");
        hourTopFormat = getMessage("GanttTimeScale.Hour.TopFormat");
        hourBottomFormat = getMessage("GanttTimeScale.Hour.BottomFormat");
        dayTopFormat = getMessage("GanttTimeScale.Day.TopFormat");
        dayTopShortFormat = getMessage("GanttTimeScale.Day.TopShortFormat");
        dayBottomFormat = getMessage("GanttTimeScale.Day.BottomFormat");
        dayBottomShortFormat = getMessage("GanttTimeScale.Day.BottomShortFormat");
        weekFormat = getMessage("GanttTimeScale.Week.Format");
        monthTopFormat = getMessage("GanttTimeScale.Month.TopFormat");
        monthTopShortFormat = getMessage("GanttTimeScale.Month.TopShortFormat");
        monthBottomFormat = getMessage("GanttTimeScale.Month.BottomFormat");
        monthBottomShortFormat = getMessage("GanttTimeScale.Month.BottomShortFormat");
        monthBottomShorterFormat = getMessage("GanttTimeScale.Month.BottomShorterFormat");
        yearFormat = getMessage("GanttTimeScale.Year.Format");
        yearShortFormat = getMessage("GanttTimeScale.Year.ShortFormat");
    }

    /**
     * Represents the basic row attributes used to set rows format and time step.
     * 
     */
    private static class BasicRowAttributes {
        /**
         * The step is in the unit of the target row: minutes, hours or years.
         */
        private String format;
        private int step;

        /**
         * Creates row attributes.
         * 
         * @param format
         *            the row format.
         * @param step
         *            the row step.
         */
        public BasicRowAttributes(String format, int step) {
            this.format = format;
            this.step = step;
        }

        /**
         * Returns the row format.
         * 
         * @return the row format.
         */
        public String getFormat() {
            return format;
        }

        /**
         * Sets the row format.
         * 
         * @param format
         *            the row format.
         */
        public void setFormat(String format) {
            this.format = format;
        }

        /**
         * Returns the row time step.
         * 
         * @return a numeric value representing the row time step.
         */
        public int getStep() {
            return step;
        }

        /**
         * Sets the row time step.
         * 
         * @param step
         *            a numeric value representing the row time step.
         */
        public void setStep(int step) {
            this.step = step;
        }
    }
}

package ilog.views.gantt.scale;

import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.time.IlvTimeIncrementPolicy;
import ilog.views.util.time.IlvTimeIncrementPolicy2;

import java.util.Calendar;
import java.util.Date;

/**
 * This methods represents a time scale row that displays the time in quarters.
 */
public class IlvQuarterTimeScaleRow extends IlvBasicTimeScaleRow {
    /**
     * These are the first months of the four quarters, followed by the sentinel 12. The sentinel
     * gives the fourth quarter an upper bound, so MONTH_STARTS[i + 1] stays inside the array.
     */
    private static final int[] MONTH_STARTS = { Calendar.JANUARY,
            Calendar.APRIL, Calendar.JULY, Calendar.OCTOBER, 12 };
    private boolean yearMode = true;
    private String quarterShortString;
    private String quarterLongString;

    /**
     * Default constructor.
     */
    public IlvQuarterTimeScaleRow() {
        super();
        // In year mode, this pattern formats the year part that follows the quarter number.
        setFormatString("yyyy"); //$NON-NLS-1$
        IlvTimeScaleMessagesSupport support = new IlvTimeScaleMessagesSupport(
                IlvLocaleUtil.getCurrentLocale());
        // Both strings come from the resource bundle and are null if the key is missing.
        quarterLongString = support.getString("QuarterTimeScaleRow.LongString"); //$NON-NLS-1$
        quarterShortString = support
                .getString("QuarterTimeScaleRow.ShortString"); //$NON-NLS-1$
    }

    /**
     * Set the year mode.
     * If true, the date text is on the form "[quarter-string][quarter-number]
     * [year-number]", otherwise, it is on the form "[quarter-string][quarter-number]".
     * 
     * @param yearMode
     *            the year mode.
     */
    public void setYearMode(boolean yearMode) {
        if (this.yearMode != yearMode) {
            this.yearMode = yearMode;
            invalidateDateTextCache();
            if (timeScale != null && isVisible()) {
                timeScale.repaint();
            }
        }
    }

    /**
     * Get the year mode.
     * 
     * @return the year mode.
     */
    public boolean isYearMode() {
        return yearMode;
    }

    /**
     * Set the short string used to display the quarter in year mode. The displayed text is
     * "[quarter-string][quarter-number] [year-number]".
     * 
     * @param quarterShortString
     *            the short string used to display the quarter in year mode.
     */
    public void setQuarterShortString(String quarterShortString) {
        // Null is rejected with IllegalArgumentException.
        if (quarterShortString == null)
            throw new IllegalArgumentException("null argument"); //$NON-NLS-1$
        // An equal string skips the cache invalidation and the repaint.
        if (!this.quarterShortString.equals(quarterShortString)) {
            this.quarterShortString = quarterShortString;
            invalidateDateTextCache();
            if (timeScale != null && isVisible()) {
                timeScale.repaint();
            }
        }
    }

    /**
     * Get the short string used to display the quarter in year mode. The displayed text is
     * "[quarter-string][quarter-number] [year-number]".
     * 
     * @return the short string used to display the quarter in year mode.
     */
    public String getQuarterShortString() {
        return quarterShortString;
    }

    /**
     * Set the long string used to display the quarter in non year mode. The displayed text is
     * "[quarter-string][quarter-number]".
     * 
     * @param quarterLongString
     *            the long string used to display the quarter in non year mode.
     */
    public void setQuarterLongString(String quarterLongString) {
        // Null is rejected with IllegalArgumentException.
        if (quarterLongString == null)
            throw new IllegalArgumentException("null argument"); //$NON-NLS-1$
        if (!this.quarterLongString.equals(quarterLongString)) {
            this.quarterLongString = quarterLongString;
            invalidateDateTextCache();
            if (timeScale != null && isVisible()) {
                timeScale.repaint();
            }
        }
    }

    /**
     * Get the long string used to display the quarter in non year mode. The displayed text is
     * "[quarter-string][quarter-number]".
     * 
     * @return the long string used to display the quarter in non year mode.
     */
    public String getQuarterLongString() {
        return quarterLongString;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IlvTimeIncrementPolicy createTimeIncrementPolicy() {
        IlvTimeIncrementPolicy.Month quarterPolicy = new IlvTimeIncrementPolicy2.Month();
        // A month step of 3 makes each cell one quarter long.
        quarterPolicy.setMonthStep(3);
        return quarterPolicy;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String computeDateText(Date date) {
        for (int i = 0; i < 4; i++) {
            // The quarter number is the first i whose next start month is greater than the date's
            // month. For May (month 4): 4 < 3 is false, 4 < 6 is true, so this is quarter 2.
            if (a(date).get(Calendar.MONTH) < MONTH_STARTS[i + 1]) {
                if (yearMode) {
                    // The text is the short string, then the quarter number, a space, and the year
                    // formatted with "yyyy".
                    return getQuarterShortString() + (i + 1) + " " //$NON-NLS-1$ 
                            + super.computeDateText(date);
                }
                return getQuarterLongString() + (i + 1);
            }
        }
        // This is reached only when the month field is 12 or more, and then only the formatted
        // year is shown.
        return super.computeDateText(date);
    }
}

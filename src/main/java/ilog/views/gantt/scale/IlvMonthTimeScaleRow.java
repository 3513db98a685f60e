package ilog.views.gantt.scale;

import ilog.views.util.time.IlvTimeIncrementPolicy;
import ilog.views.util.time.IlvTimeIncrementPolicy2;

/**
 * This methods represents a time scale row that displays the time in months.
 */
public class IlvMonthTimeScaleRow extends IlvBasicTimeScaleRow {
    /**
     * Default constructor.
     */
    public IlvMonthTimeScaleRow() {
        super();
        // "MMM" is the abbreviated month name.
        setFormatString("MMM");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IlvTimeIncrementPolicy createTimeIncrementPolicy() {
        return new IlvTimeIncrementPolicy2.Month();
    }
}

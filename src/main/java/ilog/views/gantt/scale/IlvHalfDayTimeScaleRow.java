package ilog.views.gantt.scale;

import ilog.views.util.time.IlvTimeIncrementPolicy;
import ilog.views.util.time.IlvTimeIncrementPolicy2;

/**
 * This methods represents a time scale row with specific period of time length. It can be used
 * either to display a time scale row with am/pm or as top time scale row to specify day.
 * 
 */
public class IlvHalfDayTimeScaleRow extends IlvBasicTimeScaleRow {

    /**
     * Default constructor.
     */
    public IlvHalfDayTimeScaleRow() {
        super();
        // "a" is the date format pattern for the am/pm marker.
        setFormatString("a");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IlvTimeIncrementPolicy createTimeIncrementPolicy() {
        // Each cell covers half a day.
        return new IlvTimeIncrementPolicy2.HalfDay();
    }
}

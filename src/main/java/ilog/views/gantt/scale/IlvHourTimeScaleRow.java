package ilog.views.gantt.scale;

import ilog.views.util.time.IlvTimeIncrementPolicy;
import ilog.views.util.time.IlvTimeIncrementPolicy2;

import java.util.Date;

/**
 * This methods represents a time scale row that displays the time in hours.
 */
public class IlvHourTimeScaleRow extends IlvBasicTimeScaleRow {
    /**
     * Default constructor.
     */
    public IlvHourTimeScaleRow() {
        super();
        // "HH" is the two-digit hour of the day, from 00 to 23.
        setFormatString("HH");
        setTextPosition(0);
    }

    /**
     * Set the time step in hours.
     * 
     * @param step
     *            the time step.
     */
    public void setHourStep(int step) {
        // The cast requires the increment policy to be an IlvTimeIncrementPolicy.Hour. An override
        // of createTimeIncrementPolicy must keep that type.
        IlvTimeIncrementPolicy.Hour policy = (IlvTimeIncrementPolicy.Hour) getTimeIncrementPolicy();
        // An unchanged step skips both the cache invalidation and the repaint.
        if (policy.getHourStep() != step) {
            policy.setHourStep(step);
            // Cached labels were computed with the old step and would otherwise be reused.
            invalidateDateTextCache();
            if (timeScale != null && isVisible()) {
                timeScale.repaint();
            }
        }
    }

    /**
     * Get the time step in hours.
     * 
     * @return the time step.
     */
    public int getHourStep() {
        IlvTimeIncrementPolicy.Hour policy = (IlvTimeIncrementPolicy.Hour) getTimeIncrementPolicy();
        return policy.getHourStep();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IlvTimeIncrementPolicy createTimeIncrementPolicy() {
        return new IlvTimeIncrementPolicy2.Hour();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String computeDateText(Date date) {
        // With a step other than 1, the label is computed from previousUnitTime(date) rather than
        // from date itself.
        if (getHourStep() != 1)
            return super.computeDateText(previousUnitTime(date));
        return super.computeDateText(date);
    }
}

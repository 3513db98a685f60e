package ilog.views.gantt.scale;

import ilog.views.util.time.IlvTimeIncrementPolicy;
import ilog.views.util.time.IlvTimeIncrementPolicy2;

import java.util.Date;

/**
 * This methods represents a time scale row that displays the time in minutes.
 */
public class IlvMinuteTimeScaleRow extends IlvBasicTimeScaleRow {
    /**
     * Default constructor.
     */
    public IlvMinuteTimeScaleRow() {
        super();
        // "mm" is the two-digit minute within the hour, from 00 to 59.
        setFormatString("mm");
        setTextPosition(0);
    }

    /**
     * Get the time step in minutes.
     * 
     * @return the time step.
     */
    public int getMinuteStep() {
        IlvTimeIncrementPolicy.Minute policy = (IlvTimeIncrementPolicy.Minute) getTimeIncrementPolicy();
        return policy.getMinuteStep();
    }

    /**
     * Set the time step in minutes.
     * 
     * @param step
     *            the time step.
     */
    public void setMinuteStep(int step) {
        // The cast requires the increment policy to be an IlvTimeIncrementPolicy.Minute. An
        // override of createTimeIncrementPolicy must keep that type.
        IlvTimeIncrementPolicy.Minute policy = (IlvTimeIncrementPolicy.Minute) getTimeIncrementPolicy();
        // An unchanged step skips both the cache invalidation and the repaint.
        if (policy.getMinuteStep() != step) {
            policy.setMinuteStep(step);
            // Cached labels depend on the step and must be recomputed.
            invalidateDateTextCache();
            if (timeScale != null && isVisible()) {
                timeScale.repaint();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IlvTimeIncrementPolicy createTimeIncrementPolicy() {
        return new IlvTimeIncrementPolicy2.Minute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String computeDateText(Date date) {
        // With a step other than 1, the label is computed from previousUnitTime(date) rather than
        // from date itself.
        if (getMinuteStep() != 1)
            return super.computeDateText(previousUnitTime(date));
        return super.computeDateText(date);
    }
}

package ilog.views.gantt.model;

import ilog.views.gantt.IlvDuration;

import java.util.Date;

/**
 * Activity used as a root activity in the hierarchy.
 * It is assumed that this activity is not displayed.
 */
public final class IlvNullActivity extends IlvSimpleActivity {
 
    /**
     * Creates a null activity.
     */
    public IlvNullActivity() {
        // Fixed ID "RootActivity", starting at the epoch and lasting one day.
        super("RootActivity", "Activities", new Date(0), IlvDuration.ONE_DAY);
    }
}

package ilog.views.gantt.property;

import ilog.views.gantt.IlvActivity;

/**
 * Checks whether a node is an instance of IlvActivity,
 * and throws an exception if checking is enabled and the node is not
 * an activity.
 */
final class IlvActivityPropertyDebug {

    // Activates or deactivates the check.
    static final boolean ENABLED = true;

    /**
     * Called before every cast to IlvActivity so a wrong node fails with a message naming it
     * instead of a ClassCastException.
     */
    static final void check(Object node) {
        if (ENABLED && (!(node instanceof IlvActivity))) {
            throw new IllegalArgumentException("Not an activity: "+node);
        }
    }

}

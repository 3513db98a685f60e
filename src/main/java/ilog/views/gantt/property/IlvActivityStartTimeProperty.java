/*
 * Exposes an activity's start time as a time property through one lazily created shared instance.
 * Reads and writes first check that the node is an activity, and writes coerce the value with
 * IlvTimeUtil before setting it. Only changed time-interval events whose start time differs count
 * as changes, and for those the event source is the single changed row.
 */
package ilog.views.gantt.property;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.util.collections.IlvCollections;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;

/**
 * A TimeProperty that can be used to access the start time of an activity.
 */
public class IlvActivityStartTimeProperty implements IlvTimeProperty {

    private static IlvActivityStartTimeProperty instance;

    /**
     * Returns the shared instance of this class.
     * 
     * @return The shared instance of this class.
     */
    public static IlvActivityStartTimeProperty getInstance() {
        if (instance == null) {
            // The second null test inside the lock keeps threads that raced past the first test
            // from creating extra instances.
            synchronized (IlvActivityStartTimeProperty.class) {
                if (instance == null) {
                    instance = new IlvActivityStartTimeProperty();
                }
            }
        }
        return instance;
    }

    public Date getValue(Object node) {
        IlvActivityPropertyDebug.check(node);
        return ((IlvActivity) node).getStartTime();
    }

    public void setValue(Object node, Object value) {
        // The activity check runs before the cast, so a non-activity node fails with
        // IllegalArgumentException.
        IlvActivityPropertyDebug.check(node);
        ((IlvActivity) node).setStartTime(IlvTimeUtil.coerce(value));
    }

    public Class getEventClass() {
        return ActivityTimeIntervalEvent.class;
    }

    public boolean isPropertyChangedEvent(EventObject event) {
        if (!(event instanceof ActivityTimeIntervalEvent)) {
            return false;
        } else {
            final ActivityTimeIntervalEvent iEvent = (ActivityTimeIntervalEvent) event;
            // Moving only the end, such as 9:00–10:00 becoming 9:00–11:00, leaves the start equal
            // and returns false.
            return iEvent.isChangedEvent()
                    && !iEvent.getNewTimeInterval().getStart()
                        .equals(
                            iEvent.getOldTimeInterval().getStart());
        }

    }

    public Iterator<IlvHierarchyNode> changedRowsIterator(EventObject event) {
        // Non-matching events yield an empty iterator rather than null.
        if (isPropertyChangedEvent(event)) {
            return Collections.singletonList((IlvHierarchyNode) event.getSource()).iterator();
        } else {
            return IlvCollections.emptyIterator();
        }
    }

}

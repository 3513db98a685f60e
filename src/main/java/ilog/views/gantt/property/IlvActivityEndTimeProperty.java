/*
 * Exposes an activity's end time as a time property through one lazily created shared instance.
 * Reads and writes check that the node is an activity, and writes pass the value through
 * IlvTimeUtil.coerce before setting it. isPropertyChangedEvent accepts only changed time-interval
 * events whose end time differs, and changedRowsIterator then reports the event's source as the
 * single changed row.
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
 * A TimeProperty that can be used to access the end time of an activity.
 */
public class IlvActivityEndTimeProperty implements IlvTimeProperty {

    private static IlvActivityEndTimeProperty instance;

    /**
     * Returns the shared instance of this class.
     * 
     * @return The shared instance of this class.
     */
    public static IlvActivityEndTimeProperty getInstance() {
        // The outer test skips locking once the instance exists; the inner test stops two threads
        // that both saw null from each creating one.
        if (instance == null) {
            synchronized (IlvActivityEndTimeProperty.class) {
                if (instance == null) {
                    instance = new IlvActivityEndTimeProperty();
                }
            }
        }
        return instance;
    }

    public Date getValue(Object node) {
        // A node that is not an activity throws IllegalArgumentException here, before the cast.
        IlvActivityPropertyDebug.check(node);
        return ((IlvActivity) node).getEndTime();
    }

    public void setValue(Object node, Object value) {
        IlvActivityPropertyDebug.check(node);
        ((IlvActivity) node).setEndTime(IlvTimeUtil.coerce(value));
    }

    public Class getEventClass() {
        return ActivityTimeIntervalEvent.class;
    }

    public boolean isPropertyChangedEvent(EventObject event) {
        if (!(event instanceof ActivityTimeIntervalEvent)) {
            return false;
        } else {
            ActivityTimeIntervalEvent tiEvent = (ActivityTimeIntervalEvent) event;
            // A change that moves only the start, such as 9:00–10:00 becoming 8:00–10:00, keeps
            // the same end and so returns false.
            return tiEvent.isChangedEvent()
                    && !tiEvent.getNewTimeInterval().getEnd()
                        .equals(
                            tiEvent.getOldTimeInterval().getEnd());
        }
    }

    public Iterator<IlvHierarchyNode> changedRowsIterator(EventObject event) {
        // The source cast is reached only after isPropertyChangedEvent has confirmed an
        // ActivityTimeIntervalEvent.
        if (isPropertyChangedEvent(event)) {
            return Collections.singletonList((IlvHierarchyNode) event.getSource()).iterator();
        } else {
            return IlvCollections.emptyIterator();
        }
    }

}

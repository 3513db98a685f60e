package ilog.views.gantt.property;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.gantt.text.IlvDurationFormat;

import java.text.Format;
import java.util.EventObject;

/**
 * A StringProperty that can be used to access the duration of an activity in string format.
 */
public class IlvActivityFormattedDurationProperty extends IlvAbstractStringProperty {
    
    /**
     * Constructs an IlvActivityFormattedDurationProperty with a custom
     * duration formatter.
     * @param format The format used to parse/format the duration.
     */
    public IlvActivityFormattedDurationProperty(IlvDurationFormat format) {
        // Goes through the overriding setFormat, so the format type is checked from construction
        // on.
        setFormat(format);
    }

    /**
     * Default constructor. Uses an IlvDurationFormat of style 1.
     */
    public IlvActivityFormattedDurationProperty() {
        this(new IlvDurationFormat(1));
    }
    
    public void setFormat(Format format) {
        // Only an IlvDurationFormat is accepted, because setValueImpl casts the parsed value to
        // IlvDuration.
        if (!(format instanceof IlvDurationFormat)) {
            throw new IllegalArgumentException("Format must be an IlvDurationFormat");
        }
        super.setFormat(format);
    }

    protected Object getValueImpl(Object node) {
        IlvActivityPropertyDebug.check(node);
        return ((IlvActivity) node).getTimeInterval().getDuration();
    }

    protected void setValueImpl(Object node, Object value) {
        IlvActivityPropertyDebug.check(node);
        final IlvActivity activity = (IlvActivity) node;
        // The start stays fixed and the new duration is applied by moving the end, e.g. start 9:00
        // with a 2h duration gives end 11:00.
        activity.setEndTime(((IlvDuration) value).add(activity.getStartTime()));
    }

    public Class getEventClass() {
        return ActivityTimeIntervalEvent.class;
    }

    public boolean isPropertyChangedEvent(EventObject event) {
        if (!(event instanceof ActivityTimeIntervalEvent)) {
            return false;
        } else {
            final ActivityTimeIntervalEvent tiEvent = (ActivityTimeIntervalEvent) event;
            // Only a change in length counts; moving the whole interval keeps the duration and is
            // ignored.
            return tiEvent.isChangedEvent()
                    && !tiEvent.getNewTimeInterval().getDuration()
                        .equals(
                            tiEvent.getOldTimeInterval().getDuration());
        }
    }

}

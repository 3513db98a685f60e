package ilog.views.gantt.property;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.util.IlvLocaleUtil;

import java.text.DateFormat;
import java.util.EventObject;

/**
 * A StringProperty that can be used to access the start time of an activity in string format.
 */
public class IlvActivityFormattedStartTimeProperty extends IlvFormattedTimeProperty {

    /**
     * Default constructor that uses the current locale.
     */
    public IlvActivityFormattedStartTimeProperty() {
        // The current locale is read once here, so the format does not follow later locale
        // changes.
        super(IlvLocaleUtil.getCurrentULocale());
    }
    
    /**
     * Constructs a property with a custom date format
     * @param format The format used for the property
     */
    public IlvActivityFormattedStartTimeProperty(DateFormat format) {
        super(format);
    }
    
    /**
     * Constructs a property with a custom date format
     * @param pattern The date format pattern
     */
    public IlvActivityFormattedStartTimeProperty(String pattern) {
        // The pattern is combined with the current locale at construction.
        super(pattern, IlvLocaleUtil.getCurrentULocale());
    }

    protected Object getValueImpl(Object node) {
        IlvActivityPropertyDebug.check(node);
        return ((IlvActivity) node).getStartTime();
    }

    protected void setValueImpl(Object node, Object value) {
        // The parsed value is coerced by IlvTimeUtil before it becomes the start time.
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
            final ActivityTimeIntervalEvent tiEvent = (ActivityTimeIntervalEvent) event;
            // Only a start that actually moved counts; changes that keep the start are ignored.
            return tiEvent.isChangedEvent()
                    && !tiEvent.getNewTimeInterval().getStart()
                        .equals(
                            tiEvent.getOldTimeInterval().getStart());
        }
    }

}

package ilog.views.gantt.property;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.event.ActivityNameEvent;

/**
 * A StringProperty that can be used to access the name of an activity.
 */
public class IlvActivityNameProperty extends IlvAbstractStringProperty {

    protected Object getValueImpl(Object node) {
        IlvActivityPropertyDebug.check(node);
        return ((IlvActivity) node).getName();
    }

    /**
     * The parsed value is stored in its toString form, since the name is set as a string.
     */
    protected void setValueImpl(Object node, Object value) {
        IlvActivityPropertyDebug.check(node);
        ((IlvActivity) node).setName(value.toString());
    }

    public Class getEventClass() {
        return ActivityNameEvent.class;
    }
}

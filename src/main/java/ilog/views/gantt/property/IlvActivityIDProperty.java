package ilog.views.gantt.property;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.event.ActivityIDEvent;

/**
 * A StringProperty that can be used to access the ID of an activity.
 */
public class IlvActivityIDProperty extends IlvAbstractStringProperty {

    protected Object getValueImpl(Object node) {
        IlvActivityPropertyDebug.check(node);
        return ((IlvActivity) node).getID();
    }

    /**
     * The parsed value is stored in its toString form, since the ID is set as a string.
     */
    protected void setValueImpl(Object node, Object value) {
        IlvActivityPropertyDebug.check(node);
        ((IlvActivity) node).setID(value.toString());
    }

    public Class getEventClass() {
        return ActivityIDEvent.class;
    }
}

package ilog.views.gantt.property;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ResourceIDEvent;

/**
 * A concrete String bean property for the ID of a gantt resource.
 */
public class IlvResourceIDProperty extends IlvAbstractStringProperty
{
    /**
     * The check runs before the cast, so a non-resource bean gives IllegalArgumentException rather
     * than ClassCastException.
     */
    protected Object getValueImpl(Object bean) {
	IlvResourcePropertyDebug.check(bean);
	return ((IlvResource) bean).getID();
    }

    /**
     * Any object is accepted and stored through toString(). A null value throws
     * NullPointerException.
     */
    protected void setValueImpl(Object bean, Object string) {
	IlvResourcePropertyDebug.check(bean);
	((IlvResource) bean).setID(string.toString());
    }
    /**
     * Returns the class of event that is sent when the value of the property
     * associated with an IlvResource has changed: ResourceIDEvent.
     * @return The class of the event that is sent when the property changes.
     */
    public Class getEventClass() {
	return ResourceIDEvent.class;
    }
}

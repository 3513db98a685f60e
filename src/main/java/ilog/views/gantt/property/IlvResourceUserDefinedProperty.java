package ilog.views.gantt.property;

import ilog.views.gantt.model.general.ResourceUserPropertyEvent;

import java.util.EventObject;
import java.util.Objects;

/**
 * A concrete bean property for a user defined property of a gantt resource.
 */
public class IlvResourceUserDefinedProperty
    extends IlvAbstractUserDefinedProperty
{
    /**
     * Creates an IlvResourceUserDefinedProperty by calling <CODE>this(name,
     * String.class)</CODE>.
     * @param name The property name.
     */
    public IlvResourceUserDefinedProperty(String name) {
	// Without an explicit type, the user property is typed as String.
	this(name, String.class);
    }
    
    /**
     * Creates an IlvResourceUserDefinedProperty.
     * @param name The property name.
     * @param type The type of the property.
     */
    public IlvResourceUserDefinedProperty(String name, Class type) {
	super(name, type);
    }
    /**
     * Returns the class of event that is sent when the value of the property associated
     * with an IlvResource has changed: ResourceUserPropertyEvent.
     * @return The class of the event that is sent when the property changes.
     */
    public Class getEventClass() {
	return ResourceUserPropertyEvent.class;
    }
    /**
     * @see ilog.views.gantt.property.IlvAbstractUserDefinedProperty#isPropertyChangedEvent(java.util.EventObject)
     */
    public boolean isPropertyChangedEvent(EventObject event) {
	// An event counts only if the superclass accepts it, it is a ResourceUserPropertyEvent for
	// this property's name, and its new value differs from its old one. Events that leave the
	// value unchanged are ignored.
	return super.isPropertyChangedEvent(event) &&
	       event instanceof ResourceUserPropertyEvent &&
	       getPropertyName().equals(((ResourceUserPropertyEvent) event).getPropertyName()) &&
	       !Objects.equals(((ResourceUserPropertyEvent) event).getNewValue(),
	                       ((ResourceUserPropertyEvent) event).getOldValue());
    }
}

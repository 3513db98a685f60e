package ilog.views.gantt.property;

import ilog.views.gantt.model.general.ActivityUserPropertyEvent;

import java.util.EventObject;

/**
 * Property that accesses a user-defined property of activities
 * that implement IlvUserPropertyHolder.
 */
public class IlvActivityUserDefinedProperty extends IlvAbstractUserDefinedProperty {

    /**
     * Convenience constructor.
     * Creates a String property.
     * @param propertyName the name of the property we refer to.
     */
    public IlvActivityUserDefinedProperty(String propertyName) {
        // Same as passing String.class as the property class.
        this(propertyName, String.class);
    }


    /**
     * Constructor.
     * @param propertyName the name of the property we refer to.
     * @param propertyClass the type of the property we refer to. If the actual
     * type does not match this type, it will be converted through IlvConvert.
     * @see ilog.views.gantt.property.IlvStringProperty
     */
    public IlvActivityUserDefinedProperty(String propertyName,
            Class propertyClass) {
        super(propertyName, propertyClass);
    }

    public Class getEventClass() {
        return ActivityUserPropertyEvent.class;   
    }

    public boolean isPropertyChangedEvent(EventObject event) {
        boolean result;
        // Besides the base class and change check, the event must name this property and carry a
        // real value change.
        if (super.isPropertyChangedEvent(event) && event instanceof ActivityUserPropertyEvent) {
            final ActivityUserPropertyEvent pEvent = (ActivityUserPropertyEvent) event; 
            final Object newValue = pEvent.getNewValue();
            // Equal old and new values, both null included, are not a change; null to "x" or "x"
            // to null does count.
            result = getPropertyName().equals(pEvent.getPropertyName())
                    && (newValue == null
                        ? pEvent.getOldValue() != null
                        : !newValue.equals(pEvent.getOldValue()));
        } else {
            result = false;
        }
        return result;
    }
}

package ilog.views.gantt.property;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ResourceQuantityEvent;

import java.text.NumberFormat;

/**
 * A concrete number property for the quantity of a gantt resource.
 */
public class IlvResourceQuantityProperty extends IlvFormattedNumberProperty
{
    /**
     * Creates an IlvResourceQuantityProperty with the default format.
     */
    public IlvResourceQuantityProperty() {}
    /**
     * Creates an IlvResourceQuantityProperty with the specified format used to parse the string
     * representation of the value of the property when <CODE>set</CODE> by the user. 
     * Note that the string value of a null value is an empty string.
     * @param format The number format.
     */
    public IlvResourceQuantityProperty(NumberFormat format) {
	super(format);
    }
    
    /**
     * Creates an IlvResourceQuantityProperty with a format built from the specified pattern used to parse the string
     * representation of the value of the property when <CODE>set</CODE> by the user.
     * Note that the string value of a <code>null</code> value is an empty <code>String</code>. 
     * @param pattern
     * @see java.text.NumberFormat
     */
    public IlvResourceQuantityProperty(String pattern) {
	// The pattern is passed on unchanged. Building and parsing with it are left to the superclass.
	super(pattern);
    }

    
    /**
     * The primitive float quantity is returned boxed as a Float.
     */
    protected Object getValueImpl(Object bean) {
	IlvResourcePropertyDebug.check(bean);
	return new Float(((IlvResource) bean).getQuantity());
    }

    /**
     * The value must already be a Number, or a ClassCastException follows. It is narrowed to
     * float, so 16777217L is stored as 16777216.0f.
     */
    protected void setValueImpl(Object bean, Object string) {
	IlvResourcePropertyDebug.check(bean);
	((IlvResource) bean).setQuantity(((Number) string).floatValue());
    }
    
    /**
     * Returns the class of event that is sent when the value of the property associated
     * with an IlvResource has changed: ResourceQuantityEvent.
     * @return The class of the event that is sent when the property changes.
     */
    public Class getEventClass() {
	return ResourceQuantityEvent.class;
    }
}

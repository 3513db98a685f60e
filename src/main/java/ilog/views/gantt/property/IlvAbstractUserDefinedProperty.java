package ilog.views.gantt.property;

import ilog.views.util.convert.IlvConvert;
import ilog.views.util.convert.IlvConvertException;

/**
 * Abstract property that accesses a user-defined property of objects
 * that implement IlvUserPropertyHolder.
 */
public abstract class IlvAbstractUserDefinedProperty extends IlvAbstractStringProperty {

    /**
     * May be null; a null name is only rejected when a property holder is read or written.
     */
    private String propertyName;
    private Class propertyClass;

    /**
     * The constructor of this class. That is an abstract class, so it
     * can be only used by derived classes.
     * @param propertyName the name of the property we want to refer
     */
    public IlvAbstractUserDefinedProperty(String propertyName) {
        // Same as passing String.class as the property class.
        this(propertyName, String.class);
    }

    /**
     * The constructor of this class. That is an abstract class, so it
     * can be only used by derived classes.
     * @param propertyName the name of the property we want to refer
     * @param propertyClass the class of the property
     */
    public IlvAbstractUserDefinedProperty(String propertyName,
            Class propertyClass) {
        this.propertyName = propertyName;
        this.propertyClass = propertyClass;
    }

    public Class getPropertyClass() {
        return propertyClass;
    }

    public String getPropertyName() {
        return this.propertyName;
    }

    /**
     * Returns the value of the property refered by propertyName.
     * This method calls the <code>getProperty()</code> method.
     * @param node the node where the property value is found
     * @return the value of the property refered by propertyName
     * @throws IllegalArgumentException if the property name is
     * <code>null</code>
     */
    protected Object getValueImpl(Object node) throws IllegalArgumentException {
        // Nodes that are not property holders read as null instead of failing.
        if (node instanceof IlvUserPropertyHolder) {
            // The name is checked only for holders, so a null name goes unnoticed on other nodes.
            if (propertyName == null) {
                throw new IllegalArgumentException("User-property name cannot be null.");
            }
            return ((IlvUserPropertyHolder)node).getProperty(propertyName);
        } else {
            return null;
        }
    }

    /**
     * Sets the property refered by propertyName to the value passed
     * as parameter.
     * This method calls the <code>setProperty()</code> method.
     * The value is not set if it cannot be converted to the property class.
     * @param node the node of the propertyholder
     * @param value the new value of the property refred by
     * propertyName
     * @throws IllegalArgumentException if the node is not a property holder
     * or if the property name is <code>null</code>
     */
    protected void setValueImpl(Object node, Object value) {
        // Unlike reading, writing to a node that is not a property holder is an error.
        if (!(node instanceof IlvUserPropertyHolder)) {
            throw new IllegalArgumentException("Property cannot be set on "+node);
        }
        if (propertyName == null) {
            throw new IllegalArgumentException("User-property name cannot be null.");
        }
        // Conversion is skipped only when the property class is String and the value is already a
        // String; otherwise IlvConvert turns the value into the property class.
        boolean toSet = true;
        // convert value if needed
        if(!String.class.equals(propertyClass)
                || !propertyClass.isAssignableFrom(value.getClass())) {
            Object newValue = value;
            try {
                newValue = IlvConvert.convert(value, propertyClass);
            } catch (IlvConvertException e) {
                // A failed conversion leaves the property untouched and reports no error to the
                // caller.
                toSet = false;
            }
            value = newValue;
        }
        if (toSet) {
            ((IlvUserPropertyHolder)node).setProperty(propertyName, value);
        }
    }

}

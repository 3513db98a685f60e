package ilog.views.gantt.property;

import java.util.Iterator;

/**
 * An interface to be implemented by classes of beans used to store user property values.
 * This interface is used by the <code>IlvPropertyDescriptor</code> class to set and get
 * user property values in a bean.
 */
public interface IlvUserPropertyHolder {
    /**
     * Sets the value of a user property.
     * @param property
     * @param value
     * @return The previous value
     */
    public Object setProperty(String property, Object value);
    /**
    * Gets the value of a user property.
    * @param property
    * @return The value.
    */
   public Object getProperty(String property);
   /**
    * Returns an iterator of the name of the user properties
    * @return An iterator of String objects of the name of the properties.
    */
   public Iterator<String> propertyNameIterator();
   /**
    * Returns <code>true</code> if the specified name is the name of a user property of this bean.
    * @param name The name of a property to test.
    * @return <code>true</code> if <code>name</code> is the name of a user property.
    */
   public boolean isUserProperty(String name);
}

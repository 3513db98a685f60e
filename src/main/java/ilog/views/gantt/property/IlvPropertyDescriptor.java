package ilog.views.gantt.property;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A Descriptor of bean property. This class generalizes the
 * <code>PropertyDescriptor</code> and the user properties stored in an
 * <code>IlvUserPropertyHolder</code>.
 */
public class IlvPropertyDescriptor
{
    private String name;
    private PropertyDescriptor descriptor;
    private Class type;
    /**
     * True when the bean class implements IlvUserPropertyHolder. A name with no JavaBeans property
     * then falls back to the holder's user properties.
     */
    private boolean userHolder;

    // Weak cache of IlvPropertyDescriptor objects. We use Class objects as
    // keys.
    private static Map cache = new WeakHashMap();
    
    /**
     * Creates a new IlvPropertyDescriptor for the specified bean class and property name
     * @param beanClass A bean class
     * @param propertyName The name of the property
     * @throws IntrospectionException
     */
    public IlvPropertyDescriptor(Class beanClass,
				 String propertyName) throws IntrospectionException
    {
	// Null and empty names are rejected before any introspection.
	if (propertyName == null || propertyName.length() == 0)
	    throw new IllegalArgumentException("Undefined property name");
	name = propertyName;
	type = beanClass;
	userHolder = IlvUserPropertyHolder.class.isAssignableFrom(beanClass);
	// Introspection failure is tolerated only for user-property holders. descriptor then stays
	// null, and reads and writes go to the holder's getProperty and setProperty.
	try {
	    descriptor = new PropertyDescriptor(propertyName, beanClass);
	} catch (IntrospectionException e) {
	    if (!userHolder)
		throw e;
	}
    }
    
    /**
     * Retrieves the value of the property wrapped by this descriptor from the bean
     * @param bean A bean of the same type
     * @return The value.
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public Object getValue(Object bean)
	throws IllegalAccessException, IllegalArgumentException,
	       InvocationTargetException
    {
	// The instance check also makes the holder cast below succeed, since descriptor is null only
	// when type implements IlvUserPropertyHolder.
	if (!type.isInstance(bean))
	    throw new IllegalArgumentException(bean +
					       " is not an instance of " +
					       type.getName());
	// A JavaBeans property wins over a user property of the same name.
	if (descriptor != null) {
	    Method m = descriptor.getReadMethod();
	    // A write-only bean property has no read method and is reported as an argument error.
	    if (m == null)
		throw new IllegalArgumentException("Bean property " +
						   type.getName() +
						   "." + name +
						   " has no getter method");
	    return m.invoke(bean);
	}
	return ((IlvUserPropertyHolder) bean).getProperty(name);
    }
    
    /**
     * Sets the value of the property wrapped by this descriptor in the specified bean.
     * @param bean A bean of the same type.
     * @param value The property value.
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public void setValue(Object bean, Object value)
	throws IllegalAccessException, IllegalArgumentException,
	       InvocationTargetException
    {
	if (!type.isInstance(bean))
	    throw new IllegalArgumentException(bean +
					       " is not an instance of " +
					       type.getName());
	if (descriptor != null) {
	    // A read-only bean property has no write method and is reported the same way.
	    Method m = descriptor.getWriteMethod();
	    if (m == null)
		throw new IllegalArgumentException("Bean property " +
						   type.getName() +
						   "." + name +
						   " has no setter method");
	    m.invoke(bean, value);
	} else
	    ((IlvUserPropertyHolder) bean).setProperty(name, value);
    }


    /**
     * Retrieves the IlvPropertyDescriptor for the specified class and property name.
     * If the IlvPropertyDescriptor is not already loaded, creates a new one and
     * caches it.
     * @param beanClass A bean class
     * @param propertyName The name of the property 
     * @return A IlvPropertyDescriptor for the specified class and property name
     * @throws IntrospectionException
     */
    public static IlvPropertyDescriptor
    getPropertyDescriptor(Class beanClass,
			  String propertyName)
	throws IntrospectionException
    {
	if (propertyName == null || propertyName.length() == 0)
	    throw new IllegalArgumentException("Undefined property name");
	// Two-level cache: bean class to a map from property name to descriptor. The inner map for a
	// class is created on first use.
	Map map = (Map) cache.get(beanClass);
	if (map == null) {
	    map = new HashMap();
	    cache.put(beanClass, map);
	}
	IlvPropertyDescriptor descriptor
	    = (IlvPropertyDescriptor) map.get(propertyName);
	// A constructor that throws leaves nothing cached, so a failing name is introspected again on
	// every call.
	if (descriptor == null) {
	    descriptor = new IlvPropertyDescriptor(beanClass, propertyName);
	    map.put(propertyName, descriptor);
	}
	return descriptor;
    }

    /**
     * Retrieves the value of a specified property for a specified bean.
     * Equivalent to: <CODE>getPropertyDescriptor(bean.getClass(),
     * propertyName).getValue(bean);</CODE>
     * @param bean A bean.
     * @param propertyName The name of the property
     * @return The value of the specified property.
     * @throws IntrospectionException
     */
    public static Object getProperty(Object bean, String propertyName)
	throws IntrospectionException, InvocationTargetException
    {
	try {
	    // Lookup uses the bean's runtime class, so each subclass gets its own cache entries. A
	    // null bean throws NullPointerException.
	    return getPropertyDescriptor(bean.getClass(),
					 propertyName).getValue(bean);
	} catch (IllegalAccessException e) {
	    // IllegalAccessException is wrapped so callers see only the declared checked exceptions.
	    throw new InvocationTargetException(e);
	}
    }

    /**
     * Sets the value of a specified property for a specified bean.
     * Equivalent to: <CODE>getPropertyDescriptor(bean.getClass(),
     * propertyName).setValue(bean, value);</CODE>
     * @param bean A bean
     * @param propertyName The name of the property
     * @param value The value to set the property to.
     * @throws IntrospectionException
     */
    public void setProperty(Object bean, String propertyName,
			    Object value)
	throws IntrospectionException, InvocationTargetException
    {
	try {
	    getPropertyDescriptor(bean.getClass(),
				  propertyName).setValue(bean, value);
	} catch (IllegalAccessException e) {
	    // Wrapped for the same reason as in getProperty.
	    throw new InvocationTargetException(e);
	}
    }
}

package ilog.views.gantt.property;

import ilog.views.util.internal.IlvComparatorUtil;

import java.util.Comparator;

/**
 * A comparator allowing to sort collections containing beans using their properties.
 * It will look for the getter method to retrieve the property value from the beans, 
 * constructs a <code>PropertyDescriptor</code> object, and uses it to retrieve the 
 * property value to compare it. 
 */
public class IlvPropertyComparator
    implements Comparator
{
    private String propertyName;
    
    /**
     * Creates an new IlvPropertyComparator
     * @param propertyName The name of the property to compare the beans with.
     */
    public IlvPropertyComparator(String propertyName) {
	this.propertyName = propertyName;
    }
    
    /**
     * @see java.util.Comparator#compare(Object, Object)
     */
    public int compare(Object o1, Object o2) {
	Object v1 = null;
	Object v2 = null;
	// Each bean is read separately so the message names the bean whose property failed. Any
	// failure, including a missing getter or a bean of the wrong shape, becomes an
	// IllegalArgumentException.
	try {
	    v1 = IlvPropertyDescriptor.getProperty(o1, propertyName);
	} catch (Exception e) {
	    throw new IllegalArgumentException("Cannot access property " +
					       propertyName + " of " + o1,
					       e);
	}
	try {
	    v2 = IlvPropertyDescriptor.getProperty(o2, propertyName);
	} catch (Exception e) {
	    throw new IllegalArgumentException("Cannot access property " +
					       propertyName + " of " + o2,
					       e);
	}
	// A null property value is not Comparable, so a null on either side is rejected rather than
	// ordered.
	if (!(v1 instanceof Comparable)) {
	    throw new IllegalArgumentException("" + v1 + " is not comparable");
	}
	if (!(v2 instanceof Comparable)) {
	    throw new IllegalArgumentException("" + v2 + " is not comparable");
	}
	// Both values are known to be Comparable here. Values of unrelated types reach
	// IlvComparatorUtil unchanged.
	return IlvComparatorUtil.compare(v1, v2);
    }
    
    public boolean equals(Object obj) {
	throw new UnsupportedOperationException("Method equals() not yet " +
						"implemented.");
    }
}

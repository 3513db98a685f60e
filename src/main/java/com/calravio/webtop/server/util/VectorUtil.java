package com.calravio.webtop.server.util;

import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class VectorUtil
{

private VectorUtil()
{
    Contract.unreachable("VectorUtil should not be instantiated"); //$NON-NLS-1$
}

/**
 * Do the 2 lists contain the same objects?
 */
public static boolean equalBags(List<? extends Object> a_list1, List<? extends Object> a_list2)
{
	// Lists of different sizes cannot contain the same objects
	if (a_list1.size() != a_list2.size())
		return false;
	return a_list1.containsAll(a_list2);
}

/**
 * Changes and returns the first vector when it is not null; otherwise returns the second vector
 * itself, which may also be null.
 */
public static Vector concat(Vector a_vector1, Vector a_vector2)
{
	Vector result = a_vector1;

	if (result == null)
		result = a_vector2;
	else if (a_vector2 != null)
	{
		for (int i = 0; i < a_vector2.size(); i++)
		{
			result.addElement(a_vector2.elementAt(i));
		}
	}

	return result;
}

/**
 * Returns the elements of the longer vector that are missing from the shorter one; vectors of
 * equal size always give an empty result, even when their contents differ.
 */
public static Vector difference(Vector a_vector1, Vector a_vector2)
{
	Vector result = new Vector();

	if (a_vector1.size() != a_vector2.size())
	{
		Vector maxi, mini;

		if (a_vector1.size() > a_vector2.size())
		{
			maxi = a_vector1;
			mini = a_vector2;
		}
		else
		{
			maxi = a_vector2;
			mini = a_vector1;
		}

		Enumeration e = maxi.elements();
		while (e.hasMoreElements())
		{
			Object maxiObject = e.nextElement();

			// If the object is not found in the other vector, add it to the result
			if (!mini.contains(maxiObject))
				result.addElement(maxiObject);
		}
	}

	return result;
}

/**
 * Return a collection containing all elements in both a_collection1 and
 * a_collection2.
 */
public static Collection intersection(Collection a_collection1, Collection a_collection2) 
{
    Collection result = new ArrayList();
    for (Iterator i = a_collection1.iterator(); i.hasNext(); ) 
    {
        Object object = i.next();
        if (a_collection2.contains(object)) 
        {
            result.add(object);
        }
    }
    return result;
}

}

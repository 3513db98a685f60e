/*
 * Stores values under a key pair: each first key maps to an inner Hashtable of second keys,
 * created on first put.
 */
package com.calravio.webtop.server;

import java.util.Enumeration;
import java.util.Hashtable;

class ExtendedHashtable extends Hashtable
{
	protected Object put(Object a_firstKey,Object a_secondKey, Object a_value)
	{
		Hashtable table = (Hashtable)super.get(a_firstKey);
		// Creates the inner table lazily for a new first key.
		if (table==null)
		{
			table = new Hashtable();
			super.put(a_firstKey, table);
		}

		return table.put(a_secondKey,a_value);
	}



	public void clear()
	{
		Enumeration e = this.elements();
		while (e.hasMoreElements())
		{
			((Hashtable)e.nextElement()).clear();
		}

		super.clear();
	}


	protected Object get(Object a_firstKey,Object a_secondKey)
	{
		Object returnObject = null;

		// Yields null if either key is absent.
		Hashtable table = (Hashtable)get(a_firstKey);
		if (table!=null)
			returnObject = table.get(a_secondKey);

		return returnObject;
	}
}

/*
 * Adds every array element, in order, to a given collection and returns that same collection.
 */
package com.calravio.webtop.server.util;

import java.util.Collection;

public class CollectionUtil
{
	public static Collection toCollection(Object[] an_objectArray, Collection a_collection)
	{
		for (int i = 0; i < an_objectArray.length; i++)
		{
			a_collection.add(an_objectArray[i]);	
		}
		
		return a_collection;
	}
}

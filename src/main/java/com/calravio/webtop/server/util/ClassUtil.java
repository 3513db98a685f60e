/*
 * Checks whether a named class can be loaded.
 */
package com.calravio.webtop.server.util;

public abstract class ClassUtil
{
	private ClassUtil()
	{}

	static public boolean verifyClass(String className)
	{
		boolean retVal = true;
		try
		{
			// Loading also runs static initializers; any Throwable counts as failure.
			Class.forName(className);
		}
		catch (Throwable ex)
		{
			retVal = false;
		}
		return retVal;
	}
}

package com.calravio.webtop.client;

/**
 * Implemented by classes that can have their class names reported.
 *
 */
public interface IClassName
{
	/**
	 * @return The class name instance.
	 */
	public String getClassName();

	/**
	 * @return The package name instance.
	 */
	public String getPackageName();
}

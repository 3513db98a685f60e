package com.calravio.webtop.client;

/**
 * Implemented by classes that reference the framework.
 *
 */
public interface FrameworkReferent
{
	/**
	 * @return the framework to which this references.
	 */
	public Framework getFramework();
}

package com.calravio.webtop.client;

/**
 * Interface to implement to ask listeners for filtering changes
 * 
 */
public interface IDataSourceFilterListener
{
	/**
	 * Reports whether filtering is now on.
	 */
	public void filteringChanged(boolean isFiltering);
	public void easyFilteringVisible(boolean isVisible, boolean isDesktop);
}

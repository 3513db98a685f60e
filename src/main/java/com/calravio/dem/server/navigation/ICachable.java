package com.calravio.dem.server.navigation;

/*
 * Implementation of the class allows instances of the class to be used by the CacheManager.
 */
public interface ICachable
{
	/*
	 * returns key that identifies the instance
	 */
	public Object getKey();

	/*
	 * In addition to removing instance of object from cache performs other operations over cached
	 * instance. Example - remove all references to the children from object.
	 * This method is called be the manager.
	 * @param manager - CacheManager that calls onDeleteFromCache
	 */
	public void onDeleteFromCache(CacheManager manager);
}

package com.calravio.dem.server.navigation;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/*
 * Simple hashtable with cleanup method.
 * Can be done smarter (for instance, removing node from the cache with some LRU algorithm).
 */
public class CacheManager
{
	/**
	 * Plain Hashtable keyed by ICachable.getKey(). Entries stay until removed or clean() is
	 * called, with no size limit.
	 */
	private static Logger LOG = Logger.getLogger(CacheManager.class);

	private int m_INITIALCAPACITY = 1009; //prime number

	private Hashtable m_cache;
	
	
	public CacheManager()
	{
		
		m_cache = new Hashtable(m_INITIALCAPACITY);
	}

	public synchronized void put(ICachable item)
	{
		// The logging casts to DMBNode, so storing any other ICachable throws ClassCastException.
		LOG.debug("Add node to cache:" + (DMBNode)item);
		m_cache.put(item.getKey(),item);
	}
	
	public ICachable get(Object key)
	{
		ICachable item =(ICachable) m_cache.get(key);
		LOG.debug("Get node from cache:" + (DMBNode) item);

		return item;
	}
	
	/*
	 * Removes item with given key from cache. 
	 * If childrenOnly ==true remove children only.
	 */
	public synchronized ICachable remove(Object key,boolean childrenOnly)
	{
		ICachable item =(ICachable) m_cache.get(key);
		if(item != null)
		{
			LOG.debug("Remove "+(childrenOnly?"only children":"node and children") +" from cache:" + (DMBNode)item);
			item.onDeleteFromCache(this);
			if(childrenOnly == false)
			{
				m_cache.remove(key);
			}
		}

		return item;
	}

	/*
	 * Removes all elements from the cache
	 */
	public synchronized void clean()
	{
		Enumeration keys = m_cache.keys();
		
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			//childrenOnly==false => remove node from cache
			remove(key,false);
		}
		LOG.debug("Cache cleaned");

	}

	public int getCurrentCacheSize()
	{
		return m_cache.size();
	}
}

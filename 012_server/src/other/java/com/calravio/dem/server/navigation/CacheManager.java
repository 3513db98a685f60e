package com.calravio.dem.server.navigation;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * Manages the data-cache
 */

public class CacheManager 
{
	private static Category LOG = Category.getInstance(CacheManager.class);
	
	/**
	 * 1009 is the initial table capacity only; the table still grows beyond it.
	 */
	private int 	m_INITIALCAPACITY = 1009;
	
	private Hashtable	m_cache = null;

	/**
	 * Creates a new cache and initializes a Hashtable to store the items.
	 */
	public CacheManager() 
	{
		super();
		m_cache = new Hashtable( m_INITIALCAPACITY );
	}
	
    /**
	 * Puts an item in the cache
	 * @param node			The node to be added to the cache
	 */	
	public synchronized void put( ICachable node ) 
	{
		// The cast assumes every cached item is a DMBNode; any other ICachable throws
		// ClassCastException.
		LOG.debug( "Add node to cache:" + (DMBNode) node );
		m_cache.put(  node.getKey(), node );
	}
	
	
    /**
	 * Get an item from the cache
	 * @param key			The key used to retrieve the item from the cache 
	 * @return					The node if available, <code>null</code> otherwise
	 */	
	public ICachable get( Object key ) 
	{
		// Not synchronized, but Hashtable.get is itself synchronized.
		ICachable n = (ICachable)m_cache.get( key );
		LOG.debug( "Get node from cache:" + (DMBNode) n);
		return n;
	} 
	
	/**
	 * Remove an item from the cache
	 * @param key			The key used to retrieve the item from the cache 
	 * @param bOnlyChildren	If <code>true</code>, the item itself stays in the cache
	 * @return					The node from the cache if available, <code>null</code> otherwise
	 */	
	public synchronized ICachable remove( Object key, boolean bOnlyChildren ) 
	{
		ICachable n = (ICachable)m_cache.get( key );
		
		if ( n != null ) {
			LOG.debug( "Remove " + (bOnlyChildren ? "only children" : "node and children") + " from cache:" + (DMBNode) n );
			// Children are removed first, so removing a node also clears its whole subtree from
			// the cache.
			n.onDeleteFromCache( this );
			if  ( ! bOnlyChildren ) {
				// With bOnlyChildren set, the node stays cached but its child list has been
				// trimmed by onDeleteFromCache.
				m_cache.remove( key );
			}
			
		}
		
		return n;
	}
	
	/**
	 * Cleans the cache; removes all items from the cache
	 */	
		
	public synchronized void clean() 
	{
	    Enumeration keys = m_cache.keys();

	    while ( keys.hasMoreElements() )
	    {
	        // Entries are removed while the keys are being enumerated; Hashtable enumerations do
	        // not fail fast on this.
	        remove( keys.nextElement(), false );
	    }
	    
		LOG.debug( "Cache cleaned");
	}

   	/**
	 * Returns the current size of the cache
	 * @return  The number of cached items
	 */	
	public int getCurrentCacheSize() 
	{
		return m_cache.size();
	}
}

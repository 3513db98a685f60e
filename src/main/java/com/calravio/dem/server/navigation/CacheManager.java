package com.calravio.dem.server.navigation;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 *
 * The class represents the cache of the nodes of a tree.
 * All the tree navigation nodes are kept in cache.
 */
public class CacheManager
{
   
   private static Category LOG = Category.getInstance(CacheManager.class);

   private int m_INITIALCAPACITY = 1009;

   private Hashtable m_cache;

   public CacheManager()
   {
      // The capacity is fixed at 1009 and is only a starting size, because the Hashtable grows
      // past it as nodes are added.
      m_cache = new Hashtable(m_INITIALCAPACITY);
   }
   
   /**
    * Add the object to the cache
    */
   public synchronized void put(ICachable a_objectToCache)
   {
      // The cast assumes every cached object is a DMBNode, so any other ICachable passed in fails
      // here before it is stored.
      LOG.debug("Add node to cache:" + (DMBNode) a_objectToCache);
      m_cache.put(a_objectToCache.getKey(), a_objectToCache);
   }

   /**
    * Get the object from cache.
    * Returns null when the object does not exist in the cache.
    */
   public ICachable get(Object a_key)
   {
	   // This read is not synchronized, so it can run while a put or remove is in progress on
	   // another thread.
	   ICachable result = (ICachable)m_cache.get(a_key);
       LOG.debug("Get node from cache:" + (DMBNode) result);
	   return result;
   }

   /**
    * Removes the object and its children from cache.
    * If a_childrenOnly is true then only the children are removed.
    */
   public synchronized ICachable remove(Object a_key, boolean a_childrenOnly)
   {
      // The node's own cleanup runs before its key is removed, so its children are dropped from
      // the cache while the parent entry is still present.
      ICachable result = (ICachable)m_cache.get(a_key);
      if(result != null)
      {
         LOG.debug("Remove " + (a_childrenOnly ? "only children" : "node and children") + " from cache:" + (DMBNode)result);
         //ask the implementing class to do proper clean up. not all the data should be removed for all scenarioes.
         result.onDeleteFromCache(this);
         
         //when only the children are to be removed the object itself stays in the cache.
         if(a_childrenOnly == false)
         {
            m_cache.remove(a_key);
         }
      }
      return result;
   }

   /**
    * Basically clean the whole tree there is no specific order being followed
    */
   public synchronized void clean()
   {
      //remove every element in cache together with its children
      Enumeration e = m_cache.keys();
      // Removing a child also deletes its key from this table while the key enumeration is still
      // open, so nodes that were already removed come back as null and are skipped.
      while(e.hasMoreElements())
      {
         Object key = e.nextElement();
         //the second argument is false so that the object itself is removed as well
         remove(key, false);
      }
      LOG.debug("Cache cleaned");
   }

   /**
    * Returns the current number of object in cache. Note that childCount of the object is not taken
    * into account.
    */
   public int getCurrentCacheSize()
   {
      return m_cache.size();
   }

}

/*
 * Holds process-wide state in one eagerly created instance: browser windows by id, each created on
 * first request; a one-permit semaphore that callers acquire and release around their own work;
 * and a counter for parent ids.
 */
package com.calravio.webtop.client.init;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class BrowserSingleton
{
   private static final BrowserSingleton s_theInstance = new BrowserSingleton();
   private final Map<String,BrowserWindow> m_windows = new HashMap<String,BrowserWindow>();
   private final Semaphore m_lock = new Semaphore(1);
   private int m_parentId = 0;
   
   /**
    * Constructor.
    */
   private BrowserSingleton()
   {
   }

   public static BrowserSingleton getInstance()
   {
      return s_theInstance;
   }
   
   public BrowserWindow getBrowserWindow(String windowId)
   {
      BrowserWindow window = m_windows.get(windowId);
      if (window == null)
      {
         window = new BrowserWindow(windowId);
         m_windows.put(windowId, window);
      }
      return window;
   }
   
   public void getLock()
   {
      try
      {
         // If the thread is interrupted, the trace is printed and the method returns without
         // holding the permit.
         m_lock.acquire();
      }
      catch (InterruptedException e)
      {
         e.printStackTrace();
      }
   }
   
   public void releaseLock()
   {
      m_lock.release();
   }
   
   /**
    * Yields "1", "2", and so on, in call order.
    */
   public String getNewParentId()
   {
      ++m_parentId;
      return String.valueOf(m_parentId);
   }
}

/*
 * Holds one eagerly created, process-wide instance that maps window names to BrowserWindow
 * objects, building each on first request and returning the same one afterwards. It also holds a
 * one-permit semaphore that callers bracket with getLock and releaseLock.
 */
package com.calravio.webtop.client.init;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class BrowserSingleton
{
   private BrowserSingleton()
   {
      
   }
   public static BrowserSingleton getInstance()
   {
      return s_theInstance;
   }
   public BrowserWindow getBrowserWindow(String windowName)
   {
      BrowserWindow result = m_windows.get(windowName);
      if (result == null)
      {
         result = new BrowserWindow(windowName);
         m_windows.put(windowName,  result);
      }
      return result;
   }
   /**
    * If interrupted while waiting, the trace is printed and the method returns without having
    * taken the permit.
    */
   public void getLock()
   {
      try
      {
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
   
   private static BrowserSingleton s_theInstance = new BrowserSingleton();
   private HashMap<String, BrowserWindow> m_windows = new HashMap<String, BrowserWindow>();
   private Semaphore m_lock = new Semaphore(1);
   
}

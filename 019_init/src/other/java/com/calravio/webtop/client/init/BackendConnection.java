/*
 * Keeps the applets that share one backend connection in a map keyed by integer id, along with a
 * shared connected flag and an opaque user context object. A non-webpart applet always takes id 0,
 * and only one may be registered at a time; webpart applets take ids counting up from 1.
 * setConnected changes the flag and then tells each registered applet except the one that reported
 * the change.
 */
package com.calravio.webtop.client.init;

import java.util.Collection;
import java.util.HashMap;

public class BackendConnection
{
   public BackendConnection(String connId)
   {
      m_connId = connId;
   }
   
   public String getConnectionId()
   {
      return m_connId;
   }

   public boolean isFirstApplet(IWebApplet applet)
   {
      return applet == m_firstApplet;
   }
   /**
    * The first applet registered, of either kind, becomes the first applet. Ids are never reused:
    * registering two webpart applets, removing id 1 and registering another gives 1, 2, then 3.
    */
   public int registerApplet(IWebApplet applet) throws Exception
   {
      int theId;
      if (!applet.isWebPartApplet())
      {
         theId = 0;
         if (m_applets.get(theId) != null)
         {
            // Only one browser applet allowed
            throw new Exception("Not more than one WebUI allowed in a top-level Browser Window");
         }
      }
      else
         theId = m_nextWebUIId++;
      m_applets.put(theId, applet);
      if (m_firstApplet == null)
      {
         m_firstApplet = applet;
      }
      return theId;
   }
   
   public void deRegisterApplet(int webuiId)
   {
      m_applets.remove(webuiId);
   }
   
   public synchronized boolean isConnected()
   {
      return m_connected;
   }
   /**
    * Callbacks fire only when the value actually changes, so two calls with true notify once; the
    * passed applet is skipped because it is the source of the change.
    */
   public synchronized void setConnected(IWebApplet applet, boolean connected)
   {
      if (connected != m_connected)
      {
         m_connected = connected;
         for (IWebApplet alsoNotify : getApplets())
         {
            if (alsoNotify != applet)
            {
               if (connected)
               {
                  alsoNotify.onConnected();
               }
               else
               {
                  alsoNotify.onDisconnected();
               }
            }
         }
      }
   }
   /**
    * This is the map's live values view, so later registrations and removals show through it.
    */
   public Collection<IWebApplet> getApplets()
   {
      return m_applets.values();
   }
   public int getNumConnectionReferences()
   {
      return m_applets.size();
   }
   public void setUserContext(Object context)
   {
      m_userContext = context;
   }
   public Object getUserContext()
   {
      return m_userContext;
   }
   public void setFirstApplet(Webtop webTop)
   {
      m_firstApplet = webTop;
   }
   private IWebApplet m_firstApplet;
   private int m_nextWebUIId = 1;
   private String m_connId;
   private HashMap<Integer, IWebApplet> m_applets = new HashMap<Integer, IWebApplet>();
   private boolean m_connected = false;
   private Object m_userContext = null;
}

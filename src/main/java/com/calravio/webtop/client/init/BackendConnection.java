/*
 * Keeps the shared state of one backend connection that several applets use: the registered
 * applets keyed by integer id, the first applet registered, a connected flag, an opaque user
 * context and a list of navigation applets. setConnected pushes connection changes out to the
 * applets and navigation applets. getNavigationService finds the navigation service of the applet
 * with a given parent id.
 */
package com.calravio.webtop.client.init;

import com.calravio.webtop.client.NavigationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/*
 * The BackendConnection class container for references from windows running against the same backend installation.
 */
public class BackendConnection
{
  private HashMap<Integer, IWebApplet> m_applets = new HashMap<Integer, IWebApplet>();
  private int m_nextWebUIId = 1;
  private String m_connId;
  private IWebApplet m_firstApplet;
  private boolean m_connected = false;
  private Object m_userContext = null;
  private ArrayList<INavigationApplet> m_navigationApplets = new ArrayList<INavigationApplet>();

  /**
   * Constructor.
   */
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
   * A non-web-part applet always gets id 0, and only one may be registered. Web part applets get
   * 1, 2, 3 and so on. For example, a top-level applet followed by two web parts yields ids 0, 1
   * and 2. The counter is never decremented, so ids freed by deRegisterApplet are not reused.
   */
  public int registerApplet(IWebApplet applet) throws Exception
  {
    int id = 0;

    if (!applet.isWebPartApplet())
    {
      if (m_applets.get(0) != null)
        throw new Exception("Not more than one WebUI allowed in a top-level Browser Window");
    }
    else
    {
      id = m_nextWebUIId++;
    }
    m_applets.put(id, applet);
    if (m_firstApplet == null)
    {
      m_firstApplet = applet;
    }
    return id;
  }

  public void deRegisterApplet(int id)
  {
    m_applets.remove(id);
  }

  synchronized public boolean isConnected()
  {
    return m_connected;
  }

  public synchronized void setConnected(IWebApplet initiator, boolean connected)
  {
    // Applets other than the initiator are notified only on an actual change, so repeating the
    // current state notifies none of them.
    if (connected != m_connected) // a state change please
    {
      m_connected = connected;
      for (IWebApplet applet : getApplets())
      {
        if (applet != initiator)
        {
          if (connected)
          {
            applet.onConnected();
          }
          else
          {
            applet.onDisconnected();
          }
        }
      }

      if (!connected)
      {
        // notify the navigation applet only when the connection is broken
        for (INavigationApplet nApp : m_navigationApplets)
        {
          nApp.onDisconnected();
        }
      }
    }
    // Runs on every call with true, whether or not the state changed, and tells only the first
    // navigation applet that accepts the initiator's parent id that it is connected.
    if(connected)
    {
      String parentId = initiator.getParentId();
      for (INavigationApplet nApp : m_navigationApplets)
      {
        if(nApp.canConnect(parentId))
        {
          nApp.onConnected();
          break;
        }
      }
    }
  }

  public Collection<IWebApplet> getApplets()
  {
    return m_applets.values();
  }

  public int getNumConnectionReferences()
  {
    return m_applets.size();
  }

  public void setUserContext(Object userContext)
  {
    m_userContext = userContext;
  }

  public Object getUserContext()
  {
    return m_userContext;
  }

  public void setFirstApplet(Webtop webtop)
  {
    m_firstApplet = webtop;
  }

  public void registerNavigationApplet(INavigationApplet navApplet) throws Exception
  {
    m_navigationApplets.add(navApplet);
  }

  public void deRegisterNavigationApplet(INavigationApplet navApplet)
  {
    m_navigationApplets.remove(navApplet);
  }
  
  public boolean isNavigationServiceConnected(String parentId)
  {
    return (isConnected() && getNavigationService(parentId) != null);
  }

  /**
   * Returns the service of the first applet whose parent id matches, or null if there is none. The
   * matching applet must be a Webtop, since it is cast.
   */
  public NavigationService getNavigationService(String parentId)
  {
    for (IWebApplet applet : getApplets())
    {
      if (applet.getParentId().equals(parentId))
      {
        Webtop webtop = (Webtop) applet;
        return webtop.getNavigationService();
      }
    }

    return null;
  }

}

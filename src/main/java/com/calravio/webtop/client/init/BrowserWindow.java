package com.calravio.webtop.client.init;

import java.util.HashMap;

/**
 * 
 * Class BrowserWindow bundles all the main applet and web part applets.
 * Backend connections are shared between these applets. 
 *
 */
public class BrowserWindow
{
  private final String m_windowId;
  private HashMap<String, BackendConnection> m_connections = new HashMap<String, BackendConnection>();
  private int m_nextConnectionId = 0;

  /**
   * Constructor.
   */
  public BrowserWindow(String windowId)
  {
    m_windowId = windowId;
  }

  public String getWindowId()
  {
    return m_windowId;
  }

  /**
   * A backend gets one connection per window. Connection ids are the window id plus a counter,
   * e.g. window "w" gives "w-0", then "w-1".
   */
  public BackendConnection getBackendConnection(String backend) {
    BackendConnection ref = m_connections.get(backend);
    if (ref == null) {
      String connId = m_windowId + "-" + m_nextConnectionId++;
      ref = new BackendConnection(connId);
      m_connections.put(backend, ref);
    }
    return ref;
  }
}

/*
 * Drives a NavigationApplet against a recorded page and a running WebUI client whose servlet calls
 * go to a local HTTP server, which answers every post with the same log-on dialog. The Page class
 * records each call made on it and answers fixed eval and getMember values, so the tests read back
 * what the applet told the page. The first test starts the client, waits for its Framework,
 * attaches the applet, then connects the shared BackendConnection for window "window-1" and
 * backend "erpln" and checks the page's callbacks before and after. tearDown stops the server,
 * then stops the WebUI and disposes every window on the event thread.
 */
package com.branerix.client.navigation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.init.BackendConnection;
import com.calravio.webtop.client.init.BrowserSingleton;
import com.calravio.webtop.client.init.WebUI;
import com.sun.net.httpserver.HttpServer;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Window;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import org.junit.After;
import org.junit.Test;

/**
 * The navigation applet of a portal page finds the page's WebUI through the shared
 * BackendConnection and answers the page's getRootNodes calls through its navigation service.
 * Needs a display (run under xvfb-run).
 */
public class NavigationAppletTest
{
  /**
   * Held in fields so tearDown can stop them even when an assertion fails partway through a test.
   */
  private WebUI m_webui;
  private HttpServer m_server;

  /** The page's JavaScript: a window, a function or a callback object, recording the calls. */
  private static class Page extends JSObject
  {
    /**
     * Arguments of each recorded call, in the same order as the method names in m_methods.
     */
    final List<Object[]> m_calls = new ArrayList<Object[]>();
    final List<String> m_methods = new ArrayList<String>();
    /**
     * Returned as the page's onWebUIInitialized member, so a call made on that function is
     * recorded in this object's own lists.
     */
    Page m_function;

    public Object call(String a_method, Object... a_args)
    {
      m_methods.add(a_method);
      m_calls.add(a_args);
      return null;
    }

    /**
     * Answers one script by exact text and one by prefix; the parent id equals the one the test's
     * WebUI returns from getParentId, and any other script yields null.
     */
    public Object eval(String a_script)
    {
      if (a_script.equals("infor.erpln.getwindowid()"))
        return "window-1";
      if (a_script.startsWith("infor.erpln.getparentid("))
        return "parent-1";
      return null;
    }

    public Object getMember(String a_name)
    {
      // Every Page reports "page-object" as its object member, and the callback assertions expect
      // that value as the first argument.
      if (a_name.equals("object"))
        return "page-object";
      return "onWebUIInitialized".equals(a_name) ? m_function : null;
    }

    public void setMember(String a_name, Object a_value) {}
    public void removeMember(String a_name) {}
    public Object getSlot(int a_index) { return null; }
    public void setSlot(int a_index, Object a_value) {}
  }

  @After
  public void tearDown() throws Exception
  {
    if (m_server != null)
      m_server.stop(0);
    // invokeAndWait runs the window work on the event dispatch thread and blocks until it is done,
    // so no window is left over for the next test.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        if (m_webui != null)
          m_webui.stop();
        for (Window w : Window.getWindows())
          w.dispose();
      }
    });
  }

  @Test
  public void appletAnswersRootNodesOnceItsWebUIIsConnected() throws Exception
  {
    // Port 0 lets the system pick a free port; the real port is read back when the client's base
    // URL is built.
    m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    m_server.createContext("/webtop/servlet/", exchange ->
    {
      // The body is drained before replying, and the reply is the same log-on dialog whatever was
      // posted.
      exchange.getRequestBody().readAllBytes();
      byte[] reply = "<RESPONSE><ARG NAME='dialog'><DIALOG NAME='Log on'/></ARG></RESPONSE>".getBytes("UTF-8");
      exchange.sendResponseHeaders(200, reply.length);
      OutputStream out = exchange.getResponseBody();
      out.write(reply);
      out.close();
    });
    m_server.start();
    // getParentId returns "parent-1", the same id the page's eval gives for the parent.
    m_webui = new WebUI()
    {
      public String getParentId()
      {
        return "parent-1";
      }
    };
    m_webui.showAsApp(new String[] {"http://localhost:" + m_server.getAddress().getPort() + "/webtop/", "english"});
    Framework framework = null;
    // Polls up to 200 times at 50 ms, about 10 seconds, because the framework appears only after
    // the client has started.
    for (int i = 0; i < 200 && (framework = m_webui.getFramework()) == null; i++)
      Thread.sleep(50);
    assertNotNull(framework);

    Page window = new Page();
    window.m_function = new Page();
    NavigationApplet applet = new NavigationApplet();
    // Set directly, so the applet talks to the recorded page instead of a browser window.
    applet.m_window = window;
    // LogicalId names backend "erpln", the same id used below to look up the BackendConnection.
    setQuery(applet, "LogicalId=erpln");
    applet.init();
    applet.start();

    // not connected yet: the page's callback hears of the failure
    Page callback = new Page();
    applet.getRootNodes("dem", callback);
    assertEquals("onFailure", callback.m_methods.get(0));
    assertArrayEquals(new Object[] {"page-object", "getRootNodes() failed"}, callback.m_calls.get(0));

    // the page's WebUI connects on the same window and backend: the applet takes its navigation service
    BackendConnection connection = BrowserSingleton.getInstance().getBrowserWindow("window-1").getBackendConnection("erpln");
    connection.registerApplet(m_webui);
    // The call on the page's function is asserted right after setConnected with no wait, so that
    // notification happens within this call.
    connection.setConnected(m_webui, true);
    assertEquals("call", window.m_function.m_methods.get(0));
    assertArrayEquals(new Object[] {null, connection.getConnectionId()}, window.m_function.m_calls.get(0));

    callback = new Page();
    applet.getRootNodes("dem", callback);
    // An empty task run through invokeAndWait returns only after everything queued earlier on the
    // event thread has run, so the success callback has already been made.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
    assertEquals("onSuccess", callback.m_methods.get(0));
    assertEquals("page-object", callback.m_calls.get(0)[0]);
    assertTrue(callback.m_calls.get(0)[1] instanceof com.calravio.webtop.client.TreeNode[]);

    // a provider the page's client does not serve: the failure callback names it
    callback = new Page();
    applet.getRootNodes("workflow", callback);
    assertEquals("onFailure", callback.m_methods.get(0));
    assertArrayEquals(new Object[] {"page-object", "Cannot get root nodes for workflow"}, callback.m_calls.get(0));
  }

  @Test
  public void aQueryFlagWithoutValueStillStartsTheApplet() throws Exception
  {
    NavigationApplet applet = new NavigationApplet();
    applet.m_window = new Page();
    // "trace" has no "=" and must not stop the parsing of the query, since LogicalId follows it.
    setQuery(applet, "trace&LogicalId=erpln");
    applet.init();
    applet.start();
    // the start-up went on past the parameters to the page's parent id
    assertTrue(applet.canConnect("parent-1"));
    applet.stop();
  }

  /** Gives the applet a stub whose only parameter is the page's query. */
  private static void setQuery(NavigationApplet a_applet, final String a_query)
  {
    // isActive is always true, and the document base, code base and applet context are null.
    a_applet.setStub(new AppletStub()
    {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      public String getParameter(String a_name) { return "query".equals(a_name) ? a_query : null; }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int a_width, int a_height) {}
    });
  }
}

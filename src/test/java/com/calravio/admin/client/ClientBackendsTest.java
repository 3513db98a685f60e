/*
 * Starts the client against a local HTTP server that answers every servlet post with the same
 * log-on dialog, and waits up to about 10 seconds for its Framework. It then adds four back ends
 * by id and checks that each is an instance of com.calravio.<id>.client.Backend and reports its
 * own id. Finally it builds a Tree over the admin back end's node provider, asks that provider for
 * the root nodes, and checks that there are ten and that the first is the login configuration
 * leaf, whose action opens form loginConfig of back end admin.
 */
package com.calravio.admin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.init.WebUI;
import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The framework loads the client back ends by name (com.calravio.<id>.client.Backend), and the
 * admin menu's leaves name the admin back end's forms. Needs a display (run under xvfb-run).
 */
public class ClientBackendsTest
{
  private WebUI m_webui;
  private HttpServer m_server;

  @After
  public void tearDown() throws Exception
  {
    if (m_server != null)
      m_server.stop(0);
    // The window work runs on the event dispatch thread, and the test waits for it to finish.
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
  public void frameworkLoadsEachBackendAndTheAdminMenuNamesItsForms() throws Exception
  {
    m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    m_server.createContext("/webtop/servlet/", exchange ->
    {
      exchange.getRequestBody().readAllBytes();
      byte[] bytes = "<RESPONSE><ARG NAME='dialog'><DIALOG NAME='Log on'/></ARG></RESPONSE>".getBytes("UTF-8");
      exchange.sendResponseHeaders(200, bytes.length);
      OutputStream out = exchange.getResponseBody();
      out.write(bytes);
      out.close();
    });
    m_server.start();

    m_webui = new WebUI();
    m_webui.showAsApp(new String[] {"http://localhost:" + m_server.getAddress().getPort() + "/webtop/", "english"});
    Framework framework = null;
    // Polls up to 200 times at 50 ms, about 10 seconds, for the framework to appear.
    for (int i = 0; i < 200 && (framework = m_webui.getFramework()) == null; i++)
      Thread.sleep(50);
    assertNotNull(framework);

    // For "admin", for example, the expected class is com.calravio.admin.client.Backend.
    String[] ids = {"admin", "eboks", "homepages", "internet"};
    for (int i = 0; i < ids.length; i++)
    {
      framework.addBackend(ids[i], true);
      AbstractBackend backend = framework.getBackend(ids[i]);
      // The id is used as the assertion message, so a failure names the back end that did not
      // load.
      assertNotNull(ids[i], backend);
      assertEquals("com.calravio." + ids[i] + ".client.Backend", backend.getClass().getName());
      assertEquals(ids[i], backend.getId());
    }

    AbstractBackend admin = framework.getBackend("admin");
    // The same provider builds the tree and is then asked for its root nodes with that tree.
    Tree tree = new Tree(framework, "admin", admin.getAdminNodeProvider());
    TreeNode[] nodes = admin.getAdminNodeProvider().getRootNodes(tree);
    // Ten root nodes are expected, and the first is taken as the login configuration.
    assertEquals(10, nodes.length);
    // The cast fails the test if the first root node is not an AdminTreeNode.
    AdminTreeNode loginConfig = (AdminTreeNode)nodes[0];
    assertEquals("admin", loginConfig.getBackendName());
    assertEquals("loginConfig", loginConfig.getNodeId());
    assertEquals("Login configuration", loginConfig.getLabel());
    // a leaf starts its form: the framework opens form "loginConfig" of back end "admin"
    assertTrue(loginConfig.isLeaf());
    assertTrue(loginConfig.hasAction());
    assertEquals("loginConfig", loginConfig.getAction());
    assertEquals("admin", loginConfig.getBackend());
  }
}

/*
 * Starts the client against a local HTTP server that answers every servlet post with the same
 * log-on dialog, and waits up to about 10 seconds for its Framework. It then adds the admin and
 * eboks back ends, calls setResources, and checks that their application names come out as
 * "Administration" and "Help". tearDown stops the server, then, on the event thread, stops the
 * WebUI and disposes every window.
 */
package com.calravio.admin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.init.WebUI;
import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The framework reads each loaded back end's language file beside its Backend class
 * (<id>/client/language/<id>-english.properties), so the back ends' names are translated. Needs a
 * display (run under xvfb-run).
 */
public class BackendLanguageFilesTest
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
  public void backendNamesComeFromTheirLanguageFiles() throws Exception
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
    // 200 polls of 50 ms each give the client about 10 seconds to create its framework.
    for (int i = 0; i < 200 && (framework = m_webui.getFramework()) == null; i++)
      Thread.sleep(50);
    assertNotNull(framework);

    // The two back ends are added with different boolean arguments, and both names are still
    // expected from their language files.
    framework.addBackend("admin", true);
    framework.addBackend("eboks", false);
    // Both back ends are added before this call, and the names are checked only after it.
    framework.setResources();
    assertEquals("Administration", framework.getBackend("admin").getApplicationName());
    assertEquals("Help", framework.getBackend("eboks").getApplicationName());
  }
}

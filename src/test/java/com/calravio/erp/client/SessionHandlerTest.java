/*
 * Starts a local HTTP server that records the decoded form arguments of each servlet request and
 * answers with canned RESPONSE XML per method, then opens the web UI against it with the erp back
 * end added. The test sends a FormFind through a SessionHandler, checks the arguments of the last
 * DataServlet request, and polls all open windows until a ModalDialog's text holds the error
 * message. The server is stopped and every window disposed after each test.
 */
package com.calravio.erp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calravio.erp.client.commands.FormFind;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.WebUI;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The ERP client's SessionHandler against recorded DataServlet replies served from this machine.
 * Needs a display (run under xvfb-run).
 */
public class SessionHandlerTest
{
  private WebUI m_webui;
  private HttpServer m_server;
  private Framework m_framework;
  /**
   * Filled on the server's handler thread while the test thread iterates it, so a copy-on-write
   * list avoids concurrent modification.
   */
  private final List<Map<String,String>> m_requests = new CopyOnWriteArrayList<Map<String,String>>();
  /** Reply per DataServlet method; others get an empty call result. */
  private final Map<String,String> m_replies = new HashMap<String,String>();

  @Before
  public void setUp() throws Exception
  {
    // Port 0 lets the system pick a free port, which is read back when the UI's base URL is built.
    m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    m_server.createContext("/webtop/servlet/", exchange ->
    {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      exchange.getRequestBody().transferTo(body);
      // A POST body takes precedence over the URL query; a missing query becomes the text "null",
      // which has no '=' and so yields no arguments.
      String query = body.size() > 0 ? body.toString("UTF-8") : String.valueOf(exchange.getRequestURI().getRawQuery());
      Map<String,String> args = new HashMap<String,String>();
      for (String pair : query.split("&"))
      {
        int eq = pair.indexOf('=');
        // Pairs with no '=' or an empty name are skipped; only the value is URL-decoded, so
        // "key1=tcibd001.item" maps key1 to tcibd001.item.
        if (eq > 0)
          args.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
      m_requests.add(args);
      String reply = m_replies.get(String.valueOf(args.get("method")));
      // Methods with no recorded reply fall back by service: DataServlet calls get an empty call
      // result, and anything else gets a Log on dialog.
      if (reply == null && "DataServlet".equals(args.get("service")))
        reply = "<ARG NAME='callResult'><RESULT/></ARG>";
      else if (reply == null)
        reply = "<ARG NAME='dialog'><DIALOG NAME='Log on'/></ARG>";
      byte[] bytes = ("<RESPONSE>" + reply + "</RESPONSE>").getBytes("UTF-8");
      // The declared length is the UTF-8 byte count, not the character count, so non-ASCII replies
      // are not cut short.
      exchange.sendResponseHeaders(200, bytes.length);
      OutputStream out = exchange.getResponseBody();
      out.write(bytes);
      out.close();
    });
    m_server.start();

    m_webui = new WebUI();
    m_webui.showAsApp(new String[] {"http://localhost:" + m_server.getAddress().getPort() + "/webtop/", "english"});
    // Waits up to 200 polls of 50 ms, about ten seconds, for the UI thread to create the
    // framework.
    for (int i = 0; i < 200 && (m_framework = m_webui.getFramework()) == null; i++)
      Thread.sleep(50);
    assertNotNull(m_framework);
    m_framework.addBackend("erp", true);
  }

  @After
  public void tearDown() throws Exception
  {
    m_server.stop(0);
    // Windows are stopped and disposed on the event dispatch thread, and the call blocks until
    // that is done.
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
  public void findSendsItsKeysAndAnErrorReplyIsShownToTheUser() throws Exception
  {
    Backend backend = (Backend)m_framework.getBackend("erp");
    backend.setFramework(m_framework);
    SessionHandler handler = new SessionHandler(m_framework, backend.getSessionManager(), "17");
    m_replies.put("getFormFieldData", "<ARG NAME='error.message'>Item 4711 not found</ARG><ARG NAME='error.category'>1</ARG>");

    FormFind find = new FormFind("17", 10);
    find.addNameValuePair("tcibd001.item", "4711");
    // The error reply makes handleRequestImpl return false.
    assertFalse(handler.handleRequestImpl(find));

    // The client's own log-on requests can come in between: the find is the last DataServlet request.
    Map<String,String> request = null;
    // Requests are stored in arrival order, so the last match is the most recent DataServlet call.
    for (Map<String,String> sent : m_requests)
      if ("DataServlet".equals(sent.get("service")))
        request = sent;
    assertNotNull(request);
    assertEquals("getFormFieldData", request.get("method"));
    assertEquals("17", request.get("sessionId"));
    assertEquals("10", request.get("numRecords"));
    assertEquals("tcibd001.item", request.get("key1"));
    assertEquals("4711", request.get("value1"));

    // Before the log-on completes the framework shows a modal dialog at once (there is no workbook yet).
    String shown = null;
    // Polls up to 100 times at 50 ms, about five seconds, because the dialog appears
    // asynchronously.
    for (int i = 0; i < 100 && shown == null; i++)
    {
      Thread.sleep(50);
      List<Object> frames = new ArrayList<Object>();
      for (Window w : Window.getWindows())
        collect(w, frames);
      shown = findMessage(frames);
    }
    assertNotNull("no message dialog", shown);
    // Non-breaking space entities are turned back into spaces before the message is matched.
    assertTrue(shown, shown.replace("&nbsp;", " ").contains("Item 4711 not found"));
  }

  private static void collect(Component a_component, List<Object> a_found)
  {
    // Depth-first, parent before children, so findMessage returns the outermost dialog found
    // first.
    a_found.add(a_component);
    if (a_component instanceof Container)
      for (Component c : ((Container)a_component).getComponents())
        collect(c, a_found);
  }

  /** The text of the first message dialog among a_frames, or null. */
  private static String findMessage(List<Object> a_frames)
  {
    for (Object frame : a_frames)
    {
      if (frame instanceof ModalDialog)
        return text((Container)frame);
    }
    return null;
  }

  private static String text(Container a_container)
  {
    StringBuilder sb = new StringBuilder();
    for (Component c : a_container.getComponents())
    {
      if (c instanceof JLabel)
        sb.append(((JLabel)c).getText()).append(' ');
      else if (c instanceof JTextComponent)
        sb.append(((JTextComponent)c).getText()).append(' ');
      // Labels and text components are containers as well, so their own children are searched
      // after their text is added.
      if (c instanceof Container)
        sb.append(text((Container)c));
    }
    return sb.toString();
  }
}

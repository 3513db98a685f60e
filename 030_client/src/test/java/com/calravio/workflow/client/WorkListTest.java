package com.calravio.workflow.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Login;
import com.calravio.webtop.client.init.ClientRun;
import com.calravio.webtop.client.init.WebUI;
import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The workflow client logs in at the WorkflowDataServlet and fills its work list from the
 * get.worklist reply. Needs a display (run under xvfb-run).
 */
public class WorkListTest
{
  private static final String WORKLIST =
    "<ACTIVITIES>"
    + "<ACTIVITY ID='17' NAME='Approve order' STATE='ACTIVE' TYPE='FORM_ACTIVITY' CREATIONDATE='1000' TEMPLATENAME='Orders'>"
    + "<PROCESS NAME='Order 4711' INITIATOR='jdoe' PRIORITY='1' CREATIONDATE='900' HASATTACHMENTS='false'>"
    + "<ATTRIBUTES><ATTRIBUTE NAME='Customer' VALUE='ACME' TYPE='STRING'/><ATTRIBUTE NAME='__internal' VALUE='x'/></ATTRIBUTES>"
    + "</PROCESS></ACTIVITY>"
    + "<ACTIVITY ID='18' NAME='Ship order' STATE='COMPLETED' TYPE='VOTING_ACTIVITY' CREATIONDATE='1100' TEMPLATENAME='Orders'>"
    + "<PROCESS NAME='Order 4712' INITIATOR='jdoe' PRIORITY='0' CREATIONDATE='950' HASATTACHMENTS='true'/>"
    + "</ACTIVITY>"
    + "</ACTIVITIES>";

  private WebUI m_webui;
  private HttpServer m_server;
  private final List<Map<String,String>> m_requests = new CopyOnWriteArrayList<Map<String,String>>();

  @After
  public void tearDown() throws Exception
  {
    if (m_server != null)
    {
      m_server.stop(0);
    }
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        if (m_webui != null)
        {
          m_webui.stop();
        }
        for (Window w : Window.getWindows())
        {
          w.dispose();
        }
      }
    });
  }

  @Test
  public void workListIsFilledFromTheServersReply() throws Exception
  {
    m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    m_server.createContext("/webtop/servlet/", exchange ->
    {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      exchange.getRequestBody().transferTo(body);
      Map<String,String> args = new HashMap<String,String>();
      for (String pair : body.toString("UTF-8").split("&"))
      {
        int eq = pair.indexOf('=');
        if (eq > 0)
          args.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
      m_requests.add(args);
      String reply;
      if ("workflow.login".equals(args.get("method")))
        reply = "<ARG NAME='callResult'>login.succeeded</ARG><ARG NAME='show.templates'>false</ARG>"
          + "<ARG NAME='reassign.mode'>regular</ARG><ARG NAME='wf.server'>wf</ARG><ARG NAME='auto.refresh'>false</ARG>"
          + "<ARG NAME='auto.refresh.worklist'>false</ARG><ARG NAME='auto.refresh.interval'>60</ARG>";
      else if ("get.worklist".equals(args.get("method")) || String.valueOf(args.get("method")).startsWith("number.of.records:"))
        reply = "<ARG NAME='callResult'><![CDATA[" + WORKLIST + "]]></ARG>";
      else
        reply = "<ARG NAME='dialog'><DIALOG NAME='Log on'/></ARG>";
      byte[] bytes = ("<RESPONSE>" + reply + "</RESPONSE>").getBytes("UTF-8");
      exchange.sendResponseHeaders(200, bytes.length);
      OutputStream out = exchange.getResponseBody();
      out.write(bytes);
      out.close();
    });
    m_server.start();

    m_webui = new WebUI();
    m_webui.showAsApp(new String[] {"http://localhost:" + m_server.getAddress().getPort() + "/webtop/", "english"});
    Framework framework = null;
    for (int i = 0; i < 200 && (framework = m_webui.getFramework()) == null; i++)
      Thread.sleep(50);
    assertNotNull(framework);

    framework.addBackend("workflow", true);
    final Backend backend = (Backend)framework.getBackend("workflow");
    backend.setFramework(framework);
    backend.login();
    for (int i = 0; i < 200 && !backend.m_loggedIn; i++)
      Thread.sleep(50);
    assertTrue(backend.m_loggedIn);
    // the start is over (its log-on panel shows), and the response thread has finished the log-on
    // (m_loggedIn is set before the log-on's reply is taken over), before the form is built
    ClientRun.waitFor(ClientRun.find(framework, Login.class));
    final java.util.concurrent.CountDownLatch loggedOn = new java.util.concurrent.CountDownLatch(1);
    framework.getCommLib().getResponseHandleThread().addRunnable(loggedOn::countDown);
    assertTrue(loggedOn.await(30, java.util.concurrent.TimeUnit.SECONDS));

    // the framework opens the work list form and initializes it on the response handle thread
    Hashtable params = new Hashtable();
    params.put("listtype", Backend.WORKLIST);
    WorkListForm form = (WorkListForm)backend.createForm("workflow.worklist", params, 1);
    form.initializeInResponseHandleThread();
    WorkListDataSource ds = backend.getWorkListDataSource();

    Map<String,String> request = m_requests.get(m_requests.size() - 1);
    assertEquals("get.worklist", request.get("method"));
    assertEquals("WorkflowDataServlet", request.get("service"));

    assertEquals(2, ds.getRowCount());
    assertEquals("17", ds.getField(0, "ID").getValue());
    assertEquals("Approve order", ds.getField(0, "NAME").getValue());
    assertEquals("Order 4711", ds.getField(0, "NAMEPROCESS").getValue());
    assertEquals("ACME", ds.getField(0, "Customer").getValue());
    assertEquals("COMPLETED", ds.getField(1, "STATE").getValue());
    // visible process attributes become columns, hidden ones do not
    assertEquals("STRING", ds.getColumnType("Customer"));
    assertNull(ds.getColumn("__internal"));
    // only an active (or accepted) activity can be worked on
    assertTrue(ds.isRowEnabled(0));
    assertFalse(ds.isRowEnabled(1));
    // a page shorter than the page size is the last one
    ds.setNumberOfRecords(10);
    assertEquals("number.of.records:10", m_requests.get(m_requests.size() - 1).get("method"));
    assertEquals(2, ds.getRowCount());
    assertFalse(ds.isNextPageEnabled());
  }
}

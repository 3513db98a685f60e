/*
 * Stands up a JDK HttpServer on a free localhost port in place of the webtop servlets, starts the
 * Swing client against it and opens ERP sessions from canned replies. The handler decodes each
 * request's parameters into a map, records it in m_requests and picks a reply by method or
 * service. A test may replace m_startReply before it starts a session. setUp must finish, with the
 * server started and the framework initialized after the log-on step, before a test calls
 * startApplication; tearDown stops the server and disposes every window on the event thread. The
 * tests poll the Swing tree on the event thread until the expected field texts appear, or until
 * 200 rounds have passed.
 */
package com.calravio.erp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.init.WebUI;
import com.calravio.webtop.client.widgets.XEdit;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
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

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Opening an ERP session: the client asks the DataServlet to start it, builds the ERP form from the
 * form definition in the recorded reply and shows it with the fields of the reply's tuple filled.
 * Needs a display (run under xvfb-run).
 */
public class ERPFormBuildTest
{
  /** A DataServlet reply to getFormFieldData for a business partner, as the server sends it. */
  private static final String START_REPLY = "<ARG NAME='callResult'><RESULT>"
      + "<SESSION ID='17' CODE='tccom1100m000' MODE='DETAIL' PRIMARY='TRUE' TITLE='Business partners' COMPANY='100' RUNNING='FALSE'>"
      + "<FORM TITLE='Business partners'><MODEL>"
      + "<ITEM NAME='tccom100.bpid' TYPE='STRING' MANDATORY='Y'/><ITEM NAME='tccom100.nama' TYPE='STRING'/>"
      + "</MODEL><LAYOUT><VIEW>"
      + "<LABEL ROW='1' COL='1' OWNER='tccom100.bpid'>Business partner</LABEL><INPUT NAME='tccom100.bpid' TYPE='STRING' ROW='1' COL='2' WIDTH='9'/>"
      + "<LABEL ROW='2' COL='1' OWNER='tccom100.nama'>Name</LABEL><INPUT NAME='tccom100.nama' TYPE='STRING' ROW='2' COL='2' WIDTH='35'/>"
      + "</VIEW></LAYOUT></FORM>"
      + "<TUPLES><TUPLE NUMBER='1'><tccom100.bpid LABEL='Business partner'>BP0001</tccom100.bpid>"
      + "<tccom100.nama LABEL='Name'>Alpha Trading</tccom100.nama></TUPLE></TUPLES>"
      + "</SESSION></RESULT></ARG>";

  /** The DataServlet's reply to getUserInfo for the logged-on user. */
  private static final String USER_INFO_REPLY = "<ARG NAME='backendVersion'>6.1</ARG><ARG NAME='languageNumber'>2</ARG><ARG NAME='backend'>localhost</ARG>"
      + "<ARG NAME='bse.path'>/standin/bse</ARG><ARG NAME='bshell'>bshell</ARG><ARG NAME='packageCombination'>pc01</ARG>"
      + "<ARG NAME='currentCompanyNumber'>100</ARG><ARG NAME='currentCompanyDescription'>Head office</ARG>"
      + "<ARG NAME='runprogramallowed'>true</ARG><ARG NAME='firstdayofweek'>2</ARG>";

  private WebUI m_webui;
  private HttpServer m_server;
  private Framework m_framework;
  /**
   * Copy-on-write because the server's handler thread appends to the list while the test thread
   * iterates over it.
   */
  private final List<Map<String,String>> m_requests = new CopyOnWriteArrayList<Map<String,String>>();
  /** The reply to getFormFieldData. */
  private volatile String m_startReply = START_REPLY;

  @Before
  public void setUp() throws Exception
  {
    // Port 0 lets the system choose a free port; the chosen port is read back for the client's
    // base URL.
    m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    m_server.createContext("/webtop/servlet/", exchange ->
    {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      exchange.getRequestBody().transferTo(body);
      // A POST carries the parameters in its body, and a bodiless request falls back to the raw
      // query. A missing query becomes the text "null", which has no '=' and so yields no
      // parameters.
      String query = body.size() > 0 ? body.toString("UTF-8") : String.valueOf(exchange.getRequestURI().getRawQuery());
      Map<String,String> args = new HashMap<String,String>();
      for (String pair : query.split("&"))
      {
        // eq > 0 skips pairs without '=' and pairs that start with it, such as "=x"; only values
        // are URL-decoded, and keys are taken as they are.
        int eq = pair.indexOf('=');
        if (eq > 0)
          args.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
      m_requests.add(args);
      String reply;
      // method is checked before service, so getFormFieldData and getUserInfo are answered
      // whatever service they name. Any request not aimed at the navigation or data servlet gets a
      // Log on dialog.
      if ("getFormFieldData".equals(args.get("method")))
        reply = m_startReply;
      else if ("getUserInfo".equals(args.get("method")))
        reply = USER_INFO_REPLY;
      else if ("NavigationServlet".equals(args.get("service")))
        reply = "<ARG NAME='nodes'><nodes/></ARG>";
      else if ("DataServlet".equals(args.get("service")))
        reply = "<ARG NAME='callResult'><RESULT/></ARG>";
      else
        reply = "<ARG NAME='dialog'><DIALOG NAME='Log on'/></ARG>";
      // The content length is the UTF-8 byte count, not the string length, so replies with
      // non-ASCII text are sent whole.
      byte[] bytes = ("<RESPONSE>" + reply + "</RESPONSE>").getBytes("UTF-8");
      exchange.sendResponseHeaders(200, bytes.length);
      OutputStream out = exchange.getResponseBody();
      out.write(bytes);
      out.close();
    });
    m_server.start();

    m_webui = new WebUI();
    // Under this base URL the client's servlet requests reach the server's only context,
    // /webtop/servlet/.
    m_webui.showAsApp(new String[] {"http://localhost:" + m_server.getAddress().getPort() + "/webtop/", "english"});
    // Polls up to 200 times at 50 ms intervals, about ten seconds, until the framework exists.
    for (int i = 0; i < 200 && (m_framework = m_webui.getFramework()) == null; i++)
      Thread.sleep(50);
    assertNotNull(m_framework);
    // as the JarLoader does once the log-on is done: the main window with the ERP back end
    m_framework.initAndShowAfterLogin("webtop?system=erp");
    // The same ten-second bound applies to initialization; the assertion below fails if it ran
    // out.
    for (int i = 0; i < 200 && !m_framework.isInitialized(); i++)
      Thread.sleep(50);
    assertTrue(m_framework.isInitialized());
  }

  @After
  public void tearDown() throws Exception
  {
    // stop(0) stops the server without waiting for open exchanges to finish.
    m_server.stop(0);
    // Every window in the JVM is disposed on the event thread, not only the client's, so the next
    // setUp starts without windows left over from this test.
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

  @Test(timeout = 60000)
  public void startedSessionOpensItsFormWithTheTupleInItsFields() throws Exception
  {
    m_framework.startApplication("erp", "tccom1100m000", new Hashtable<String,Object>());

    final AbstractFormWidget[] form = new AbstractFormWidget[1];
    final Map<String,String> fields = new HashMap<String,String>();
    // Polls up to 200 rounds of 50 ms until the name field reads Alpha Trading; each round reads
    // the workbook on the event thread.
    for (int i = 0; i < 200 && !"Alpha Trading".equals(fields.get("tccom100.nama")); i++)
    {
      Thread.sleep(50);
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          Workbook workbook = m_framework.getWorkbook();
          for (int t = 0; t < workbook.getNumberOfTabs(); t++)
          {
            // Only the top form of each tab is examined; if several tabs hold an ERP form, the
            // last one wins and all their fields are merged into one map.
            AbstractFormWidget top = workbook.getTabPage(t).getTopForm();
            if (top instanceof ERPForm)
            {
              form[0] = top;
              collectEdits(top, fields);
            }
          }
        }
      });
    }
    Map<String,String> request = null;
    // If the client sent several start requests, the last one is the one checked.
    for (Map<String,String> r : m_requests)
      if ("getFormFieldData".equals(r.get("method")))
        request = r;
    assertNotNull("no start request", request);
    assertEquals("DataServlet", request.get("service"));
    assertEquals("tccom1100m000", request.get("sessionCode"));

    assertTrue(String.valueOf(form[0]), form[0] instanceof DefaultERPForm);
    assertEquals("tccom1100m000", form[0].getFormCode());
    // the form is the one of the session's handler
    assertSame(form[0], ((Backend)m_framework.getBackend("erp")).getERPApplication("17").getForm());
    assertEquals("BP0001", fields.get("tccom100.bpid"));
    assertEquals("Alpha Trading", fields.get("tccom100.nama"));
    // the menus and buttons of the form, built from the commands' resource keys, are translated
    final StringBuilder untranslated = new StringBuilder();
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        collectUntranslated(form[0], untranslated);
      }
    });
    // An empty result means that no button text or tooltip under the form starts with
    // Untranslatable.
    assertEquals("", untranslated.toString());
  }

  @Test(timeout = 60000)
  public void aCompositeSessionWithoutADividerOpensItsParts() throws Exception
  {
    // a composite (CPS) session whose split pane names no DIVIDER: its two parts are shown side by side
    String part = START_REPLY.substring(START_REPLY.indexOf("<SESSION "), START_REPLY.indexOf("</RESULT>"));
    // Parent session 16 lays out two CPSCHILD slots. The two copies of part become children 17 and
    // 18, each with PARENT='16' and its own CPSID in place of PRIMARY. Both copies show Alpha
    // Trading, so the count reaches 2 only when both parts are on screen.
    m_startReply = "<ARG NAME='callResult'><RESULT><SESSION ID='16' CODE='ttcps1100m000' MODE='CPS' PRIMARY='TRUE' TITLE='Partners'"
        + " COMPANY='100'><FORM TITLE='Partners'><LAYOUT><SPLITPANE ORIENTATION='VERTICAL'><CPSCHILD CPSID='1'/><CPSCHILD CPSID='2'/>"
        + "</SPLITPANE></LAYOUT></FORM></SESSION>" + part.replace("PRIMARY='TRUE'", "PARENT='16' CPSID='1'")
        + part.replace("ID='17'", "ID='18'").replace("PRIMARY='TRUE'", "PARENT='16' CPSID='2'") + "</RESULT></ARG>";
    m_framework.startApplication("erp", "ttcps1100m000", new Hashtable<String,Object>());
    final int[] shown = new int[1];
    for (int i = 0; i < 200 && shown[0] < 2; i++)
    {
      Thread.sleep(50);
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          // Reset in each round so that matches from an earlier round are not added again.
          shown[0] = 0;
          // Every window is searched for split panes, but only panes 0 and 1 of each are visited,
          // and an edit counts only while it is showing.
          for (Window w : Window.getWindows())
            for (CPSSplitPane pane : components(w, CPSSplitPane.class))
              for (int p = 0; p < 2; p++)
                if (pane.getPaneAt(p) instanceof Container)
                  for (XEdit edit : components((Container)pane.getPaneAt(p), XEdit.class))
                    if ("Alpha Trading".equals(edit.getText()) && edit.isShowing())
                      shown[0]++;
        }
      });
    }
    // The loop stops as soon as two are seen, so a third showing copy makes this fail as well.
    assertEquals(2, shown[0]);
  }

  /** The components of the class under a_container. */
  private static <T> List<T> components(Container a_container, Class<T> a_class)
  {
    // Depth-first walk over getComponents; a_container itself is not tested.
    List<T> found = new java.util.ArrayList<T>();
    for (Component c : a_container.getComponents())
    {
      if (a_class.isInstance(c))
        found.add(a_class.cast(c));
      if (c instanceof Container)
        found.addAll(components((Container)c, a_class));
    }
    return found;
  }

  /** Appends the texts and tooltips under a_c, menu entries included, that have no translation. */
  private static void collectUntranslated(Component a_c, StringBuilder a_found)
  {
    // A null text or tooltip is skipped; only texts that start with Untranslatable are recorded.
    if (a_c instanceof AbstractButton)
      for (String s : new String[] {((AbstractButton)a_c).getText(), ((AbstractButton)a_c).getToolTipText()})
        if (s != null && s.startsWith("Untranslatable"))
          a_found.append(s).append('\n');
    // A JMenu's items live in its popup, not among its child components, so getMenuComponents is
    // walked separately.
    if (a_c instanceof JMenu)
      for (Component c : ((JMenu)a_c).getMenuComponents())
        collectUntranslated(c, a_found);
    if (a_c instanceof Container)
      for (Component c : ((Container)a_c).getComponents())
        collectUntranslated(c, a_found);
  }

  /** Puts the text of every named edit field under a_container into a_fields. */
  private static void collectEdits(Container a_container, Map<String,String> a_fields)
  {
    for (Component c : a_container.getComponents())
    {
      // Edits without a field name are skipped, and a later edit with the same name overwrites the
      // earlier value.
      if (c instanceof XEdit && ((XEdit)c).getFieldName() != null)
        a_fields.put(((XEdit)c).getFieldName(), ((XEdit)c).getText());
      if (c instanceof Container)
        collectEdits((Container)c, a_fields);
    }
  }
}

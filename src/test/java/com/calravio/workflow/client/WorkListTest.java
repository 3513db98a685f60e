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
import com.calravio.webtop.client.widgets.UnderlinedTextField;
import com.calravio.webtop.client.widgets.XCharacterGroup;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XListBox;
import com.calravio.webtop.client.widgets.XListItem;
import com.sun.net.httpserver.HttpServer;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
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
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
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
    + "<ACTIVITY ID='19' NAME='Invoice order' STATE='ACCEPTED' TYPE='FORM_ACTIVITY' CREATIONDATE='1200' TEMPLATENAME='Orders'>"
    + "<PROCESS NAME='Order 4713' INITIATOR='jdoe' PRIORITY='1' CREATIONDATE='990' HASATTACHMENTS='false'/>"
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

  /** The work list form, opened as the framework opens it, on the reply's work list after the workflow log-on. */
  private WorkListForm openWorkList() throws Exception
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
      else if ("load".equals(args.get("method")))
        // the user's profile, which keeps the grids' column settings
        reply = "<ARG NAME='response'><![CDATA[<USERCONTEXT NAME='jdoe'></USERCONTEXT>]]></ARG>";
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
    handled(framework);

    return workListForm(backend);
  }

  /** Waits (at most 30 seconds) until the response handle thread has done what was queued on it before. */
  private static void handled(Framework a_framework) throws Exception
  {
    final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    a_framework.getCommLib().getResponseHandleThread().addRunnable(done::countDown);
    assertTrue(done.await(30, java.util.concurrent.TimeUnit.SECONDS));
  }

  /** A work list form, opened as the framework opens it and initializes it on the response handle thread. */
  private static WorkListForm workListForm(Backend a_backend)
  {
    Hashtable params = new Hashtable();
    params.put("listtype", Backend.WORKLIST);
    WorkListForm form = (WorkListForm)a_backend.createForm("workflow.worklist", params, 1);
    form.initializeInResponseHandleThread();
    return form;
  }

  /** The IDs of the work list's rows, separated by blanks. */
  private static String ids(WorkListDataSource a_ds)
  {
    String ids = "";
    for (int i = 0; i < a_ds.getRowCount(); i++)
      ids += (i > 0 ? " " : "") + a_ds.getField(i, "ID").getValue();
    return ids;
  }

  /** Shows the form in a window of its own, as the framework's tab would show it. */
  private static void show(WorkListForm a_form) throws Exception
  {
    SwingUtilities.invokeAndWait(() ->
    {
      JFrame frame = new JFrame();
      frame.add(a_form);
      frame.setSize(1000, 400);
      frame.setVisible(true);
    });
  }

  /** The filter row's State list, once it shows its default. */
  private static XListBox stateFilter(WorkListForm a_form) throws Exception
  {
    return ClientRun.waitFor(() ->
    {
      for (XListBox box : ClientRun.all(a_form, XListBox.class))
        if (box.getSelectedItem() != null && "ACCEPTED+ACTIVE".equals(box.getSelectedItem().getValue()))
          return box;
      return null;
    });
  }

  /** Picks the item of the value in the State list, clicked where the combo box's popup shows it. */
  private static void pickState(Robot a_robot, XListBox a_state, String a_value) throws Exception
  {
    ClientRun.press(a_robot, a_state.getMainComponent(), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    final JList<?> list = ClientRun.waitFor(ClientRun.inWindows(JList.class, null));
    final Rectangle[] item = new Rectangle[1];
    ClientRun.waitFor(() ->
    {
      for (int i = 0; i < list.getModel().getSize(); i++)
        if (a_value.equals(((XListItem)list.getModel().getElementAt(i)).getValue()))
          item[0] = list.getCellBounds(i, i).intersection(list.getVisibleRect());
      return item[0] == null || item[0].isEmpty() ? null : item[0];
    });
    ClientRun.press(a_robot, list, item[0], InputEvent.BUTTON1_DOWN_MASK, 1);
  }

  @Test
  public void workListIsFilledFromTheServersReply() throws Exception
  {
    WorkListDataSource ds = ((Backend)openWorkList().getBackend()).getWorkListDataSource();

    Map<String,String> request = m_requests.get(m_requests.size() - 1);
    assertEquals("get.worklist", request.get("method"));
    assertEquals("WorkflowDataServlet", request.get("service"));

    assertEquals(2, ds.getRowCount());
    assertEquals("17", ds.getField(0, "ID").getValue());
    assertEquals("Approve order", ds.getField(0, "NAME").getValue());
    assertEquals("Order 4711", ds.getField(0, "NAMEPROCESS").getValue());
    assertEquals("ACME", ds.getField(0, "Customer").getValue());
    // visible process attributes become columns, hidden ones do not
    assertEquals("STRING", ds.getColumnType("Customer"));
    assertNull(ds.getColumn("__internal"));
    // only an active (or accepted) activity can be worked on
    assertTrue(ds.isRowEnabled(0));
    // a page shorter than the page size is the last one
    ds.setNumberOfRecords(10);
    assertEquals("number.of.records:10", m_requests.get(m_requests.size() - 1).get("method"));
    assertEquals(2, ds.getRowCount());
    assertFalse(ds.isNextPageEnabled());
  }

  @Test
  public void theStateFilterKeepsTheItemsOfItsStates() throws Exception
  {
    final WorkListForm form = openWorkList();
    final WorkListDataSource ds = ((Backend)form.getBackend()).getWorkListDataSource();
    show(form);
    // the filter row's State shows its default, and the list keeps the accepted and active items, not the
    // completed one
    final XListBox state = stateFilter(form);
    assertEquals("17 19", ids(ds));

    // Completed picked in its list (clicked where the combo box's popup shows it) keeps the completed item alone,
    // which cannot be worked on
    pickState(new Robot(), state, "COMPLETED");
    ClientRun.waitFor(() -> "18".equals(ids(ds)) ? Boolean.TRUE : null);
    assertEquals("COMPLETED", state.getSelectedItem().getValue());
    assertFalse(ds.isRowEnabled(0));
  }

  @Test
  public void aColumnsWidthComesBackWithTheWorkList() throws Exception
  {
    final WorkListForm form = openWorkList();
    show(form);
    // the border at the right of the Name column's header (above its cell "Approve order") dragged 60 pixels
    // to the right
    final XGrid.HeaderSeparator border = ClientRun.waitFor(() ->
    {
      for (UnderlinedTextField cell : ClientRun.all(form, UnderlinedTextField.class))
        for (XGrid.ColumnHeader header : ClientRun.all(form, XGrid.ColumnHeader.class))
          if ("Approve order".equals(cell.getText())
            && Math.abs(header.getLocationOnScreen().x - cell.getParent().getLocationOnScreen().x) < 2)
            return header.getRightSeparator();
      return null;
    });
    final XGrid grid = ClientRun.all(form, XGrid.class).get(0);
    int width = grid.getColumn("NAME").m_sizeInpx;
    Point at = ClientRun.onScreen(border, new Point(0, border.getHeight() / 2));
    Robot robot = new Robot();
    robot.mouseMove(at.x, at.y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    for (int i = 1; i <= 6; i++)
    {
      robot.delay(50);
      robot.mouseMove(at.x + 10 * i, at.y);
    }
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    robot.waitForIdle();
    final int dragged = ClientRun.waitFor(() -> grid.getColumn("NAME").m_sizeInpx == width ? null : grid.getColumn("NAME").m_sizeInpx);

    // closed and opened again, the work list's Name column has the width it was given
    SwingUtilities.invokeAndWait(form::close);
    WorkListForm again = workListForm((Backend)form.getBackend());
    assertEquals(dragged, ClientRun.all(again, XGrid.class, false).get(0).getColumn("NAME").m_sizeInpx);
  }

  @Test
  public void aClearedStateFilterStaysCleared() throws Exception
  {
    final WorkListForm form = openWorkList();
    final WorkListDataSource ds = ((Backend)form.getBackend()).getWorkListDataSource();
    show(form);

    // the empty item picked in its list clears the filter: all items show
    Robot robot = new Robot();
    pickState(robot, stateFilter(form), "");
    ClientRun.waitFor(() -> "17 18 19".equals(ids(ds)) ? Boolean.TRUE : null);

    // the columns' Reset (in Show, hide and order the columns) builds the filter row anew: the State filter stays
    // cleared, and the list read again (as its Refresh does) keeps all items
    for (AbstractButton b : ClientRun.all(form, AbstractButton.class))
      if ("Show, hide and order the columns".equals(b.getToolTipText()))
        ClientRun.press(robot, b, null, InputEvent.BUTTON1_DOWN_MASK, 1);
    ClientRun.press(robot, ClientRun.waitFor(ClientRun.inWindows(AbstractButton.class, "Reset")), null,
      InputEvent.BUTTON1_DOWN_MASK, 1);
    Window restart = ClientRun.waitFor(ClientRun.showing("The change is shown when the session is started again."));
    ClientRun.press(robot, ClientRun.waitFor(ClientRun.find(restart, AbstractButton.class, "OK")), null,
      InputEvent.BUTTON1_DOWN_MASK, 1);
    form.onRefreshWorkList();
    handled(form.getFramework());
    assertEquals("get.worklist", m_requests.get(m_requests.size() - 1).get("method"));
    assertEquals("17 18 19", ids(ds));
  }

  @Test
  public void aColumnOfCharacterGroupsGetsACellForANewRow() throws Exception
  {
    final WorkListForm form = openWorkList();
    final XGrid.Column column = nameColumn(form);
    final JComponent[] cell = new JComponent[1];
    SwingUtilities.invokeAndWait(() ->
    {
      column.setTypeToCharacterGroup(new XCharacterGroup(form.getFramework(), 1, 1, false));
      // the third item's row has no cell yet
      cell[0] = column.createWidget(2);
    });
    assertTrue(cell[0] instanceof XCharacterGroup);
  }

  @Test
  public void aListBoxCopiedForAnotherRowKeepsItsOwnChoice() throws Exception
  {
    final Framework framework = openWorkList().getFramework();
    final String[] values = new String[2];
    SwingUtilities.invokeAndWait(() ->
    {
      // a multi-select list copied for a second row, as a group of several rows copies its widgets
      XListBox first = new XListBox(framework, colours(), 10, XListBox.EDIT, true, "COLOURS");
      chooseOneAndTwo(first, (XListBox)first.cloneWidget(), values);
    });
    assertEquals("1", values[0]);
    assertEquals("2", values[1]);
  }

  @Test
  public void aMultiSelectListColumnKeepsEachRowsChoice() throws Exception
  {
    final XGrid.Column column = nameColumn(openWorkList());
    final String[] values = new String[2];
    SwingUtilities.invokeAndWait(() ->
    {
      // a column of multi-select lists, as an ERP form sets up its grid column, gets cells for two new rows
      column.setTypeToMultiSelectListBox(1, colours());
      chooseOneAndTwo((XListBox)column.createWidget(2), (XListBox)column.createWidget(3), values);
    });
    assertEquals("1", values[0]);
    assertEquals("2", values[1]);
  }

  /** The NAME column of the work list's grid. */
  private static XGrid.Column nameColumn(WorkListForm a_form)
  {
    return ClientRun.all(a_form, XGrid.class, false).get(0).getColumn("NAME");
  }

  private static XListItem[] colours()
  {
    return new XListItem[] {new XListItem("1", "Red"), new XListItem("2", "Blue")};
  }

  /** Chooses "1" in the first list box and "2" in the second, and puts the values each shows then into a_values. */
  private static void chooseOneAndTwo(XListBox a_first, XListBox a_second, String[] a_values)
  {
    a_first.datasourceValueChanged("1");
    a_second.datasourceValueChanged("2");
    a_values[0] = a_first.getValue();
    a_values[1] = a_second.getValue();
  }
}

/*
 * Starts the real web client against a local HTTP stub and checks, through its running Swing UI,
 * how opened forms are docked, selected and closed, along with smaller behaviours of the framework
 * such as the profile in use, translated texts, skin colours, dialogs, the browser frame and the
 * port a second start finds. setUp starts an HttpServer that answers each posted request by
 * matching its body, shows WebUI as an application pointed at it, and polls until the Framework
 * exists and has finished initAndShowAfterLogin. tearDown stops the server and the client and
 * disposes every window. Tests touch Swing only through onEventThread and waitFor, which run a
 * Callable on the event thread; waitFor retries it until it returns non-null. m_requests collects
 * every request body so a test can check what the client sent.
 */
package com.calravio.webtop.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.branerix.interstartsession.SessionOpener;
import com.branerix.interstartsession.XMLPortRetriever;
import com.calravio.admin.client.forms.CompressionForm;
import com.calravio.laf.DockableFrameUI;
import com.calravio.laf.SSALookAndFeel;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.init.ClientRun;
import com.calravio.webtop.client.init.WebUI;
import com.calravio.webtop.client.toplevelmenu.CurrentAppsMenu;
import com.calravio.webtop.client.widgets.HTMLIFrame;
import com.calravio.webtop.client.widgets.XTab;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.FrameContainer;
import com.jidesoft.swing.JideTabbedPane;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The main window's Workbook docks each opened form in a Workbook.Frame of the framework's
 * DockableHolderPanel, activates the frame of the selected tab page and takes the frame out again
 * when the user closes it. Needs a display (run under xvfb-run).
 */
public class WorkbookDockingTest
{
  private WebUI m_webui;
  private HttpServer m_server;
  private Framework m_framework;
  /**
   * A copy-on-write list, because the server's handler thread adds to it while a test's condition
   * reads it on the event thread.
   */
  private final List<String> m_requests = new CopyOnWriteArrayList<String>();

  // the client's channel file (its port, for a second start) under a home of its own, read once when
  // it is first loaded: the user's is written by the clients of other runs at the same time
  static
  {
    try
    {
      System.setProperty("user.home", Files.createTempDirectory("home").toString());
    }
    catch (Exception e)
    {
      // A failure here stops the class from loading, so no test runs without its own home.
      throw new RuntimeException(e);
    }
  }

  @Before
  public void setUp() throws Exception
  {
    // Port 0 lets the system choose a free port; tests build the client's base URL from
    // getAddress().getPort().
    m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    // One handler serves every path under /webtop/servlet/ and chooses the reply by what the
    // request body contains.
    m_server.createContext("/webtop/servlet/", exchange ->
    {
      String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
      m_requests.add(body);
      String reply;
      // The checks run in order, so a body matching several of them gets the first reply; anything
      // unmatched gets the log-on dialog.
      if (body.contains("get.size.for.compression"))
        reply = "<ARG NAME='result'>4096</ARG>";
      else if (body.contains("service=NavigationServlet"))
        reply = "<ARG NAME='nodes'><nodes/></ARG>";
      else if (body.contains("service=WUCServlet"))
        reply = null;
      else
        reply = "<ARG NAME='dialog'><DIALOG NAME='Log on'/></ARG>";
      // the profile is sent as the document itself
      byte[] bytes = (reply == null ? "<USERCONTEXT NAME='main' USER='jdoe'><APPLICATION NAME='erp'><CATEGORY NAME='settings'>"
        + "<COMPONENT NAME='environment'><PROPERTY NAME='baan.environment'>standin</PROPERTY></COMPONENT></CATEGORY></APPLICATION></USERCONTEXT>"
        : "<RESPONSE>" + reply + "</RESPONSE>").getBytes("UTF-8");
      // The declared length is the byte count of the UTF-8 bytes, not the string length, and
      // closing the body ends the exchange.
      exchange.sendResponseHeaders(200, bytes.length);
      OutputStream out = exchange.getResponseBody();
      out.write(bytes);
      out.close();
    });
    m_server.start();

    m_webui = new WebUI();
    // The arguments are the client's base URL and its language.
    m_webui.showAsApp(new String[] {"http://localhost:" + m_server.getAddress().getPort() + "/webtop/", "english"});
    // Polls every 50 ms for up to 200 tries, about ten seconds, assigning m_framework on each
    // pass; the next assertion turns a timeout into a failure.
    for (int i = 0; i < 200 && (m_framework = m_webui.getFramework()) == null; i++)
      Thread.sleep(50);
    assertNotNull(m_framework);
    // as the JarLoader does once the log-on is done: the main window with the admin back end
    m_framework.initAndShowAfterLogin("webtop?system=admin");
    for (int i = 0; i < 200 && !m_framework.isInitialized(); i++)
      Thread.sleep(50);
    assertTrue(m_framework.isInitialized());
  }

  @After
  public void tearDown() throws Exception
  {
    // The server is stopped without waiting for open exchanges.
    m_server.stop(0);
    // The client is stopped and the windows are disposed on the event thread with invokeAndWait,
    // so this is finished before the next test's setUp builds a new client.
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
  public void openedFormsAreDockedActivatedWhenSelectedAndRemovedWhenClosed() throws Exception
  {
    // Starting the same application twice opens two compression forms.
    m_framework.startApplication("admin", "compression", new Hashtable<String,Object>());
    final CompressionForm first = waitFor(new Callable<CompressionForm>()
    {
      public CompressionForm call()
      {
        List<CompressionForm> forms = openForms();
        return forms.size() == 1 ? forms.get(0) : null;
      }
    });
    m_framework.startApplication("admin", "compression", new Hashtable<String,Object>());
    final CompressionForm second = waitFor(new Callable<CompressionForm>()
    {
      public CompressionForm call()
      {
        List<CompressionForm> forms = openForms();
        // openForms keeps the order of the tab pages, so the form opened second is found at index
        // 1 once there are two.
        return forms.size() == 2 ? forms.get(1) : null;
      }
    });

    onEventThread(new Callable<Object>()
    {
      public Object call()
      {
        DockingManager manager = m_framework.getDockingManager();
        Workbook.Frame firstFrame = (Workbook.Frame)first.getFormContainer();
        Workbook.Frame secondFrame = (Workbook.Frame)second.getFormContainer();
        // the main window's holder panel is the manager's popup menu customizer
        DockableHolderPanel holder = (DockableHolderPanel)manager.getPopupMenuCustomizer();
        // both are docked in the main window's holder panel, the second under a key of its own
        assertSame(firstFrame, manager.getFrame("compression"));
        // The first frame is registered under "compression" and the second under "compression.".
        assertSame(secondFrame, manager.getFrame("compression."));
        assertTrue(SwingUtilities.isDescendingFrom(firstFrame, holder));
        assertTrue(SwingUtilities.isDescendingFrom(secondFrame, holder));
        // the form last opened is the active one
        assertSame(secondFrame, manager.getActiveFrame());
        return null;
      }
    });
    // selecting the first tab page activates its frame (once the second one is shown)
    waitFor(new Callable<Object>()
    {
      public Object call()
      {
        // select is called again on each retry, because the activation only takes effect after the
        // second frame is shown.
        first.getTabPage().select();
        return m_framework.getDockingManager().getActiveFrame() == first.getFormContainer() ? first : null;
      }
    });
    // the focus that enters the activated frame makes its tab page the selected one
    waitFor(new Callable<Object>()
    {
      public Object call()
      {
        return m_framework.getWorkbook().getSelectedTabPage() == first.getTabPage() ? first : null;
      }
    });
    onEventThread(new Callable<Object>()
    {
      public Object call()
      {
        DockingManager manager = m_framework.getDockingManager();
        Workbook.Frame firstFrame = (Workbook.Frame)first.getFormContainer();
        Workbook.Frame secondFrame = (Workbook.Frame)second.getFormContainer();
        DockableHolderPanel holder = (DockableHolderPanel)manager.getPopupMenuCustomizer();

        // the user closes the first frame with the close button of its tab
        FrameContainer tabs = (FrameContainer)firstFrame.getParent();
        // Runs the container's close action with the frame as source, as its tab's close button
        // does. The frame's key is freed, the frame leaves the holder, its form loses its tab
        // page, and only the second form stays registered.
        tabs.getCloseAction().actionPerformed(new ActionEvent(firstFrame, ActionEvent.ACTION_PERFORMED, "close"));
        assertNull(manager.getFrame("compression"));
        assertFalse(SwingUtilities.isDescendingFrom(firstFrame, holder));
        assertNull(first.getTabPage());
        assertEquals(1, openForms().size());
        assertSame(secondFrame, manager.getFrame("compression."));
        return null;
      }
    });
  }

  /**
   * The navigation tab is a tool window that is not hidable: its tab shows no close button, while
   * a form's tab closes the form with a click on its close button.
   */
  @Test(timeout = 60000)
  public void theNavigationTabHasNoCloseButtonWhileAFormTabClosesWithIts() throws Exception
  {
    m_framework.startApplication("admin", "compression", new Hashtable<String,Object>());
    final CompressionForm form = waitFor(() -> openForms().size() == 1 ? openForms().get(0) : null);
    // The button is found only once it is laid out and showing, which may take several retries.
    JButton close = waitFor(() -> closeButtonOnTab((DockableFrame)form.getFormContainer()));
    // The navigation tab's frame is registered as "admin"; no close button is expected on its tab.
    assertNull(onEventThread(() -> closeButtonOnTab(m_framework.getDockingManager().getFrame("admin"))));

    // The location is read on the event thread, and the robot then clicks the middle of the button
    // as a user would.
    Point at = onEventThread(() -> close.getLocationOnScreen());
    Robot robot = new Robot();
    robot.mouseMove(at.x + close.getWidth() / 2, at.y + close.getHeight() / 2);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    // The test passes only if the real click leaves no compression form open.
    waitFor(() -> openForms().isEmpty() ? form : null);
  }

  /**
   * A form opened in a window of its own (Open sessions in a new window) that its back end leaves
   * open goes with Exit: only the log-on is left.
   */
  @Test(timeout = 60000)
  public void exitClosesTheWindowOfAFormOpenedInANewWindow() throws Exception
  {
    // With new windows on, the form opens in a Workbook.FloatingFrame instead of a docked frame,
    // as the next assertions check.
    m_framework.setNewWindow(true);
    m_framework.startApplication("admin", "compression", new Hashtable<String,Object>());
    final CompressionForm form = waitFor(() -> openForms().size() == 1 ? openForms().get(0) : null);
    Window window = onEventThread(() -> SwingUtilities.getWindowAncestor(form));
    assertTrue(window instanceof Workbook.FloatingFrame);
    ClientRun.exit(m_webui, m_framework);
    // Exit must have hidden the floating window.
    assertFalse(onEventThread(() -> window.isShowing()));
  }

  /** The close button shown on the tab of the frame, or null. */
  private static JButton closeButtonOnTab(DockableFrame a_frame)
  {
    // Walks the container's components breadth first, appending children to the list being
    // scanned. An index loop is used because the list grows during the walk, and DockableFrames
    // are not entered, so buttons inside the frames' contents are ignored.
    FrameContainer tabs = (FrameContainer)a_frame.getParent();
    List<Component> components = new ArrayList<Component>(Arrays.asList(tabs.getComponents()));
    for (int i = 0; i < components.size(); i++)
    {
      Component c = components.get(i);
      // A match is a close-type NoFocusButton whose index is this frame's tab index, that is
      // showing and has a width, so a hidden or zero-sized button counts as absent.
      if (c instanceof JideTabbedPane.NoFocusButton && ((JideTabbedPane.NoFocusButton)c).getType() == JideTabbedPane.BUTTON_CLOSE
          && ((JideTabbedPane.NoFocusButton)c).getIndex() == tabs.indexOfComponent(a_frame) && c.isShowing() && c.getWidth() > 0)
        return (JButton)c;
      if (c instanceof Container && !(c instanceof DockableFrame))
        components.addAll(Arrays.asList(((Container)c).getComponents()));
    }
    return null;
  }

  @Test
  public void theProfileTheServerSendsIsTheOneInUse()
  {
    // Both values come from the USERCONTEXT document the stub returns for WUCServlet requests.
    UserContext context = UserContext.getInstance(m_framework.getCommLib());
    assertEquals("main", context.getUserContextName());
    assertEquals("standin", context.getEnvironment());
  }

  @Test
  public void clearingTheTitleOfOneHomePageKeepsTheTitlesOfTheOthers()
  {
    UserContext context = UserContext.getInstance(m_framework.getCommLib());
    context.setWUCValue("webtop", "homepages", "titles", "hp1", "Sales");
    context.setWUCValue("webtop", "homepages", "titles", "hp2", "Stock");
    context.setWUCValue("webtop", "homepages", "titles", "hp1", "");
    // Setting hp1 to an empty string removes it, so reading it gives null, while hp2 keeps
    // "Stock".
    assertNull(context.getWUCValue("webtop", "homepages", "titles", "hp1"));
    assertEquals("Stock", context.getWUCValue("webtop", "homepages", "titles", "hp2"));
  }

  @Test
  public void aSecondStartForThisServerAndEnvironmentFindsThePortOfThisClient()
  {
    assertTrue(m_framework.getListenPort() > 0);
    // Given the same base URL and environment, the retriever finds this client's listen port
    // through the channel file under the temporary home set in the static block.
    assertEquals(m_framework.getListenPort(), new XMLPortRetriever().getPortNumber(
        "http://localhost:" + m_server.getAddress().getPort() + "/webtop/", "standin"));
  }

  @Test(timeout = 60000)
  public void formFramesGetTheDockableFrameUiOfTheLookAndFeel() throws Exception
  {
    m_framework.startApplication("admin", "compression", new Hashtable<String,Object>());
    CompressionForm form = waitFor(new Callable<CompressionForm>()
    {
      public CompressionForm call()
      {
        return openForms().size() == 1 ? openForms().get(0) : null;
      }
    });
    // The frame of a form opened in the running client has the look and feel's DockableFrameUI.
    assertTrue(((Workbook.Frame)form.getFormContainer()).getUI() instanceof DockableFrameUI);
  }

  @Test
  public void aFrameBuiltAfterALookAndFeelChangeGetsItsDockableFrameUi() throws Exception
  {
    onEventThread(new Callable<Object>()
    {
      public Object call() throws Exception
      {
        // new defaults, without the docking extension a tabbed pane would install
        UIManager.setLookAndFeel(UIManager.getLookAndFeel().getClass().getName());
        // After the look and feel is set again by class name, a frame built later must still get
        // DockableFrameUI.
        assertTrue(new DockableFrame("x").getUI() instanceof DockableFrameUI);
        return null;
      }
    });
  }

  @Test(timeout = 60000)
  public void aSessionTheLauncherSendsIsStartedOnTheServer() throws Exception
  {
    // The "erp" back end is added before the session is opened.
    m_framework.addBackend("erp", false);
    String base = "http://localhost:" + m_server.getAddress().getPort() + "/webtop/";
    SessionOpener.openSession(base, "standin", false, base + "servlet/login?startupbackend=erp&startupform=tccom1100m000&startupargument1=BP0002");
    // Passes once some request body carries both the session code and the first argument from the
    // launcher's URL, meaning the client forwarded them to the server.
    waitFor(new Callable<Object>()
    {
      public Object call()
      {
        for (String body : m_requests)
          if (body.contains("sessionCode=tccom1100m000") && body.contains("argument1=BP0002"))
            return body;
        return null;
      }
    });
  }

  @Test
  public void theFrameworksOwnTextsAreTranslated()
  {
    // Both texts are looked up by resource key in the framework's English resources.
    assertEquals("Could not open", m_framework.getResource("WT_APPS.formfailed"));
    assertEquals("Close", m_framework.getResource("WINDOW_TOOLTIP.close"));
  }

  @Test
  public void aTabPageOfAFormTakesTheTabPanelColourOfTheSkin() throws Exception
  {
    XTab.TabPage page = onEventThread(() -> new XTab(m_framework).addTabPage("General", null));
    assertTrue(UIManager.getLookAndFeel() instanceof SSALookAndFeel);
    assertEquals(UIManager.getColor("XTabPanel.background"), page.getBackground());
    // The two UIManager colours must differ; otherwise the background check above would pass even
    // if the page kept the plain panel colour.
    assertFalse(UIManager.getColor("XTabPanel.background").equals(UIManager.getColor("Panel.background")));
  }

  @Test
  public void aFrameAddedToTheStackIsTheCheckedApplicationOfTheMenuWithBackOnAndForwardOff() throws Exception
  {
    onEventThread(() ->
    {
      CurrentAppsMenu menu = new CurrentAppsMenu(m_framework);
      m_framework.getStackPanel().setCurrentAppsMenu(menu);
      m_framework.getWorkbook().new UndockableFrame(null, new JPanel(), "Sales orders");
      m_framework.getWorkbook().new UndockableFrame(null, new JPanel(), "Items");
      // Back, Forward and a separator come before the frames' items
      assertFalse(((JRadioButtonMenuItem)menu.getMenuComponent(3)).isSelected());
      assertTrue(((JRadioButtonMenuItem)menu.getMenuComponent(4)).isSelected());
      // Back is enabled because an earlier frame exists, while Forward is disabled because the
      // newest frame is the current one.
      assertTrue(menu.getMenuComponent(0).isEnabled());
      assertFalse(menu.getMenuComponent(1).isEnabled());
      return null;
    });
  }

  @Test(timeout = 60000)
  public void enterInAClosableDialogWithoutOkButtonRunsItsDefaultCommand() throws Exception
  {
    final List<String> ran = new CopyOnWriteArrayList<String>();
    final InternalFrame dialog = onEventThread(() ->
    {
      InternalFrame d = new InternalFrame(m_framework);
      d.setTitle("Orders");
      d.setContent(new JLabel("Delete the order?"));
      Command yes = new Command();
      yes.setText("Yes");
      // Only Yes is the default command, so Enter must run it and not No.
      yes.setDefaultCommand(true);
      yes.setExecutable(a_param -> ran.add("Yes"));
      Command no = new Command();
      no.setText("No");
      no.setExecutable(a_param -> ran.add("No"));
      d.setCommands(new Command[] {yes, no}, 2);
      d.showModal();
      return d;
    });
    // Waits until keyboard focus is inside the dialog, so the Enter key typed by the robot goes to
    // it.
    waitFor(() -> SwingUtilities.isDescendingFrom(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), dialog)
      ? dialog : null);
    Robot robot = new Robot();
    robot.keyPress(KeyEvent.VK_ENTER);
    robot.keyRelease(KeyEvent.VK_ENTER);
    waitFor(() -> dialog.isShowing() ? null : dialog);
    // Exactly one command ran, and it was Yes.
    assertEquals(Arrays.asList("Yes"), ran);
  }

  @Test(timeout = 60000)
  public void aBrowserFrameSetOffInItsPanelIsPlacedWhereItIsInTheWindow() throws Exception
  {
    // Standard output and the popup settings are saved here and restored in the finally block, so
    // later tests get their defaults back.
    PrintStream stdout = System.out;
    ByteArrayOutputStream traced = new ByteArrayOutputStream();
    // the browser frame makes all popups heavyweight, for the page not to hide them
    PopupFactory popups = PopupFactory.getSharedInstance();
    boolean lightWeightMenus = JPopupMenu.getDefaultLightWeightPopupEnabled();
    boolean lightWeightTips = ToolTipManager.sharedInstance().isLightWeightPopupEnabled();
    JFrame window = new JFrame();
    try
    {
      Tracer.getInstance().enableWithoutMentioningVersion();
      // Trace output is printed to System.out, which now writes into traced with auto-flush.
      System.setOut(new PrintStream(traced, true));
      final HTMLIFrame browser = onEventThread(() ->
      {
        JPanel panel = new JPanel(null);
        HTMLIFrame b = new HTMLIFrame(m_framework);
        // The browser sits 30 by 40 pixels into a panel with no layout manager, with a size of 200
        // by 100.
        b.setBounds(30, 40, 200, 100);
        panel.add(b);
        window.setContentPane(panel);
        window.setBounds(0, 0, 400, 300);
        window.setVisible(true);
        return b;
      });
      // The offset is taken relative to the window itself, so it includes the window's border as
      // well as the 30 by 40 set above.
      final Point at = onEventThread(() -> SwingUtilities.convertPoint(browser, 0, 0, window));
      // the browser page is told the place of the frame in the window, its size and the applet's width
      waitFor(() -> traced.toString().contains("infor.erpln.iframe.setbounds(0," + at.x + "," + at.y + ",200,100,") ? at : null);
    }
    finally
    {
      // The tracer is disabled before standard output is restored, so no trace line reaches the
      // real output.
      Tracer.getInstance().disable();
      System.setOut(stdout);
      SwingUtilities.invokeAndWait(() -> window.dispose());
      PopupFactory.setSharedInstance(popups);
      JPopupMenu.setDefaultLightWeightPopupEnabled(lightWeightMenus);
      ToolTipManager.sharedInstance().setLightWeightPopupEnabled(lightWeightTips);
    }
  }

  @Test(timeout = 60000)
  public void contentSetInsteadOfAPageIsShownInTheBrowsersPlace() throws Exception
  {
    JFrame window = new JFrame();
    try
    {
      final HTMLIFrame browser = onEventThread(() ->
      {
        HTMLIFrame b = new HTMLIFrame(m_framework);
        window.add(b);
        window.setBounds(0, 0, 400, 300);
        window.setVisible(true);
        return b;
      });
      // as a report that failed shows its error page, and again when it is refreshed
      SwingUtilities.invokeAndWait(() -> browser.setContent("<html>The report failed</html>"));
      // Two calls in a row model the error page being shown and then shown again on refresh.
      SwingUtilities.invokeAndWait(() -> browser.setContent("<html>The report failed again</html>"));
      JLabel shown = waitFor(() ->
      {
        JLabel label = (JLabel)browser.getComponent(0);
        return label.getWidth() > 0 ? label : null;
      });
      // The label must fill the browser's whole area.
      assertEquals(browser.getSize(), shown.getSize());
      assertEquals("<html>The report failed again</html>", shown.getText());
      // Only one component remains, so the second setContent replaced the first label instead of
      // adding another.
      assertEquals(1, browser.getComponentCount());
    }
    finally
    {
      SwingUtilities.invokeAndWait(() -> window.dispose());
    }
  }

  /** The compression forms on the workbook's tab pages, in the order of the pages. */
  private List<CompressionForm> openForms()
  {
    // Called only inside onEventThread or waitFor callables, so it reads the workbook on the event
    // thread.
    List<CompressionForm> forms = new ArrayList<CompressionForm>();
    Workbook workbook = m_framework.getWorkbook();
    for (int i = 0; i < workbook.getNumberOfTabs(); i++)
    {
      if (workbook.getTabPage(i).getTopForm() instanceof CompressionForm)
        forms.add((CompressionForm)workbook.getTabPage(i).getTopForm());
    }
    return forms;
  }

  private static <T> T waitFor(Callable<T> a_condition) throws Exception
  {
    // Up to 200 tries 50 ms apart, about ten seconds plus the time the calls take. An exception
    // from the condition is thrown at once and is not retried.
    for (int i = 0; i < 200; i++)
    {
      T result = onEventThread(a_condition);
      if (result != null)
        return result;
      Thread.sleep(50);
    }
    throw new AssertionError("timed out");
  }

  private static <T> T onEventThread(final Callable<T> a_call) throws Exception
  {
    // The list and the array carry the result and any failure out of the Runnable, which can
    // return neither.
    final List<T> result = new ArrayList<T>();
    final Throwable[] failure = new Throwable[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        try
        {
          result.add(a_call.call());
        }
        catch (Throwable t)
        {
          failure[0] = t;
        }
      }
    });
    // Errors, including failed assertions, are rethrown as they are so JUnit reports them
    // unchanged; any other failure is rethrown as an Exception.
    if (failure[0] instanceof Error)
      throw (Error)failure[0];
    if (failure[0] != null)
      throw (Exception)failure[0];
    // The call's value is returned even when it is null, and waitFor treats null as not yet.
    return result.get(0);
  }
}

package com.calravio.webtop.client.init;

import static com.calravio.webtop.client.init.ClientRun.all;
import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calravio.admin.client.forms.BackendsForm;
import com.calravio.admin.client.forms.BasicAuthenticationForm;
import com.calravio.admin.client.forms.BasicAuthorizorForm;
import com.calravio.admin.client.forms.LoginConfigForm;
import com.calravio.admin.client.forms.UserProfilesForm;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Login;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XListBox;
import com.calravio.webtop.server.login.CredentialProperties;
import com.calravio.webtop.server.util.WebtopProperties;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The admin console (WebUI local admin): the forms of its administration tree that load their data
 * from the server as they open, opened by mouse clicks on the tree. Needs a display (run under
 * xvfb-run). By name: the JVM's server keeps the configuration (the sample help) of its first case.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdminConsoleRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private WebUI m_webui;

  @After
  public void tearDown() throws Exception
  {
    ClientRun.stop(m_webui, null, m_tmp);
  }

  /** Clicks with the mouse on the showing tree row labelled a_label. */
  private static void clickRow(final Framework a_framework, final String a_label) throws Exception
  {
    Point point = waitFor(new Callable<Point>()
    {
      public Point call()
      {
        for (Tree tree : all(a_framework, Tree.class))
          for (int row = 0; row < tree.getRowCount(); row++)
            if (a_label.equals(((TreeNode)tree.getPathForRow(row).getLastPathComponent()).getLabel()))
            {
              Rectangle bounds = tree.getRowBounds(row);
              if (bounds == null)
                return null; // the tree is being rebuilt
              Point p = new Point(bounds.x + 5, bounds.y + bounds.height / 2);
              SwingUtilities.convertPointToScreen(p, tree);
              return p;
            }
        return null;
      }
    });
    click(point);
  }

  private static void click(Point a_point) throws Exception
  {
    Robot robot = new Robot();
    robot.mouseMove(a_point.x, a_point.y);
    robot.delay(300);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.delay(100);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    robot.delay(300);
  }

  @Test
  public void loginConfigurationAndBasicAuthenticatorShowTheServersDataAndTheAuthorizerChangesAUser() throws Exception
  {
    m_tmp.create();
    // the sample help, which the help pane of the console shows at its start
    final Path help = m_tmp.newFolder("help").toPath();
    final Path sample = new File("src/main/webapp/WEB-INF/config/help").toPath();
    for (Path from : Files.walk(sample).toArray(Path[]::new))
      if (!from.equals(sample))
        Files.copy(from, help.resolve(sample.relativize(from).toString()));
    ClientRun.configure(m_tmp, "<PROPERTIES><CATEGORY NAME=\"Backends\"><PROPERTY NAME=\"erp\">com.calravio.erp.server.Backend"
      + "</PROPERTY></CATEGORY><CATEGORY NAME=\"General\"><PROPERTY NAME=\"eboks.basepath\">" + help + "</PROPERTY></CATEGORY>"
      + "<CATEGORY NAME=\"Login\"><PROPERTY NAME=\"webtoplogin.allowmodifyusercontext.bob\">false</PROPERTY></CATEGORY></PROPERTIES>");
    FileWriter credentials = new FileWriter(new File(System.getProperty("WT_CONFIGPATH"), "credentials.properties"));
    credentials.write("alice=pw1\n");
    credentials.close();
    m_webui = new WebUI();
    final Framework framework = ClientRun.start(m_webui, "local", "admin", "english");
    Login login = waitFor(find(framework, Login.class));
    // the console takes any password when none is set
    final JPasswordField password = waitFor(find(login, JPasswordField.class));
    Point field = new Point(5, password.getHeight() / 2);
    SwingUtilities.convertPointToScreen(field, password);
    click(field);
    Robot robot = new Robot();
    robot.keyPress(KeyEvent.VK_A);
    robot.keyRelease(KeyEvent.VK_A);
    robot.waitForIdle();
    ClientRun.click(login, "Log on");
    // the navigation pane's tab of the administration tree
    click(waitFor(new Callable<Point>()
    {
      public Point call()
      {
        for (JTabbedPane tabs : all(framework, JTabbedPane.class))
          if (tabs.indexOfTab("Administration") >= 0)
          {
            Rectangle bounds = tabs.getBoundsAt(tabs.indexOfTab("Administration"));
            Point p = new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
            SwingUtilities.convertPointToScreen(p, tabs);
            return p;
          }
        return null;
      }
    }));
    clickRow(framework, "Administration");
    clickRow(framework, "Login configuration");
    // the authenticators of the back ends the server names, and the server's authenticator selected in them
    final LoginConfigForm loginConfig = waitFor(find(framework, LoginConfigForm.class));
    String authenticator = waitFor(new Callable<String>()
    {
      public String call()
      {
        XListBox list = all(loginConfig, XListBox.class).get(0);
        return list.getValue();
      }
    });
    assertTrue(authenticator, authenticator.startsWith("com.calravio."));

    clickRow(framework, "Basic Authenticator");
    final BasicAuthenticationForm users = waitFor(find(framework, BasicAuthenticationForm.class));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return ClientRun.texts(users).contains("alice") ? Boolean.TRUE : null;
      }
    });

    // a user added with the Password field left as the form opens gets no password
    Robot keys = new Robot();
    ClientRun.press(keys, all(users, JTextField.class).get(0), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    ClientRun.type(keys, "carol");
    ClientRun.press(keys, waitFor(find(users, JButton.class, "Add")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    waitFor(() -> "".equals(CredentialProperties.getInstance().get("carol")) ? Boolean.TRUE : null);

    // the basic authorizer's check box of bob, clicked, changes his setting on the server
    clickRow(framework, "Basic Authorizer");
    final BasicAuthorizorForm rights = waitFor(find(framework, BasicAuthorizorForm.class));
    JCheckBox bob = waitFor(new Callable<JCheckBox>()
    {
      public JCheckBox call()
      {
        for (JCheckBox b : all(rights, JCheckBox.class))
          if (SwingUtilities.getAncestorOfClass(XGrid.class, b) != null && ClientRun.texts(rights).contains("bob"))
            return b;
        return null;
      }
    });
    ClientRun.press(new Robot(), bob, null, InputEvent.BUTTON1_DOWN_MASK, 1);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return "true".equals(WebtopProperties.getInstance().getProperty("Login", "webtoplogin.allowmodifyusercontext.bob")) ? Boolean.TRUE : null;
      }
    });
  }

  @Test
  public void removingAUserInTheUserProfilesFormRemovesAllHisProfilesAndNoneOfAnotherUser() throws Exception
  {
    m_tmp.create();
    File contexts = m_tmp.newFolder("uc");
    File one = new File(contexts, "alice/standin/one.wuc"), two = new File(contexts, "alice/standin/two.wuc");
    File three = new File(contexts, "bob/standin/three.wuc");
    for (File wuc : new File[] { one, two, three })
    {
      wuc.getParentFile().mkdirs();
      Files.write(wuc.toPath(), "<USERCONTEXT NAME=\"main\">\n</USERCONTEXT>\n".getBytes("UTF-8"));
    }
    ClientRun.configure(m_tmp, "<PROPERTIES></PROPERTIES>");
    // the server's profile directory (the JVM keeps the configuration of a test before)
    WebtopProperties.getInstance().setUserContextDirectory(contexts.getPath());
    Robot robot = new Robot();
    Framework framework = logOn(robot);

    // alice, with her two profiles, is removed with the Remove button
    framework.startApplication("admin", "userProfiles", new Hashtable<String, Object>());
    UserProfilesForm form = waitFor(find(framework, UserProfilesForm.class));
    // Remove acts on the tree's selection, so it is pressed once a click has selected her and the
    // response thread has handled that click (a press while it is busy is dropped)
    Callable<Boolean> aliceSelected = () -> all(framework, Tree.class).stream().anyMatch(t -> t.getSelectedTreeNode() != null
      && "alice".equals(t.getSelectedTreeNode().getLabel())) ? Boolean.TRUE : null;
    for (int i = 0; i < 5 && aliceSelected.call() == null; i++, Thread.sleep(1000))
      clickRow(framework, "alice");
    waitFor(aliceSelected);
    waitFor(() -> framework.getCommLib().getResponseHandleThread().isBusy() ? null : Boolean.TRUE);
    ClientRun.press(robot, waitFor(find(form, AbstractButton.class, "Remove")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    waitFor(() -> !one.exists() && (!two.exists() || !three.exists()) ? Boolean.TRUE : null);
    Thread.sleep(1000);
    assertFalse(two.exists());
    assertTrue(three.exists());
  }

  /** Starts the admin console, logs on (any password is taken) and puts away a message of the start. */
  private Framework logOn(Robot a_robot) throws Exception
  {
    m_webui = new WebUI();
    final Framework framework = ClientRun.start(m_webui, "local", "admin", "english");
    Login login = waitFor(find(framework, Login.class));
    ClientRun.press(a_robot, waitFor(find(login, JPasswordField.class)), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    ClientRun.type(a_robot, "a");
    ClientRun.click(login, "Log on");
    waitFor(() -> framework.isInitialized() ? Boolean.TRUE : null);
    // the help panel's message, if it finds no help
    for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(200))
    {
      AbstractButton details = ClientRun.inWindows(AbstractButton.class, "Details").call();
      if (details != null)
        ClientRun.press(a_robot, waitFor(find(details.getParent(), AbstractButton.class, "OK")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    }
    return framework;
  }

  /** Picks the item of the popup menu of the grid's column header labelled a_label, with the mouse. */
  private static void headerMenu(Robot a_robot, XGrid a_grid, String a_label, String a_item) throws Exception
  {
    ClientRun.press(a_robot, waitFor(header(a_grid, a_label)), null, InputEvent.BUTTON3_DOWN_MASK, 1);
    ClientRun.press(a_robot, waitFor(ClientRun.inWindows(AbstractButton.class, a_item)), null, InputEvent.BUTTON1_DOWN_MASK, 1);
  }

  private static Callable<XGrid.ColumnHeader> header(final XGrid a_grid, final String a_label)
  {
    return () -> all(a_grid, XGrid.ColumnHeader.class).stream()
      .filter(h -> all(h, JTextComponent.class).stream().anyMatch(t -> a_label.equals(t.getText()))).findFirst().orElse(null);
  }

  /** Logs on to an admin console with an empty configuration and opens Manage Backends. */
  private BackendsForm openBackendsForm(Robot a_robot) throws Exception
  {
    m_tmp.create();
    ClientRun.configure(m_tmp, "<PROPERTIES></PROPERTIES>");
    Framework framework = logOn(a_robot);
    framework.startApplication("admin", "manageBackends", new Hashtable<String, Object>());
    return waitFor(find(framework, BackendsForm.class));
  }

  @Test
  public void resetColumnsInTheHeaderMenuOfTheBackendsGridShowsAHiddenColumnAgain() throws Exception
  {
    Robot robot = new Robot();
    // the grid has no customization provider: its Backend column hidden, then Reset columns on another header
    final XGrid grid = waitFor(find(openBackendsForm(robot), XGrid.class));
    headerMenu(robot, grid, "Backend", "Hide column");
    waitFor(() -> header(grid, "Backend").call() == null ? Boolean.TRUE : null);
    headerMenu(robot, grid, "Dependent", "Reset columns");
    assertTrue(waitFor(header(grid, "Backend")).isShowing());
  }

  @Test
  public void typingABackendClassAndPressingAddAddsTheBackendOnTheServer() throws Exception
  {
    Robot robot = new Robot();
    BackendsForm form = openBackendsForm(robot);
    ClientRun.press(robot, waitFor(find(form, XEdit.class)), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    ClientRun.type(robot, "com.calravio.example1.server.");
    robot.keyPress(KeyEvent.VK_SHIFT);
    ClientRun.type(robot, "b");
    robot.keyRelease(KeyEvent.VK_SHIFT);
    ClientRun.type(robot, "ackend");
    ClientRun.press(robot, waitFor(find(form, AbstractButton.class, "Add")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    waitFor(() -> "com.calravio.example1.server.Backend".equals(WebtopProperties.getInstance().getProperty("Backends", "example1"))
      ? Boolean.TRUE : null);
  }
}

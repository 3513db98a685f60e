package com.calravio.webtop.client.init;

import static com.calravio.webtop.client.init.ClientRun.all;
import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.logOn;
import static com.calravio.webtop.client.init.ClientRun.texts;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Login;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.widgets.CommandButton;
import com.calravio.workflow.client.LoginDialog;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * The client against the server's own servlets, reached in-process through the local dispatcher
 * ("local" base URL), and the business-logic server stand-in: log on with a wrong and a right
 * password, create and open a profile, get the main window with the ERP back end and its menu. Needs a
 * display (run under xvfb-run).
 */
public class ClientServerRunTest
{
  /**
   * Not a JUnit rule: it is created in the test and deleted by ClientRun.stop.
   */
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private ErpStandIn m_standIn;
  private WebUI m_webui;

  @After
  public void tearDown() throws Exception
  {
    ClientRun.stop(m_webui, m_standIn, m_tmp);
  }

  @Test
  public void logOnOpenAProfileAndGetTheMainWindowWithTheErpBackend() throws Exception
  {
    // Must come before the first newFolder.
    m_tmp.create();
    m_standIn = new ErpStandIn(0, null, null, m_tmp.newFolder("erp")).start();
    // No categories of the test's own between the ERP and log-on ones.
    ClientRun.configure(m_tmp, ClientRun.properties(m_standIn, ""));

    m_webui = new WebUI();
    final Framework framework = ClientRun.start(m_webui, "local", "english");
    final Login login = waitFor(find(framework, Login.class, null));

    // a wrong password: the server's answer reaches the user
    logOn(login, "wrong");
    Window error = waitFor(new Callable<Window>()
    {
      public Window call()
      {
        for (Window win : Window.getWindows())
          if (win.isShowing() && texts(win).replace("&nbsp;", " ").contains("Login incorrect"))
            return win;
        return null;
      }
    });
    // OK is clicked again until the error window is gone.
    ClientRun.clickWhileShowing(error, waitFor(find(error, AbstractButton.class, "OK")));

    logOn(login, "secret1");
    ClientRun.openNewProfile(login);

    // the main window: the ERP back end is started and shows the company the stand-in gives
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return framework.isInitialized() && texts(framework).contains("100 (Head office)") ? Boolean.TRUE : null;
      }
    });
    assertNotNull(framework.getBackend("erp"));

    // the client's own CommLib gets the ERP menu of the stand-in, as the navigation tree asks for it
    Request request = new Request(framework, "NavigationServlet", "erp");
    request.setArg("method", "getRootNodes");
    Response response = request.send(false, true, true);
    // A null error.message means the servlet answered without an error.
    assertEquals(null, response.getArg("error.message"));
    assertEquals("Main menu", response.getArgAsElt("nodes").getElement("node").getElement("label").getContent());

    // the ERP navigation pane shows the children of that menu
    final Tree tree = waitFor(new Callable<Tree>()
    {
      public Tree call()
      {
        // Hidden trees are looked at too, because the ERP pane may be on a tab that is not chosen;
        // rows > 0 means its root nodes arrived.
        for (Tree t : all(framework, Tree.class, false))
          if ("erp".equals(((TreeNode)t.getModel().getRoot()).getBackend()) && t.getRowCount() > 0)
            return t;
        return null;
      }
    });
    // Both dialogs are waited for, so each must come up or the wait times out. They are closed
    // before the Robot clicks in the main window.
    closeHelpError();
    showTree(tree);
    assertEquals("Common data\nTools\n", waitFor(rows(tree, 2)));

    // the user opens the folder and the session in it with the tree's click: the form shows the
    // stand-in's first record
    click(tree, 0);
    // Row 0 is now open and its two children come before Tools, so Business partners is row 1.
    assertEquals("Common data\nBusiness partners\nLanguages\nTools\n", waitFor(rows(tree, 4)));
    click(tree, 1);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return texts(framework).contains("Alpha Trading") ? Boolean.TRUE : null;
      }
    });

    // a name changed in the form's field, and two finds run by the form's find button with a
    // business partner typed in its field: the stand-in answers with the records, the second one
    // with the changed name
    final JTextComponent bpid = waitFor(text(framework, "BP0001"));
    final JTextComponent name = waitFor(text(framework, "Alpha Trading"));
    // The click on the BP field afterwards leaves the name field.
    type(framework, name, "Alpha Trading Ltd", bpid);
    // Each find clears the BP field, types the partner and leaves to the name field. The second
    // one finds BP0001 with the name changed above.
    for (String[] found : new String[][] {{"BP0002", "Beta Supplies"}, {"BP0001", "Alpha Trading Ltd"}})
    {
      // Only an enabled find button is taken, so this waits until the command can run.
      clickOn(new Robot(), waitFor(command(framework, "edit.find")));
      // The find empties the BP field before the partner is typed.
      waitFor(shows(bpid, ""));
      type(framework, bpid, found[0], name);
      waitFor(shows(name, found[1]));
    }

    // the session closes with its window; the user logs off and gets the log-on again
    Callable<Boolean> closed = new Callable<Boolean>()
    {
      public Boolean call()
      {
        // "Alpha Trading" is part of "Alpha Trading Ltd" too, so this waits until neither shows.
        return texts(framework).contains("Alpha Trading") ? null : Boolean.TRUE;
      }
    };
    // The first showing "x" under the framework, clicked until the name field is gone.
    ClientRun.clickWhileShowing(name, waitFor(find(framework, AbstractButton.class, "x")));
    waitFor(closed);
    // opened again, the form shows the name the stand-in kept
    click(tree, 1);
    ClientRun.clickWhileShowing(waitFor(text(framework, "Alpha Trading Ltd")), waitFor(find(framework, AbstractButton.class, "x")));
    waitFor(closed);
    // exit returns the new framework's Login; the run ends once its Log on button shows.
    waitFor(find(ClientRun.exit(m_webui, framework), AbstractButton.class, "Log on"));
  }

  /** The labels of the tree's rows, once it shows that many. */
  static Callable<String> rows(final Tree a_tree, final int a_count)
  {
    return new Callable<String>()
    {
      public String call()
      {
        // Exact count: while a folder is still opening, null keeps the wait going.
        if (a_tree.getRowCount() != a_count)
          return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a_count; i++)
          sb.append(((TreeNode)a_tree.getPathForRow(i).getLastPathComponent()).getLabel()).append('\n');
        return sb.toString();
      }
    };
  }

  /** Closes the help pane's error (there is no help server here) and cancels the workflow log-on. */
  static void closeHelpError() throws Exception
  {
    // The help error is the showing dialog with a Details button.
    Window help = waitFor(new Callable<Window>()
    {
      public Window call() throws Exception
      {
        for (Window win : Window.getWindows())
          if (win instanceof JDialog && win.isShowing() && find(win, AbstractButton.class, "Details").call() != null)
            return win;
        return null;
      }
    });
    ClientRun.clickWhileShowing(help, waitFor(find(help, AbstractButton.class, "OK")));
    cancelWorkflowLogOn();
  }

  /** Cancels the workflow log-on that the user's workflow tree opens: there is no workflow server here. */
  static void cancelWorkflowLogOn() throws Exception
  {
    final LoginDialog logOn = waitFor(new Callable<LoginDialog>()
    {
      public LoginDialog call() throws Exception
      {
        for (Window win : Window.getWindows())
          if (find(win, LoginDialog.class, null).call() != null)
            return find(win, LoginDialog.class, null).call();
        return null;
      }
    });
    ClientRun.clickWhileShowing(logOn, waitFor(find(logOn, AbstractButton.class, "Cancel")));
  }

  /** Chooses the tree's tab, as a user does: the tabs are scrolled until it is in sight. */
  static void showTree(final Tree tree) throws Exception
  {
    Robot robot = new Robot();
    final JTabbedPane tabs = (JTabbedPane)SwingUtilities.getAncestorOfClass(JTabbedPane.class, tree);
    final Point[] tab = new Point[1];
    final int[] scroll = new int[1];
    // Up to 10 rounds, each one look and, if the tab's middle is out of sight, one scroll click.
    for (int i = 0; i < 10; i++)
    {
      waitFor(new Callable<Boolean>()
      {
        public Boolean call()
        {
          int index = tabs.indexOfComponent(tabComponent(tabs, tree));
          Rectangle r = tabs.getBoundsAt(index);
          Point p = new Point(r.x + r.width / 2, r.y + r.height / 2);
          // The first viewport under the pane, showing or not, is taken as the tab strip's.
          JViewport view = all(tabs, JViewport.class, false).get(0);
          // In sight means the tab's middle hits that tab and lies inside the viewport, not under
          // a scroll button.
          boolean shown = tabs.indexAtLocation(p.x, p.y) == index && view.contains(SwingUtilities.convertPoint(tabs, p, view));
          tab[0] = shown ? p : null;
          // Scrolls towards the tab: west when its middle is left of the viewport.
          scroll[0] = p.x < view.getX() ? JideTabbedPane.BUTTON_WEST : JideTabbedPane.BUTTON_EAST;
          return Boolean.TRUE;
        }
      });
      if (tab[0] != null)
        break;
      clickOn(robot, waitFor(new Callable<Component>()
      {
        public Component call()
        {
          for (JideTabbedPane.NoFocusButton b : all(tabs, JideTabbedPane.NoFocusButton.class))
            if (b.getType() == scroll[0])
              return b;
          return null;
        }
      }));
    }
    // The tab's middle is in the pane's coordinates.
    tab[0] = ClientRun.onScreen(tabs, tab[0]);
    robot.mouseMove(tab[0].x, tab[0].y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    robot.waitForIdle();
  }

  /** The tab of the pane that holds the component. */
  private static Component tabComponent(JTabbedPane a_tabs, Component a_component)
  {
    Component c = a_component;
    // The component must be under the pane, or the walk runs out to a null parent.
    while (c.getParent() != a_tabs)
      c = c.getParent();
    return c;
  }

  /** Clicks the row's label, as many times as the tree toggles with. */
  static void click(final Tree a_tree, final int a_row) throws Exception
  {
    Robot robot = new Robot();
    // another back end's pane may have come to the front since
    final boolean[] showing = new boolean[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        showing[0] = a_tree.isShowing();
      }
    });
    if (!showing[0])
      showTree(a_tree);
    Point p = waitFor(new Callable<Point>()
    {
      public Point call()
      {
        if (!a_tree.isShowing())
          return null;
        Rectangle r = a_tree.getRowBounds(a_row);
        // 5 px in from the row's left edge lands on the label, not the handle to its left.
        return new Point(r.x + 5, r.y + r.height / 2);
      }
    });
    p = ClientRun.onScreen(a_tree, p);
    robot.mouseMove(p.x, p.y);
    // Presses in a row, e.g. 2 for a tree that toggles on a double click.
    for (int n = 1; n <= a_tree.getToggleClickCount(); n++)
    {
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }
    robot.waitForIdle();
  }

  /** Types the text into the field and leaves it for the next one, as a user does: keys and clicks. */
  static void type(Framework a_framework, final JTextComponent a_field, final String a_text, final JTextComponent a_next)
    throws Exception
  {
    Robot robot = new Robot();
    robot.setAutoDelay(20);
    Callable<Boolean> focused = new Callable<Boolean>()
    {
      public Boolean call()
      {
        return a_field.isFocusOwner() ? Boolean.TRUE : null;
      }
    };
    // a lost click (see ClientRun.clickWhileShowing) leaves the focus where it was: click again
    for (int i = 0; i < 5 && (i == 0 || focused.call() == null); i++)
    {
      clickOn(robot, a_field);
      for (int wait = 0; wait < 25 && focused.call() == null; wait++)
        Thread.sleep(200);
    }
    waitFor(focused);
    // Requests already sent are handled before any key goes in.
    idle(a_framework);
    // the old text is selected and typed over
    robot.keyPress(KeyEvent.VK_HOME);
    robot.keyRelease(KeyEvent.VK_HOME);
    robot.keyPress(KeyEvent.VK_SHIFT);
    robot.keyPress(KeyEvent.VK_END);
    robot.keyRelease(KeyEvent.VK_END);
    robot.keyRelease(KeyEvent.VK_SHIFT);
    // Typing replaces the selection; with no text, Delete removes it.
    if (a_text.isEmpty())
    {
      robot.keyPress(KeyEvent.VK_DELETE);
      robot.keyRelease(KeyEvent.VK_DELETE);
    }
    for (char c : a_text.toCharArray())
    {
      int code = KeyEvent.getExtendedKeyCodeForChar(c);
      // The key code is the same for a and A, so Shift is held around upper-case letters; other
      // shifted characters are not typed as given.
      if (Character.isUpperCase(c))
        robot.keyPress(KeyEvent.VK_SHIFT);
      robot.keyPress(code);
      robot.keyRelease(code);
      if (Character.isUpperCase(c))
        robot.keyRelease(KeyEvent.VK_SHIFT);
    }
    // The field must show exactly the text before the click on the next field takes the focus
    // away.
    waitFor(shows(a_field, a_text));
    clickOn(robot, a_next);
  }

  /** A mouse click in the middle of the component. */
  static void clickOn(Robot a_robot, final Component a_component) throws Exception
  {
    Point p = waitFor(new Callable<Point>()
    {
      public Point call()
      {
        if (!a_component.isShowing())
          return null;
        // In the component's coordinates; onScreen turns them into the screen's.
        return new Point(a_component.getWidth() / 2, a_component.getHeight() / 2);
      }
    });
    p = ClientRun.onScreen(a_component, p);
    a_robot.mouseMove(p.x, p.y);
    a_robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    a_robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    a_robot.waitForIdle();
  }

  /** Waits until the client's requests sent so far are handled (they are handled one after another). */
  static void idle(Framework a_framework) throws Exception
  {
    final boolean[] handled = new boolean[1];
    // Requests are handled one after another, so this runs after every one queued before it.
    a_framework.getCommLib().getResponseHandleThread().addRunnable(new Runnable()
    {
      public void run()
      {
        handled[0] = true;
      }
    });
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return handled[0] ? Boolean.TRUE : null;
      }
    });
  }

  static Callable<Boolean> shows(final JTextComponent a_field, final String a_text)
  {
    return new Callable<Boolean>()
    {
      public Boolean call()
      {
        // Exact match, so "" waits for an empty field.
        return a_field.getText().equals(a_text) ? Boolean.TRUE : null;
      }
    };
  }

  static Callable<JTextComponent> text(final Container a_root, final String a_text)
  {
    return new Callable<JTextComponent>()
    {
      public JTextComponent call()
      {
        // Showing fields only; the first one with exactly that text wins.
        for (JTextComponent t : all(a_root, JTextComponent.class))
          if (t.getText().equals(a_text))
            return t;
        return null;
      }
    };
  }

  /** The enabled button of the command. */
  static Callable<CommandButton> command(final Container a_root, final String a_id)
  {
    return new Callable<CommandButton>()
    {
      public CommandButton call()
      {
        for (CommandButton b : all(a_root, CommandButton.class))
          if (b.isEnabled() && a_id.equals(b.getCommand().getId()))
            return b;
        return null;
      }
    };
  }
}

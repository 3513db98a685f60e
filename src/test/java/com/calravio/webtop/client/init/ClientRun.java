package com.calravio.webtop.client.init;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Login;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * The GUI helper of the client run tests: the in-process configuration, the client's start and
 * log-on, and the waits, look-ups and clicks on the event thread.
 */
public class ClientRun
{
  /**
   * The properties of the server with the ERP back end on the stand-in and the ERP log-on; the
   * categories given come before the log-on's.
   */
  public static String properties(ErpStandIn a_standIn, String a_categories)
  {
    return "<PROPERTIES><CATEGORY NAME=\"Backends\"><PROPERTY NAME=\"erp\">com.calravio.erp.server.Backend</PROPERTY></CATEGORY>"
      + "<CATEGORY NAME=\"BaanERP\"><PROPERTY NAME=\"ds.connection.standin\">localhost,/standin/bse,BaanLogin,"
      + a_standIn.getPort() + ",bshell,-nodebug</PROPERTY></CATEGORY>"
      + a_categories
      + "<CATEGORY NAME=\"Login\"><PROPERTY NAME=\"webtoplogin.authenticator\">com.calravio.erp.server.BaanAuthenticator</PROPERTY></CATEGORY>"
      + "</PROPERTIES>";
  }

  /** Writes the server's WebtopProperties.xml in a new config folder and gives the client a home of its own. */
  public static void configure(TemporaryFolder a_tmp, String a_properties) throws Exception
  {
    // newFolder fails when the folder is already there, so configure runs once per folder, and
    // only after the folder has been created.
    File config = a_tmp.newFolder("config");
    FileWriter w = new FileWriter(new File(config, "WebtopProperties.xml"));
    w.write(a_properties);
    w.close();
    // The path is given with a trailing separator.
    System.setProperty("WT_CONFIGPATH", config.getPath() + File.separator);
    // the client keeps its cookie file (user name, font) under the user's home
    System.setProperty("user.home", a_tmp.newFolder("home").getPath());
  }

  /** A mouse click (of the button, a_count times) in the middle of the component's rectangle (all of it if null). */
  public static void press(Robot a_robot, final Component a_component, final Rectangle a_rectangle, int a_button, int a_count)
    throws Exception
  {
    final Point[] at = new Point[1];
    // a dialog just shown may still be laid out and placed
    a_robot.waitForIdle();
    a_robot.delay(150);
    // Robot.waitForIdle throws on the event thread, so press runs on a test thread and asks the
    // event thread only for the geometry.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // The rectangle is in the component's coordinates; e.g. 10,4,20,8 gives the point 20,8.
        Rectangle r = a_rectangle != null ? a_rectangle : new Rectangle(a_component.getSize());
        at[0] = new Point(r.x + r.width / 2, r.y + r.height / 2);
      }
    });
    // Robot moves in screen coordinates.
    at[0] = onScreen(a_component, at[0]);
    a_robot.mouseMove(at[0].x, at[0].y);
    a_robot.delay(150);
    // Presses in a row make a multi-click, e.g. a_count 2 for a double click.
    for (int i = 0; i < a_count; i++)
    {
      a_robot.mousePress(a_button);
      a_robot.mouseRelease(a_button);
    }
    a_robot.waitForIdle();
  }

  /**
   * The component's point on the screen where the X server shows it. On Xvfb with no window manager a dialog just placed
   * can stay at 0,0 for the toolkit (getLocation, getLocationOnScreen) while the server shows it where the program placed
   * it: the toolkit, handling the window's first configure event (of its place before), can put the old place back after
   * setLocation set the new one, and no later event corrects it; clicks at its buttons then miss. The window's place is
   * that of the server's shown top-level window of its size where there is one (the toolkit's where there are none or
   * several, or no xwininfo).
   */
  public static Point onScreen(final Component a_component, Point a_point) throws Exception
  {
    final Window[] window = new Window[1];
    final Point[] at = { a_point, null };
    final Dimension size = new Dimension();
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // The component's window if it is one, else its window ancestor, which it must have.
        window[0] = a_component instanceof Window ? (Window)a_component : SwingUtilities.getWindowAncestor(a_component);
        // From here on at[0] is in the window's coordinates, so only the window's origin is left
        // to find.
        at[0] = SwingUtilities.convertPoint(a_component, at[0], window[0]);
        at[1] = window[0].getLocationOnScreen();
        size.setSize(window[0].getSize());
      }
    });
    List<Point> places = new ArrayList<Point>();
    try
    {
      // One line per top-level window: its hex id first, the geometry WxH+x+y and the relative
      // +x+y last; groups 2 and 3 are width and height.
      Matcher top = Pattern.compile("(?m)^\\s+(0x\\p{XDigit}+) .*\\s(\\d+)x(\\d+)[+-]-?\\d+[+-]-?\\d+\\s+[+-]-?\\d+[+-]-?\\d+$")
        .matcher(xwininfo("-root", "-children"));
      // Only windows of the Java window's size are looked at.
      while (top.find())
        if (Integer.parseInt(top.group(2)) == size.width && Integer.parseInt(top.group(3)) == size.height)
        {
          // Only a window the server has mapped (IsViewable) counts; others of that size are
          // skipped.
          Matcher m = Pattern.compile("Absolute upper-left X:\\s+(-?\\d+)\\s+Absolute upper-left Y:\\s+(-?\\d+)[\\s\\S]*Map State: IsViewable")
            .matcher(xwininfo("-id", top.group(1)));
          if (m.find())
            places.add(new Point(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
        }
    }
    catch (IOException e)
    {
      // no xwininfo: the toolkit's place
    }
    // Only a single candidate is taken. E.g. a window shown at 400,300 and a point 20,10 in it
    // give 420,310.
    Point origin = places.size() == 1 ? places.get(0) : at[1];
    return new Point(origin.x + at[0].x, origin.y + at[0].y);
  }

  /** What xwininfo (x11-utils) tells of the X server's windows. */
  private static String xwininfo(String... a_args) throws Exception
  {
    List<String> command = new ArrayList<String>();
    command.add("xwininfo");
    command.addAll(Arrays.asList(a_args));
    Process p = new ProcessBuilder(command).start();
    // The output is read to its end before waitFor, so a full pipe can't hold the process up; it
    // is decoded with the default charset.
    String out = new String(p.getInputStream().readAllBytes());
    p.waitFor();
    return out;
  }

  /** Types lower-case letters and digits. */
  public static void type(Robot a_robot, String a_text)
  {
    for (char c : a_text.toCharArray())
    {
      // The extended key code is the unshifted key's, so a shifted character comes out as its
      // unshifted key.
      int key = KeyEvent.getExtendedKeyCodeForChar(c);
      a_robot.keyPress(key);
      a_robot.keyRelease(key);
    }
    a_robot.waitForIdle();
  }

  /** The showing component of the type (with the text, if given) in any window. */
  public static <T extends Component> Callable<T> inWindows(final Class<T> a_type, final String a_text)
  {
    return new Callable<T>()
    {
      public T call() throws Exception
      {
        // Every window, showing or not; find keeps only showing components, so the first window
        // with one wins.
        for (Window w : Window.getWindows())
        {
          T c = find(w, a_type, a_text).call();
          if (c != null)
            return c;
        }
        return null;
      }
    };
  }

  /** The showing window whose texts have the words. */
  public static Callable<Window> showing(final String a_text)
  {
    return new Callable<Window>()
    {
      public Window call()
      {
        for (Window w : Window.getWindows())
          if (w.isShowing() && texts(w).replace("&nbsp;", " ").contains(a_text))
            return w;
        return null;
      }
    };
  }

  /** Exit, with the mouse; the log-on screen of the framework that follows. */
  public static Login exit(final WebUI a_webui, final Framework a_framework) throws Exception
  {
    final AbstractButton exit = waitFor(find(a_framework, AbstractButton.class, "Exit"));
    // a press while the focus still moves (a dialog just closed) is lost: pressed again when the response thread, which logs off, has nothing left and the framework still shows Exit
    final boolean[] shown = { true };
    // At most three presses. shown[0] is set on the event thread once the response thread is idle.
    for (int i = 0; i < 3 && shown[0]; i++)
    {
      press(new Robot(), exit, null, InputEvent.BUTTON1_DOWN_MASK, 1);
      // Boolean.TRUE when idle; null keeps waitFor asking.
      waitFor(() -> a_framework.getCommLib().getResponseHandleThread().isBusy() ? null : Boolean.TRUE);
      SwingUtilities.invokeAndWait(() -> shown[0] = a_webui.getFramework() == a_framework && exit.isShowing());
    }
    return waitFor(new Callable<Login>()
    {
      public Login call() throws Exception
      {
        Framework next = a_webui.getFramework();
        // Logging off puts a new framework in place; null or the old one means not yet.
        return next == a_framework || next == null ? null : find(next, Login.class).call();
      }
    });
  }

  /** Clicks the button until the component is gone: a click while its window is being placed, or under a message going away, is lost. */
  public static void clickWhileShowing(final Component a_shown, AbstractButton a_button) throws Exception
  {
    // At most 5 presses, each followed by up to 25 × 200 ms = 5 s of waiting. After that comes the
    // usual wait of up to 60 s.
    for (int i = 0; i < 5 && a_shown.isShowing(); i++)
    {
      press(new Robot(), a_button, null, InputEvent.BUTTON1_DOWN_MASK, 1);
      for (int wait = 0; wait < 25 && a_shown.isShowing(); wait++)
        Thread.sleep(200);
    }
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return a_shown.isShowing() ? null : Boolean.TRUE;
      }
    });
  }

  /** Ends a run: the client stopped and its windows closed, the stand-in closed, the folder removed. */
  public static void stop(final WebUI a_webui, ErpStandIn a_standIn, TemporaryFolder a_tmp) throws Exception
  {
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        if (a_webui != null)
          a_webui.stop();
        // All windows, so the next run starts with none left.
        for (Window w : Window.getWindows())
          w.dispose();
      }
    });
    if (a_standIn != null)
      a_standIn.close();
    a_tmp.delete();
  }

  /** Starts the client as an application; its framework, once there. */
  public static Framework start(final WebUI a_webui, String... a_args) throws Exception
  {
    a_webui.showAsApp(a_args);
    // getFramework is null until showAsApp has made one.
    return waitFor(new Callable<Framework>()
    {
      public Framework call()
      {
        return a_webui.getFramework();
      }
    });
  }

  /** Starts the client on the in-process servlets ("local") and logs on with a new profile, which it opens. */
  public static Framework startWithNewProfile(WebUI a_webui) throws Exception
  {
    Framework framework = start(a_webui, "local", "english");
    Login login = waitFor(find(framework, Login.class));
    logOn(login, "secret1");
    openNewProfile(login);
    return framework;
  }

  /** Creates the profile "main" on the log-on screen and opens it. */
  public static void openNewProfile(Login a_login) throws Exception
  {
    // doClick on the event thread with no mouse, so the click can't be lost the way a Robot click
    // can.
    click(a_login, "New");
    final JTextField profileName = waitFor(find(a_login, JTextField.class));
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        profileName.setText("main");
      }
    });
    click(a_login, "OK");
    click(a_login, "Open");
  }

  /**
   * Fills in "jdoe" and the password, then presses Log on. The user field is the first showing
   * JTextField. JPasswordField is a JTextField too, so the user field must come before it in the
   * component tree.
   */
  public static void logOn(final Login a_login, final String a_password) throws Exception
  {
    final JTextField user = waitFor(find(a_login, JTextField.class));
    final JPasswordField password = waitFor(find(a_login, JPasswordField.class));
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        user.setText("jdoe");
        password.setText(a_password);
      }
    });
    click(a_login, "Log on");
  }

  /**
   * Clicks the showing button with the text through doClick on the event thread, once it is there.
   */
  public static void click(final Container a_root, final String a_text) throws Exception
  {
    final AbstractButton b = waitFor(find(a_root, AbstractButton.class, a_text));
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        b.doClick();
      }
    });
  }

  /** The condition's result, asked on the event thread until it is not null. */
  public static <T> T waitFor(final Callable<T> a_condition) throws Exception
  {
    // The limit is 60 s, and the condition is asked every 200 ms.
    long end = System.currentTimeMillis() + 60000;
    final Object[] result = new Object[1];
    while (System.currentTimeMillis() < end)
    {
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          try
          {
            // An exception from the condition ends the wait: invokeAndWait throws it again,
            // wrapped in an InvocationTargetException.
            result[0] = a_condition.call();
          }
          catch (Exception e)
          {
            throw new RuntimeException(e);
          }
        }
      });
      // Only null means not yet; a condition that is met returns Boolean.TRUE, not false.
      if (result[0] != null)
      {
        @SuppressWarnings("unchecked")
        T t = (T)result[0];
        return t;
      }
      Thread.sleep(200);
    }
    throw new AssertionError("timed out");
  }

  /** The first showing component of the type under the root. */
  public static <T extends Component> Callable<T> find(Container a_root, Class<T> a_type)
  {
    return find(a_root, a_type, null, true);
  }

  /** The first showing component of the type (with the text, if given) under the root. */
  public static <T extends Component> Callable<T> find(Container a_root, Class<T> a_type, String a_text)
  {
    return find(a_root, a_type, a_text, true);
  }

  /** The first component of the type (with the text, if given) under the root; only a showing one if asked. */
  public static <T extends Component> Callable<T> find(final Container a_root, final Class<T> a_type, final String a_text,
    final boolean a_showingOnly)
  {
    return new Callable<T>()
    {
      public T call()
      {
        // With a text, every component of the type is cast to AbstractButton, so a text can be
        // given only for button types.
        for (T c : all(a_root, a_type, a_showingOnly))
          if (a_text == null || a_text.equals(((AbstractButton)c).getText()))
            return c;
        return null;
      }
    };
  }

  /**
   * Only showing components.
   */
  public static <T extends Component> List<T> all(Container a_root, Class<T> a_type)
  {
    return all(a_root, a_type, true);
  }

  /** The components of the type under the root; only showing ones if asked (a pane on another tab is not). */
  public static <T extends Component> List<T> all(Container a_root, Class<T> a_type, boolean a_showingOnly)
  {
    List<T> found = new ArrayList<T>();
    // Depth first: a component comes before the ones in it, in getComponents order. The root
    // itself is never among them.
    for (Component c : a_root.getComponents())
    {
      if (a_type.isInstance(c) && (c.isShowing() || !a_showingOnly))
        found.add(a_type.cast(c));
      if (c instanceof Container)
        found.addAll(all((Container)c, a_type, a_showingOnly));
    }
    return found;
  }

  /** The texts of the showing labels and text components under the root, one a line. */
  public static String texts(Container a_root)
  {
    StringBuilder sb = new StringBuilder();
    // Labels come first, then text components; a null text is appended as "null".
    for (JLabel l : all(a_root, JLabel.class))
      sb.append(l.getText()).append('\n');
    for (JTextComponent t : all(a_root, JTextComponent.class))
      sb.append(t.getText()).append('\n');
    return sb.toString();
  }
}

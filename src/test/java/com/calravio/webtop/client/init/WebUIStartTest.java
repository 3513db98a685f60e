/*
 * Starts the client as an application against a local HTTP endpoint and drives its Swing windows
 * to check the login flow. A test either points the client at a port nobody listens on, or runs a
 * JDK HttpServer whose handler records what the client posts and answers with an XML dialog. Each
 * handler is registered before startClient, so it is in place for the client's first request.
 * waitFor polls a condition on the event dispatch thread until it gives a non-null value, and
 * texts gathers label text for those conditions. tearDown stops the server and the client and
 * disposes every window, so one test never sees another's dialogs.
 */
package com.calravio.webtop.client.init;

import static com.calravio.webtop.client.init.ClientRun.all;
import static com.calravio.webtop.client.init.ClientRun.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Login;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The client start as an application: WebUI creates the frame, the JarLoader creates the real
 * Framework, and the Framework shows the login screen, which asks the server's LoginServlet for
 * the login dialog. Needs a display (run under xvfb-run).
 */
public class WebUIStartTest
{
  /**
   * Set by each test; tearDown checks it for null because a test can fail before the client is
   * created.
   */
  private WebUI m_webui;
  /**
   * Stays null in the test that needs no server, which is why tearDown checks it.
   */
  private HttpServer m_server;

  @After
  public void tearDown() throws Exception
  {
    if (m_server != null)
    {
      // A delay of zero stops the server without waiting for exchanges still in progress.
      m_server.stop(0);
    }
    // The client and the windows are shut down on the event dispatch thread, and invokeAndWait
    // makes tearDown return only after that has finished.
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
  public void startShowsLoginScreenAndReportsThatNoServerAnswers() throws Exception
  {
    // Binding to port 0 gets a free port from the system, and closing the socket right away leaves
    // that port with no listener, so the client's request is refused.
    ServerSocket socket = new ServerSocket(0);
    int freePort = socket.getLocalPort();
    socket.close();

    m_webui = new WebUI();
    m_webui.showAsApp(new String[] {"http://localhost:" + freePort + "/webtop"});

    Framework framework = waitFor(new Callable<Framework>()
    {
      public Framework call()
      {
        return m_webui.getFramework();
      }
    });
    // The URL was passed without a trailing slash, and the test expects the base URL to end in
    // one.
    assertEquals("http://localhost:" + freePort + "/webtop/", framework.getCommLib().getWebtopBaseUrl());
    assertNotNull(waitFor(find(framework, Login.class)));

    // the failed login request is reported in a dialog, with the OK text of the language file
    JDialog report = waitFor(new Callable<JDialog>()
    {
      public JDialog call() throws Exception
      {
        for (Window w : Window.getWindows())
        {
          // The report is recognised as a showing dialog that contains a button, because its title
          // is not known to the test.
          if (w instanceof JDialog && w.isShowing() && find(w, JButton.class).call() != null)
          {
            return (JDialog)w;
          }
        }
        return null;
      }
    });
    assertEquals("OK", find(report, JButton.class).call().getText());
    // The labels of the dialog are expected to carry the refused-connection message.
    assertTrue(texts(report).contains("refused"));
  }

  @Test
  public void loginScreenIsBuiltFromTheServersDialogAndSendsTheEnteredValues() throws Exception
  {
    final List<Map<String,String>> requests = new CopyOnWriteArrayList<Map<String,String>>();
    m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    // Every request under the servlet path lands here and is parsed as a body of key=value pairs
    // joined by '&'. Values are kept raw, without URL decoding, so the test sees the characters
    // the client put in.
    m_server.createContext("/webtop/servlet/", exchange ->
    {
      InputStream in = exchange.getRequestBody();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      in.transferTo(body);
      Map<String,String> args = new HashMap<String,String>();
      for (String pair : body.toString("UTF-8").split("&"))
      {
        int eq = pair.indexOf('=');
        args.put(pair.substring(0, eq), pair.substring(eq + 1));
      }
      requests.add(args);
      // The list is read after the add, so a size of 1 means this is the first request, which gets
      // the login dialog. Every later request gets the 'Logged on' dialog.
      String dialog = requests.size() == 1
        ? "<DIALOG NAME='Log on to the test server'><EDIT ID='webtop.user' NAME='User'/>"
          + "<PASSWORD ID='webtop.password' NAME='Password'/>"
          + "<BUTTON ID='login' NAME='Log on' SERVICE='LoginServlet' TARGET='webtop' LOCATION='BOTTOM'/></DIALOG>"
        : "<DIALOG NAME='Logged on'/>";
      answer(exchange, "<RESPONSE><ARG NAME='dialog'>" + dialog + "</ARG></RESPONSE>");
    });
    startClient();

    final Framework framework = waitFor(new Callable<Framework>()
    {
      public Framework call()
      {
        return m_webui.getFramework();
      }
    });
    final Login login = waitFor(find(framework, Login.class));
    // Returning null instead of FALSE keeps waitFor polling until the server's dialog title shows
    // up in a label.
    waitFor(new Callable<Boolean>()
    {
      public Boolean call() throws Exception
      {
        return texts(login).contains("Log on to the test server") ? Boolean.TRUE : null;
      }
    });
    Map<String,String> first = requests.get(0);
    assertEquals("LoginServlet", first.get("service"));
    assertEquals("webtop", first.get("target"));
    assertEquals("logindialog", first.get("webtop.method"));
    assertEquals("english", first.get("language"));

    // The fields are filled and the button is clicked on the event dispatch thread. Exceptions are
    // wrapped because Runnable.run cannot throw checked ones.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        try
        {
          // The user name holds '&' and '=' on purpose, since these characters would break the
          // pairs of the form body if they were sent as typed.
          find(login, JTextField.class).call().setText("jdoe&co=1");
          find(login, JPasswordField.class).call().setText("secret");
          for (JButton b : all(login, JButton.class))
          {
            if ("Log on".equals(b.getText()))
            {
              b.doClick();
            }
          }
        }
        catch (Exception e)
        {
          throw new RuntimeException(e);
        }
      }
    });
    waitFor(new Callable<Boolean>()
    {
      public Boolean call() throws Exception
      {
        return texts(login).contains("Logged on") ? Boolean.TRUE : null;
      }
    });
    // Only the handler's second answer holds 'Logged on', so once that label is shown a second
    // request has been recorded.
    Map<String,String> second = requests.get(1);
    assertEquals("login", second.get("webtop.method"));
    // '&' and '=' inside a value travel as U+E001 and U+E002, so the pairs stay intact
    assertEquals("jdoe\uE001co\uE0021", second.get("webtop.user"));
    // the password travels encrypted, never as typed
    assertNotNull(second.get("webtop.password"));
    assertFalse(second.get("webtop.password").contains("secret"));
  }

  @Test
  public void theSessionCookieIsSentBackWhenTheServerSetsAnotherCookieAfterIt() throws Exception
  {
    // String.valueOf turns a missing Cookie header into the text "null", so the first entry never
    // makes the list hold a null.
    final List<String> cookies = new CopyOnWriteArrayList<String>();
    m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    m_server.createContext("/webtop/servlet/", exchange ->
    {
      exchange.getRequestBody().transferTo(OutputStream.nullOutputStream());
      cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
      if (cookies.size() == 1)
      {
        // Only the first response sets cookies: the session cookie first, then a second cookie
        // with a wider path.
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/webtop");
        exchange.getResponseHeaders().add("Set-Cookie", "FAACustomerID=42; Path=/");
      }
      answer(exchange, "<RESPONSE><ARG NAME='dialog'><DIALOG NAME='Log on to the test server'>"
        + "<BUTTON ID='login' NAME='Log on' SERVICE='LoginServlet' TARGET='webtop' LOCATION='BOTTOM'/></DIALOG></ARG></RESPONSE>");
    });
    startClient();
    final Login login = waitFor(find(waitFor(() -> m_webui.getFramework()), Login.class));
    // The button is pressed with a real mouse event through java.awt.Robot, not with doClick.
    ClientRun.press(new Robot(), waitFor(find(login, JButton.class, "Log on")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    waitFor(() -> cookies.size() > 1 ? Boolean.TRUE : null);
    // The second request's Cookie header is expected to be exactly the session cookie.
    assertEquals("JSESSIONID=s1", cookies.get(1));
  }

  /** Starts the test server and the client on its web application. */
  private void startClient()
  {
    // The server is started before the client is shown, so it is listening when the client asks
    // for the login dialog. The second argument is the language that the first request is expected
    // to carry.
    m_server.start();
    m_webui = new WebUI();
    m_webui.showAsApp(new String[] {"http://localhost:" + m_server.getAddress().getPort() + "/webtop/", "english"});
  }

  private static void answer(HttpExchange a_exchange, String a_response) throws IOException
  {
    // The length sent in the headers is the byte count of the UTF-8 text, which differs from the
    // character count once any non-ASCII character is present.
    byte[] reply = a_response.getBytes("UTF-8");
    a_exchange.sendResponseHeaders(200, reply.length);
    OutputStream out = a_exchange.getResponseBody();
    out.write(reply);
    // Closing the response body completes the exchange.
    out.close();
  }

  /**
   * Polls for up to 30 seconds, every 200 ms. A non-null result ends the wait, and null means the
   * condition is not met yet.
   */
  private static <T> T waitFor(Callable<T> a_condition) throws Exception
  {
    long end = System.currentTimeMillis() + 30000;
    while (System.currentTimeMillis() < end)
    {
      // One-element arrays carry the result and the exception out of the anonymous Runnable, which
      // can only capture effectively final locals.
      final Object[] result = new Object[1];
      final Exception[] failure = new Exception[1];
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          try
          {
            result[0] = a_condition.call();
          }
          catch (Exception e)
          {
            failure[0] = e;
          }
        }
      });
      if (failure[0] != null)
      {
        // An exception from the condition is rethrown on the test thread, so it fails the test at
        // once instead of being retried.
        throw failure[0];
      }
      if (result[0] != null)
      {
        @SuppressWarnings("unchecked")
        T t = (T)result[0];
        return t;
      }
      Thread.sleep(200);
    }
    // Reaching the deadline fails the test with an AssertionError.
    throw new AssertionError("timed out");
  }

  private static String texts(Container a_root)
  {
    StringBuilder sb = new StringBuilder();
    for (JLabel l : all(a_root, JLabel.class))
    {
      // A newline after each label keeps the texts of neighbouring labels from running together,
      // so contains matches text within one label.
      sb.append(l.getText()).append('\n');
    }
    return sb.toString();
  }
}

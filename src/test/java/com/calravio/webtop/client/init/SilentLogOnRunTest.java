package com.calravio.webtop.client.init;

import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.showing;
import static com.calravio.webtop.client.init.ClientRun.texts;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.servlet.LocalRequests;

import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * A refused silent log-on from a start URL (the README's form) on the in-process servlets and the
 * business-logic server stand-in. Needs a display (run under xvfb-run).
 */
public class SilentLogOnRunTest
{
  private static final TemporaryFolder s_tmp = new TemporaryFolder();
  private static ErpStandIn s_standIn;
  /**
   * Set by each test, directly or through start, so that tearDown can stop the UI that test
   * started.
   */
  private WebUI m_webui;

  @BeforeClass
  public static void configure() throws Exception
  {
    s_tmp.create();
    s_standIn = new ErpStandIn(0, null, null, s_tmp.newFolder("erp")).start();
    ClientRun.configure(s_tmp, ClientRun.properties(s_standIn, ProfileRunTest.sampleHelp(s_tmp)));
  }

  @After
  public void tearDown() throws Exception
  {
    ClientRun.stop(m_webui, null, new TemporaryFolder());
  }

  @AfterClass
  public static void close() throws Exception
  {
    ClientRun.stop(null, s_standIn, s_tmp);
  }

  @Test
  public void wrongPasswordShowsTheServersErrorAndNoSessionOfTheStartUrl() throws Exception
  {
    // A wrong password with the valid environment, so the refusal comes from the password alone.
    final Framework framework = start("wrong", "standin");
    waitFor(showing("Login incorrect"));

    // the frame goes on without the start URL's back ends and session, as for an empty start URL
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        // Returning null keeps waitFor polling, and Boolean.TRUE ends the wait.
        return framework.isInitialized() ? Boolean.TRUE : null;
      }
    });
    ClientServerRunTest.idle(framework);
    // Runs on the event thread so the windows' texts are read while Swing is not changing them;
    // "&nbsp;" becomes a space so the words match in HTML text.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        for (Window win : Window.getWindows())
          assertFalse(texts(win), win.isShowing() && texts(win).replace("&nbsp;", " ").contains("Unknown backend"));
      }
    });
  }

  @Test
  public void unknownEnvironmentAsksToRestartWithTheServersDetails() throws Exception
  {
    start("secret1", "nosuch");
    // the server's error is fatal (category 4): the client asks for a restart with the server's message, its details under Details
    Window question = waitFor(showing("The server returned: Logon failed."));
    // The dialog's text is the assertion message, so a failure shows what was asked instead.
    assertTrue(texts(question), texts(question).replace("&nbsp;", " ").contains("The Web UI must be restarted."));
    assertNotNull(waitFor(find(question, AbstractButton.class, "Details")));
  }

  @Test
  public void emptyPasswordGetsTheServersRefusalAndNoQuestionForTheSharedProfileInUse() throws Exception
  {
    // another window's refused silent log-on and profile load hold the host's shared profile; on the web application,
    // as the in-process servlets give all connections one session
    Server server = LocalRequests.startWebapp();
    try
    {
      String servlets = LocalRequests.servlets(server);
      URL dispatch = new URL(servlets + "com.calravio.webtop.servlet.DispatchServlet");
      URLConnection logOn = dispatch.openConnection();
      logOn.setDoOutput(true);
      // The other connection, conn.id=other, logs on silently with a wrong password before the
      // client starts.
      logOn.getOutputStream().write(("target=webtop&conn.id=other&service=LoginServlet&webtop.method=silent.login&startedAsApp=true"
        + "&webtop.user=jdoe&webtop.password=wrong&baan.environment=standin").getBytes("UTF-8"));
      LocalRequests.read(logOn.getInputStream());
      URLConnection load = dispatch.openConnection();
      // Only the name=value part of the log-on's session cookie, before its first ';', is sent, so
      // the load runs in the same server session as that log-on.
      load.setRequestProperty("Cookie", logOn.getHeaderField("Set-Cookie").split(";")[0]);
      load.setDoOutput(true);
      load.getOutputStream().write("target=webtop&conn.id=other&service=WUCServlet&method=load".getBytes("UTF-8"));
      LocalRequests.read(load.getInputStream());
      m_webui = new WebUI();
      // The start URL is the web application's root, the servlet path with "servlet/" removed,
      // with an empty password.
      final Framework framework = ClientRun.start(m_webui, servlets.replace("servlet/", ""), "webtop.method=silent.login&webtop.user=jdoe"
        + "&webtop.password=&baan.environment=standin&startupbackend=erp&startupform=tccom1100m000");
      Robot robot = new Robot();
      ClientRun.press(robot, waitFor(find(waitFor(showing("Enter a password.")), AbstractButton.class, "OK")), null,
        InputEvent.BUTTON1_DOWN_MASK, 1);
      waitFor(new Callable<Boolean>()
      {
        public Boolean call()
        {
          return framework.isInitialized() ? Boolean.TRUE : null;
        }
      });
      // the end of the start, where a profile in use is asked for
      robot.waitForIdle();
      // The profile is opened read-only, yet no take-over question is asked.
      assertTrue(UserContext.getInstance(framework.getCommLib()).isReadOnly());
      assertNull(showing("in use in another session").call());

      // as for a wrong password, Exit gives the log-on
      ClientRun.exit(m_webui, framework);
    }
    finally
    {
      server.stop();
    }
  }

  @Test
  public void anEmptyStartupArgumentStillOpensTheSessionOfTheStartUrl() throws Exception
  {
    m_webui = new WebUI();
    final Framework framework = ClientRun.start(m_webui, "local", "webtop.method=silent.login&webtop.user=jdoe&webtop.password=secret1"
      + "&baan.environment=standin&startupbackend=erp&startupform=tccom1100m000&startupargument1=");
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        // The start URL's session counts as opened once the active form is the startup form,
        // despite the empty startupargument1.
        return framework.isInitialized() && framework.getWorkbook().getActiveForm() != null
          && "tccom1100m000".equals(framework.getWorkbook().getActiveForm().getFormCode()) ? Boolean.TRUE : null;
      }
    });
  }

  /**
   * Builds jdoe's silent log-on with the given password and environment and the erp startup form,
   * on the local servlets.
   */
  private Framework start(String a_password, String a_environment) throws Exception
  {
    m_webui = new WebUI();
    return ClientRun.start(m_webui, "local", "webtop.method=silent.login&webtop.user=jdoe&webtop.password=" + a_password
      + "&baan.environment=" + a_environment + "&startupbackend=erp&startupform=tccom1100m000");
  }

}

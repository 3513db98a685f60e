package com.calravio.webtop.client.init;

import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calravio.webtop.client.ContainerGroups;
import com.calravio.webtop.client.DockableHolderPanel;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Login;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.LocalRequests;

import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * A profile that another window (connection) holds: the client opens it read-only and asks
 * whether to take it over, unless the server suppresses the question. Needs a display (run under
 * xvfb-run).
 */
public class ProfileInUseRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private ErpStandIn m_standIn;
  private WebUI m_webui;

  @After
  public void tearDown() throws Exception
  {
    // Runs after a failure too, when m_webui or m_standIn may still be null.
    ClientRun.stop(m_webui, m_standIn, m_tmp);
  }

  @Test
  public void yesTakesTheProfileOverAndTheSuppressedQuestionIsNotAsked() throws Exception
  {
    m_tmp.create();
    m_standIn = new ErpStandIn(0, null, null, m_tmp.newFolder("erp")).start();
    ClientRun.configure(m_tmp, ClientRun.properties(m_standIn, ProfileRunTest.sampleHelp(m_tmp)));
    m_webui = new WebUI();
    Framework framework = ClientRun.startWithNewProfile(m_webui);
    ClientServerRunTest.cancelWorkflowLogOn();
    // the work area starts at the shortcut bar, with no empty panel between them
    assertSame(waitFor(find(framework, ContainerGroups.class)).getParent(),
      waitFor(find(framework, DockableHolderPanel.class)).getParent());

    // another window opens the profile the client has left
    Login login = ClientRun.exit(m_webui, framework);
    openInOtherWindow();

    // the profile list marks it; the client opens it read-only and asks; Yes takes it over, the other window's copy is read-only
    ClientRun.logOn(login, "secret1");
    // Waiting for this radio button proves the profile list shows the in-use mark before Open is
    // clicked.
    waitFor(find(login, JRadioButton.class, "main This profile is in use by another session."));
    ClientRun.click(login, "Open");
    AbstractButton yes = waitFor(question());
    // Read from the WebUI again after the new log-on; the UserContext and the Exit below use this
    // framework.
    framework = m_webui.getFramework();
    // The title already says "[Read only]" while the question is open, before Yes is pressed.
    assertTrue(m_webui.getWindowTitle().contains("[Read only]"));
    ClientRun.press(new Robot(), yes, null, InputEvent.BUTTON1_DOWN_MASK, 1);
    assertFalse(m_webui.getWindowTitle().contains("[Read only]"));
    ClientServerRunTest.cancelWorkflowLogOn();
    // After the take-over, the other connection's load reports its copy as read-only.
    assertTrue(LocalRequests.post("target=webtop&conn.id=other&service=WUCServlet&method=load").contains("READONLY=\"true\""));

    // a change of the session is kept at Exit
    final UserContext profile = UserContext.getInstance(framework.getCommLib());
    // The value is set on the event dispatch thread, and invokeAndWait returns only after it ran,
    // so the Exit below sees it.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        profile.setWUCValue("webtop", "framework", "font", "NameValue", "Serif,17");
      }
    });
    login = ClientRun.exit(m_webui, framework);
    File saved = new File(System.getProperty("WT_CONFIGPATH"), "usercontexts/jdoe/standin/main.wuc");
    assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("Serif,17"));

    // with the admin console's "Suppress Warning for Multiple Login" the profile in use opens read-only unasked
    WebtopProperties.getInstance().setUserContextSuppressWarningInUse("true");
    openInOtherWindow();
    ClientRun.logOn(login, "secret1");
    ClientRun.click(login, "Open");
    ClientServerRunTest.cancelWorkflowLogOn();
    // Polls the WebUI's current framework, not the local variable from the earlier log-on.
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return m_webui.getFramework().isInitialized() ? Boolean.TRUE : null;
      }
    });
    // the end of the start, where the question is asked
    new Robot().waitForIdle();
    assertTrue(m_webui.getWindowTitle().contains("[Read only]"));
    // Called once, not waited for: after idle the question would already show, so null means it
    // was not asked.
    assertNull(question().call());
  }

  /** Log-on and opening of the profile through another window's connection. */
  private static void openInOtherWindow() throws Exception
  {
    LocalRequests.login("target=webtop&language=english&conn.id=other", "secret1");
    LocalRequests.post("target=webtop&conn.id=other&service=UserSettingsServlet&webtop.method=wuc.open&wuc.name=main");
  }

  /** The Yes button of the question whether to take the profile over, if shown. */
  private static Callable<AbstractButton> question()
  {
    return new Callable<AbstractButton>()
    {
      public AbstractButton call() throws Exception
      {
        Window w = ClientRun.showing("in use in another session").call();
        // Null when no window with that text shows.
        return w == null ? null : find(w, AbstractButton.class, "Yes").call();
      }
    };
  }

}

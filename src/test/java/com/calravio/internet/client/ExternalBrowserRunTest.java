package com.calravio.internet.client;

import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.inWindows;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertEquals;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.MainMenuBar;
import com.calravio.webtop.client.init.ClientRun;
import com.calravio.webtop.client.init.WebUI;
import com.calravio.webtop.client.shortcutbar.NewEditShortcutDialog;
import com.calravio.workflow.client.LoginDialog;

import java.awt.Component;
import java.awt.Robot;
import java.awt.event.InputEvent;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * A user logged on to the server's own servlets (in-process, "local" base URL) shows a web page
 * outside the server with View > Show web page...: the client, an application, opens it outside
 * (Backend.showExternalBrowser) with the desktop's opener, xdg-open, where Java's desktop cannot
 * browse, which runs the handler of web pages the test's environment names (pom.xml,
 * src/test/xdg). Needs a display (run under xvfb-run).
 */
public class ExternalBrowserRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private WebUI m_webui;
  private ErpStandIn m_standIn;
  private Robot m_robot;

  @After
  public void tearDown() throws Exception
  {
    ClientRun.stop(m_webui, m_standIn, m_tmp);
  }

  private void press(Component a_component) throws Exception
  {
    ClientRun.press(m_robot, a_component, null, InputEvent.BUTTON1_DOWN_MASK, 1);
  }

  @Test(timeout = 120000)
  public void anOutsidePageOpensInTheDesktopsBrowser() throws Exception
  {
    m_tmp.create();
    m_standIn = new ErpStandIn(0, null, null, m_tmp.newFolder("erp")).start();
    ClientRun.configure(m_tmp, ClientRun.properties(m_standIn, ""));
    m_webui = new WebUI();
    final Framework framework = ClientRun.startWithNewProfile(m_webui);
    m_robot = new Robot();
    // Each waitFor lambda answers null while its condition is not yet met.
    waitFor(() -> framework.isInitialized() ? Boolean.TRUE : null);
    // the start's messages (the help without its content, then the workflow log-on) are put away
    press(waitFor(find(waitFor(inWindows(AbstractButton.class, "Details")).getParent(), AbstractButton.class, "OK")));
    final LoginDialog logOn = waitFor(inWindows(LoginDialog.class, null));
    ClientRun.clickWhileShowing(logOn, waitFor(find(logOn, AbstractButton.class, "Cancel")));
    // Goes on only once the log-on dialog is gone and no Details message is left.
    waitFor(() -> logOn.isShowing() || inWindows(AbstractButton.class, "Details").call() != null ? null : Boolean.TRUE);

    // View > Show web page... of the main menu
    press(waitFor(find(waitFor(inWindows(MainMenuBar.class, null)), JMenu.class, "View")));
    press(waitFor(inWindows(JMenuItem.class, "Show web page...")));
    // its web page, an address outside the server (the client makes it http://...)
    NewEditShortcutDialog dialog = waitFor(inWindows(NewEditShortcutDialog.class, null));
    JTextField address = waitFor(find(dialog, JTextField.class));
    // a click while the dialog is still being placed is lost: click again
    for (int i = 0; i < 5 && !address.isFocusOwner(); i++)
      press(address);
    ClientRun.type(m_robot, "www.example.org/page");
    ClientRun.clickWhileShowing(dialog, waitFor(find(dialog, AbstractButton.class, "OK")));

    // the opener runs on it the handler of web pages
    final String url = "http://www.example.org/page";
    // Searched among the test JVM's direct child processes: an xdg-open call for the address that
    // has, somewhere below it, a tail -F of the same address, which is what the handler of web
    // pages runs.
    ProcessHandle opener = waitFor(() -> ProcessHandle.current().children()
      .filter(p -> p.info().commandLine().orElse("").endsWith("xdg-open " + url)
        && p.descendants().anyMatch(d -> d.info().commandLine().orElse("").endsWith("tail -F " + url)))
      .findFirst().orElse(null));
    // the opener and its handler end
    opener.descendants().forEach(ProcessHandle::destroy);
    // The descendants are destroyed before the opener, so that no handler is left running after
    // the test.
    opener.destroy();
  }

  /** A local file's address, file:///path, goes to the browser as it is. */
  @Test
  public void aLocalFilesAddressIsKept() throws Exception
  {
    assertEquals("file:///tmp/page.html", BrowserForm.createURL(null, "file:///tmp/page.html"));
  }
}

package com.calravio.homepages.client;

import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertEquals;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.init.ClientRun;
import com.calravio.webtop.client.init.WebUI;

import java.awt.Window;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * A user logged on to the server's own servlets (in-process, "local" base URL) and the
 * business-logic server stand-in opens a home page, as the home pages tree does, adds a pane, saves
 * the page and opens it again. Needs a display (run under xvfb-run).
 */
public class HomePageRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private WebUI m_webui;
  private ErpStandIn m_standIn;

  @After
  public void tearDown() throws Exception
  {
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
    if (m_standIn != null)
      m_standIn.close();
    m_tmp.delete();
  }

  @Test(timeout = 120000)
  public void aHomePageWithAPaneIsSavedAndOpensAgain() throws Exception
  {
    m_tmp.create();
    m_standIn = new ErpStandIn(0, null, null, m_tmp.newFolder("erp")).start();
    ClientRun.configure(m_tmp, ClientRun.properties(m_standIn, ""));

    m_webui = new WebUI();
    final Framework framework = ClientRun.startWithNewProfile(m_webui);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return framework.isInitialized() ? Boolean.TRUE : null;
      }
    });

    // as the ERP back end adds it for a report refresh
    framework.addBackend("homepages", true);
    Hashtable<String, Object> args = new Hashtable<String, Object>();
    args.put("title", "My home");
    framework.startApplication("homepages", "hp1", args);
    final HomePageForm form = waitFor(find(framework, HomePageForm.class));
    assertEquals("My home", form.getTitleForTab());

    // a shortcut pane as ShortcutSettings adds it; the page is saved, closed and opened again
    Hashtable<String, Object> pane = new Hashtable<String, Object>();
    pane.put("dockingManager", form.getDockableHolderPanel().getDockingManager());
    pane.put("title", "Links");
    framework.startApplication("homepages", "shortcut.links", pane);
    waitFor(find(form, ShortcutForm.class));
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        form.save();
      }
    });
    form.getTabPage().closeByUserAndWait();
    framework.startApplication("homepages", "hp1", args);
    final HomePageForm reopened = waitFor(find(framework, HomePageForm.class));
    assertEquals("Links", waitFor(find(reopened, ShortcutForm.class)).getTitle());
  }
}

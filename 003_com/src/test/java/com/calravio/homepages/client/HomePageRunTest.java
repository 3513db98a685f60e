package com.calravio.homepages.client;

import static org.junit.Assert.assertEquals;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Login;
import com.calravio.webtop.client.init.WebUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.JPasswordField;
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
    File config = m_tmp.newFolder("config");
    FileWriter w = new FileWriter(new File(config, "WebtopProperties.xml"));
    w.write("<PROPERTIES><CATEGORY NAME=\"Backends\"><PROPERTY NAME=\"erp\">com.calravio.erp.server.Backend</PROPERTY></CATEGORY>"
      + "<CATEGORY NAME=\"BaanERP\"><PROPERTY NAME=\"ds.connection.standin\">localhost,/standin/bse,BaanLogin,"
      + m_standIn.getPort() + ",bshell,-nodebug</PROPERTY></CATEGORY>"
      + "<CATEGORY NAME=\"Login\"><PROPERTY NAME=\"webtoplogin.authenticator\">com.calravio.erp.server.BaanAuthenticator</PROPERTY></CATEGORY>"
      + "</PROPERTIES>");
    w.close();
    System.setProperty("WT_CONFIGPATH", config.getPath() + File.separator);
    System.setProperty("user.home", m_tmp.newFolder("home").getPath());

    m_webui = new WebUI();
    m_webui.showAsApp(new String[] {"local", "english"});
    final Framework framework = waitFor(new Callable<Framework>()
    {
      public Framework call()
      {
        return m_webui.getFramework();
      }
    });
    final Login login = waitFor(find(framework, Login.class));
    final JTextField user = waitFor(find(login, JTextField.class));
    final JPasswordField password = waitFor(find(login, JPasswordField.class));
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        user.setText("jdoe");
        password.setText("secret1");
      }
    });
    click(login, "Log on");
    click(login, "New");
    final JTextField profileName = waitFor(find(login, JTextField.class));
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        profileName.setText("main");
      }
    });
    click(login, "OK");
    click(login, "Open");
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

  private static void click(final Container a_root, final String a_text) throws Exception
  {
    final AbstractButton button = waitFor(new Callable<AbstractButton>()
    {
      public AbstractButton call()
      {
        for (AbstractButton b : all(a_root, AbstractButton.class))
          if (a_text.equals(b.getText()))
            return b;
        return null;
      }
    });
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        button.doClick();
      }
    });
  }

  private static <T> T waitFor(final Callable<T> a_condition) throws Exception
  {
    final Object[] result = new Object[1];
    while (true)
    {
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
            throw new RuntimeException(e);
          }
        }
      });
      if (result[0] != null)
      {
        @SuppressWarnings("unchecked")
        T t = (T)result[0];
        return t;
      }
      Thread.sleep(200);
    }
  }

  private static <T extends Component> Callable<T> find(final Container a_root, final Class<T> a_type)
  {
    return new Callable<T>()
    {
      public T call()
      {
        java.util.List<T> found = all(a_root, a_type);
        return found.isEmpty() ? null : found.get(0);
      }
    };
  }

  /** The showing components of the type under the root. */
  private static <T extends Component> java.util.List<T> all(Container a_root, Class<T> a_type)
  {
    java.util.List<T> found = new java.util.ArrayList<T>();
    for (Component c : a_root.getComponents())
    {
      if (a_type.isInstance(c) && c.isShowing())
        found.add(a_type.cast(c));
      if (c instanceof Container)
        found.addAll(all((Container)c, a_type));
    }
    return found;
  }
}

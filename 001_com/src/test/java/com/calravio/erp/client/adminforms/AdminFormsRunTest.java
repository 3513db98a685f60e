package com.calravio.erp.client.adminforms;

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
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The administration console logs on to the server's own servlets (in-process, "local" base URL)
 * and opens an ERP administration form as its tree node does; the form shows the environments the
 * server is configured with. Needs a display (run under xvfb-run).
 */
public class AdminFormsRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private WebUI m_webui;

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
    m_tmp.delete();
  }

  @Test(timeout = 120000)
  public void theLogicalIdMappingFormListsTheServersEnvironments() throws Exception
  {
    m_tmp.create();
    File config = m_tmp.newFolder("config");
    FileWriter w = new FileWriter(new File(config, "WebtopProperties.xml"));
    w.write("<PROPERTIES><CATEGORY NAME=\"Backends\"><PROPERTY NAME=\"erp\">com.calravio.erp.server.Backend</PROPERTY></CATEGORY>"
      + "<CATEGORY NAME=\"BaanERP\"><PROPERTY NAME=\"ds.connection.envtest\">localhost,/test/bse,BaanLogin,7150,bshell,-nodebug</PROPERTY></CATEGORY>"
      + "</PROPERTIES>");
    w.close();
    System.setProperty("WT_CONFIGPATH", config.getPath() + File.separator);
    System.setProperty("user.home", m_tmp.newFolder("home").getPath());

    m_webui = new WebUI();
    m_webui.showAsApp(new String[] {"local", "admin", "english"});
    final Framework framework = waitFor(new Callable<Framework>()
    {
      public Framework call()
      {
        return m_webui.getFramework();
      }
    });
    final Login login = waitFor(find(framework, Login.class));
    final JPasswordField password = waitFor(find(login, JPasswordField.class));
    // no admin password configured: any password logs on
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        password.setText("any");
        for (AbstractButton b : all(login, AbstractButton.class))
          if ("Log on".equals(b.getText()))
            b.doClick();
      }
    });
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return framework.isInitialized() ? Boolean.TRUE : null;
      }
    });

    framework.startApplication("erp", "logicalIdMapping", new Hashtable<String, Object>());
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        for (LogicalIdMappingForm form : all(framework, LogicalIdMappingForm.class))
          for (JComboBox<?> names : all(form, JComboBox.class))
            for (int i = 0; i < names.getItemCount(); i++)
              if ("envtest".equals(String.valueOf(names.getItemAt(i))))
                return Boolean.TRUE;
        return null;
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

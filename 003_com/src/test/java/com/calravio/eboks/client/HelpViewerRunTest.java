package com.calravio.eboks.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Login;
import com.calravio.webtop.client.NavigationWindowEBoks;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.init.WebUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * A user logged on to the server's own servlets (in-process, "local" base URL, the sample help tree
 * as eboks.basepath) opens a help page from the help pane's contents tree, as one click on each node
 * does. Needs a display (run under xvfb-run).
 */
public class HelpViewerRunTest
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
  public void aHelpPageOpensFromTheContentsTree() throws Exception
  {
    m_tmp.create();
    m_standIn = new ErpStandIn(0, null, null, m_tmp.newFolder("erp")).start();
    final Path from = Paths.get("001_com/src/main/webapp/WEB-INF/config/help");
    final Path help = m_tmp.newFolder("help").toPath();
    for (Path p : (Iterable<Path>)Files.walk(from)::iterator)
      if (!Files.isDirectory(p))
      {
        Files.createDirectories(help.resolve(from.relativize(p)).getParent());
        Files.copy(p, help.resolve(from.relativize(p)));
      }
    File config = m_tmp.newFolder("config");
    FileWriter w = new FileWriter(new File(config, "WebtopProperties.xml"));
    w.write("<PROPERTIES><CATEGORY NAME=\"Backends\"><PROPERTY NAME=\"erp\">com.calravio.erp.server.Backend</PROPERTY></CATEGORY>"
      + "<CATEGORY NAME=\"BaanERP\"><PROPERTY NAME=\"ds.connection.standin\">localhost,/standin/bse,BaanLogin,"
      + m_standIn.getPort() + ",bshell,-nodebug</PROPERTY></CATEGORY>"
      + "<CATEGORY NAME=\"General\"><PROPERTY NAME=\"eboks.basepath\">" + help + "</PROPERTY></CATEGORY>"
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
    final Login login = waitFor(find(framework, Login.class, true));
    final JTextField user = waitFor(find(login, JTextField.class, true));
    final JPasswordField password = waitFor(find(login, JPasswordField.class, true));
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
    final JTextField profileName = waitFor(find(login, JTextField.class, true));
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        profileName.setText("main");
      }
    });
    click(login, "OK");
    click(login, "Open");

    NavigationWindowEBoks pane = waitFor(find(framework, NavigationWindowEBoks.class, false));
    // the contents tree: ERP help > Common data > Business partners
    TreeNode node = pane.getTOCTree().getRootNode();
    for (String label : new String[] {"ERP help", "Common data", "Business partners"})
      node = waitFor(child(node, label));
    final TreeNode page = node;
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        page.onAction();
      }
    });
    final EBoksForm form = waitFor(find(framework, EBoksForm.class, true));
    assertEquals("Business partners", form.getTitleForHeader().trim());
    assertTrue(form.getFormHtml(), form.getFormHtml().contains("Use this session to list the business partners"));
  }

  /** The child of the node with the label, once the node's children have come from the server. */
  private static Callable<TreeNode> child(final TreeNode a_node, final String a_label)
  {
    return new Callable<TreeNode>()
    {
      public TreeNode call()
      {
        for (int i = 0; i < a_node.getChildCount(); i++)
          if (a_label.equals(((TreeNode)a_node.getChildAt(i)).getLabel()))
            return (TreeNode)a_node.getChildAt(i);
        return null;
      }
    };
  }

  private static void click(final Container a_root, final String a_text) throws Exception
  {
    final AbstractButton button = waitFor(new Callable<AbstractButton>()
    {
      public AbstractButton call()
      {
        for (AbstractButton b : all(a_root, AbstractButton.class, true))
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

  private static <T extends Component> Callable<T> find(final Container a_root, final Class<T> a_type, final boolean a_showing)
  {
    return new Callable<T>()
    {
      public T call()
      {
        List<T> found = all(a_root, a_type, a_showing);
        return found.isEmpty() ? null : found.get(0);
      }
    };
  }

  /** The components of the type under the root, only the showing ones if asked. */
  private static <T extends Component> List<T> all(Container a_root, Class<T> a_type, boolean a_showing)
  {
    List<T> found = new ArrayList<T>();
    for (Component c : a_root.getComponents())
    {
      if (a_type.isInstance(c) && (c.isShowing() || !a_showing))
        found.add(a_type.cast(c));
      if (c instanceof Container)
        found.addAll(all((Container)c, a_type, a_showing));
    }
    return found;
  }
}

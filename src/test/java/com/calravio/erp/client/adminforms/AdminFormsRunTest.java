package com.calravio.erp.client.adminforms;

import static com.calravio.webtop.client.init.ClientRun.all;
import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calravio.admin.client.forms.ProgressDialog;
import com.calravio.eboks.server.FileUtil;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Login;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.init.ClientRun;
import com.calravio.webtop.client.init.WebUI;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.servlet.LocalRequests;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * The administration console logs on to the server's own servlets (in-process, "local" base URL,
 * or the web application in Jetty) and opens an ERP administration form as its tree node does; the
 * form shows the environments the server is configured with. Needs a display (run under xvfb-run).
 */
public class AdminFormsRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private WebUI m_webui;

  @After
  public void tearDown() throws Exception
  {
    ClientRun.stop(m_webui, null, m_tmp);
  }

  /** The server's configuration: the ERP back end and the environment envtest (the JVM's server keeps that of its first case). */
  static void configure(TemporaryFolder a_tmp) throws Exception
  {
    a_tmp.create();
    ClientRun.configure(a_tmp, "<PROPERTIES><CATEGORY NAME=\"Backends\"><PROPERTY NAME=\"erp\">com.calravio.erp.server.Backend</PROPERTY></CATEGORY>"
      + "<CATEGORY NAME=\"BaanERP\"><PROPERTY NAME=\"ds.connection.envtest\">localhost,/test/bse,BaanLogin,7150,bshell,-nodebug</PROPERTY></CATEGORY>"
      + "</PROPERTIES>");
  }

  @Test(timeout = 120000)
  public void theLogicalIdMappingFormListsTheServersEnvironments() throws Exception
  {
    configure(m_tmp);

    m_webui = new WebUI();
    final Framework framework = logOn(m_webui);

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

  /**
   * The help content of a Baan IV environment (the stand-in) installed, on the web application, with
   * the user and password typed in the form: the server gets them and writes the help, and no
   * request's address (its server's log) holds the password.
   */
  @Test(timeout = 120000)
  public void theHelpContentIsInstalledWithThePasswordOutOfTheRequestsAddress() throws Exception
  {
    configure(m_tmp);
    ErpStandIn standIn = new ErpStandIn(0, "jdoe", null, m_tmp.newFolder("files")).start();
    WebtopProperties.getInstance().getBaanEnvironment("baan 4").update(new String[] { "localhost", "/standin/bse", "BaanLogin",
      Integer.toString(standIn.getPort()), "bshell", "-nodebug", "BaanIV", "enabled", "30" });
    File help = m_tmp.newFolder("help");
    WebtopProperties.getInstance().changeProperty("General", "eboks.basepath", help.getPath());
    FileUtil.setEBoksBasePath(help.getPath());
    final List<String> addresses = new Vector<String>();
    Server server = LocalRequests.startWebapp();
    server.setRequestLog((request, response) -> addresses.add(request.getRequestURI() + "?" + request.getQueryString()));
    try
    {
      m_webui = new WebUI();
      final Framework framework = logOn(m_webui, LocalRequests.servlets(server).replace("servlet/", ""));
      framework.startApplication("erp", "helpContent", new Hashtable<String, Object>());
      final HelpContentForm form = waitFor(find(framework, HelpContentForm.class));
      Robot robot = new Robot();
      // the help panel's message, if it finds no help
      for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(200))
      {
        AbstractButton details = ClientRun.inWindows(AbstractButton.class, "Details").call();
        if (details != null)
          ClientRun.press(robot, waitFor(find(details.getParent(), AbstractButton.class, "OK")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
      }
      final JComboBox<?> environments = waitFor(new Callable<JComboBox<?>>()
      {
        public JComboBox<?> call()
        {
          for (JComboBox<?> names : all(form, JComboBox.class))
            for (int i = 0; i < names.getItemCount(); i++)
              if ("baan 4".equals(String.valueOf(names.getItemAt(i))))
                return names;
          return null;
        }
      });
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          environments.setSelectedItem("baan 4");
        }
      });
      ClientRun.press(robot, all(form, JTextField.class).get(0), null, InputEvent.BUTTON1_DOWN_MASK, 1);
      ClientRun.type(robot, "jdoe");
      ClientRun.press(robot, all(form, JPasswordField.class).get(0), null, InputEvent.BUTTON1_DOWN_MASK, 1);
      ClientRun.type(robot, "secret1");
      ClientRun.press(robot, waitFor(find(form, AbstractButton.class, "install")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
      // the installation's progress, to its end
      waitForTheEnd();
      assertTrue(new File(help, "baanerp/B40c/en/tc/com/tccom1100m000.xml").exists());
      for (String address : addresses)
        assertFalse(address, address.contains("secret1"));
    }
    finally
    {
      server.stop();
      standIn.close();
    }
  }

  /** The cache form opens when the server's list of environments is empty, as it is with none configured. */
  @Test(timeout = 120000)
  public void theCacheFormOpensWithNoEnvironments() throws Exception
  {
    configure(m_tmp);
    m_webui = new WebUI();
    final AbstractBackend erp = logOn(m_webui).getBackend("erp");
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        new CacheForm(erp, "cache")
        {
          protected void sendRequest(Request a_request, boolean a_invokeLater)
          {
            XMLElement none = new XMLElement();
            none.setContentCDATA("");
            Response response = new Response();
            response.setArg("environments", none);
            handleResponse(response);
          }
        };
      }
    });
  }

  /** Waits for the progress window to be closable, its work done. */
  static void waitForTheEnd() throws Exception
  {
    final ProgressDialog progress = waitFor(ClientRun.inWindows(ProgressDialog.class, null));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return progress.isClosable() ? Boolean.TRUE : null;
      }
    });
  }

  /** Starts the console (in-process server) and logs on; no admin password is configured, so any password logs on. */
  static Framework logOn(WebUI a_webui) throws Exception
  {
    return logOn(a_webui, "local");
  }

  /** Starts the console on the server at a_url and logs on, as logOn(WebUI) does. */
  static Framework logOn(WebUI a_webui, String a_url) throws Exception
  {
    final Framework framework = ClientRun.start(a_webui, a_url, "admin", "english");
    final Login login = waitFor(find(framework, Login.class));
    final JPasswordField password = waitFor(find(login, JPasswordField.class));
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
    return framework;
  }

  /** Closes, with the mouse, the message the console's help panel shows first as it finds no help in the configuration. */
  static void dismissNoHelp(Robot a_robot) throws Exception
  {
    AbstractButton details = waitFor(ClientRun.inWindows(AbstractButton.class, "Details"));
    ClientRun.press(a_robot, waitFor(find(details.getParent(), AbstractButton.class, "OK")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
  }
}

package com.calravio.erp.client.adminforms;

import static com.calravio.webtop.client.init.ClientRun.all;
import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Login;
import com.calravio.webtop.client.init.ClientRun;
import com.calravio.webtop.client.init.WebUI;

import java.awt.Robot;
import java.awt.event.InputEvent;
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
    ClientRun.stop(m_webui, null, m_tmp);
  }

  @Test(timeout = 120000)
  public void theLogicalIdMappingFormListsTheServersEnvironments() throws Exception
  {
    m_tmp.create();
    ClientRun.configure(m_tmp, "<PROPERTIES><CATEGORY NAME=\"Backends\"><PROPERTY NAME=\"erp\">com.calravio.erp.server.Backend</PROPERTY></CATEGORY>"
      + "<CATEGORY NAME=\"BaanERP\"><PROPERTY NAME=\"ds.connection.envtest\">localhost,/test/bse,BaanLogin,7150,bshell,-nodebug</PROPERTY></CATEGORY>"
      + "</PROPERTIES>");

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

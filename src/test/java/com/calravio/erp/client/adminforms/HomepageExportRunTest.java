package com.calravio.erp.client.adminforms;

import static com.calravio.webtop.client.init.ClientRun.all;
import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.init.ClientRun;
import com.calravio.webtop.client.init.WebUI;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * The administration console (in-process server) with the ERP back end on the business-logic
 * stand-in opens the Homepage Export form as its tree node does. Needs a display (xvfb-run).
 */
public class HomepageExportRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private WebUI m_webui;
  private ErpStandIn m_standIn;

  @After
  public void tearDown() throws Exception
  {
    ClientRun.stop(m_webui, m_standIn, m_tmp);
  }

  /**
   * The Homepage Export form, connected to the stand-in with typed user and password, lists the
   * packages of the only package combination, which it selects at once.
   */
  @Test(timeout = 120000)
  public void theHomepageExportFormListsThePackagesAfterConnect() throws Exception
  {
    m_tmp.create();
    m_standIn = new ErpStandIn(0, null, null, m_tmp.newFolder("erp")).start();
    ClientRun.configure(m_tmp, ClientRun.properties(m_standIn, ""));
    m_webui = new WebUI();
    Framework framework = AdminFormsRunTest.logOn(m_webui);
    framework.startApplication("erp", "homepageExport", new Hashtable<String, Object>());
    final HomepageExportForm form = waitFor(find(framework, HomepageExportForm.class));
    JPasswordField password = waitFor(find(form, JPasswordField.class));
    JTextField account = null;
    // JPasswordField extends JTextField, so it is excluded; the first other text field is taken as
    // the account field.
    for (JTextField field : all(form, JTextField.class))
      if (account == null && !(field instanceof JPasswordField))
        account = field;
    Robot robot = new Robot();
    // the console's help panel finds no help in this configuration and says so first
    AbstractButton details = waitFor(ClientRun.inWindows(AbstractButton.class, "Details"));
    ClientRun.press(robot, waitFor(find(details.getParent(), AbstractButton.class, "OK")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    // Each field is clicked to take the focus before typing, because ClientRun.type gets no target
    // component.
    ClientRun.press(robot, account, null, InputEvent.BUTTON1_DOWN_MASK, 1);
    ClientRun.type(robot, "jdoe");
    ClientRun.press(robot, password, null, InputEvent.BUTTON1_DOWN_MASK, 1);
    ClientRun.type(robot, "secret1");
    ClientRun.press(robot, waitFor(find(form, JButton.class, "Connect")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        // Done once some list has at least one entry and its first entry reads "tc".
        for (JList<?> list : all(form, JList.class))
          if (list.getModel().getSize() > 0 && "tc".equals(String.valueOf(list.getModel().getElementAt(0))))
            return Boolean.TRUE;
        return null;
      }
    });
  }
}

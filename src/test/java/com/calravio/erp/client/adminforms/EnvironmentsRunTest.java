package com.calravio.erp.client.adminforms;

import static com.calravio.webtop.client.init.ClientRun.all;
import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.init.ClientRun;
import com.calravio.webtop.client.init.WebUI;
import com.calravio.webtop.client.widgets.XGrid;

import java.awt.Component;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The administration console (in-process server) opens the ERP environments form as its tree node
 * does. Needs a display (run under xvfb-run).
 */
public class EnvironmentsRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private WebUI m_webui;

  @After
  public void tearDown() throws Exception
  {
    ClientRun.stop(m_webui, null, m_tmp);
  }

  /** An environment typed and saved is listed at once beside the one there was. */
  @Test(timeout = 120000)
  public void aSavedEnvironmentIsListedAtOnce() throws Exception
  {
    m_tmp.create();
    // One environment, envtest, is configured. The saved one must be listed beside it.
    ClientRun.configure(m_tmp, "<PROPERTIES><CATEGORY NAME=\"Backends\"><PROPERTY NAME=\"erp\">com.calravio.erp.server.Backend</PROPERTY></CATEGORY>"
      + "<CATEGORY NAME=\"BaanERP\"><PROPERTY NAME=\"ds.connection.envtest\">localhost,/test/bse,BaanLogin,7150,bshell,-nodebug</PROPERTY></CATEGORY>"
      + "</PROPERTIES>");
    m_webui = new WebUI();
    Framework framework = AdminFormsRunTest.logOn(m_webui);
    framework.startApplication("erp", "environments", new Hashtable<String, Object>());
    final EnvironmentsForm form = waitFor(find(framework, EnvironmentsForm.class));
    Robot robot = new Robot();
    AdminFormsRunTest.dismissNoHelp(robot);
    // Waits until envtest is listed before editing, so the check at the end compares against a
    // filled grid.
    waitFor(listed(form, "envtest"));
    // Clicking the first Edit field gives it the focus that the typed text goes to.
    ClientRun.press(robot, all(form, EnvironmentsForm.Edit.class).get(0), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    ClientRun.type(robot, "a57");
    ClientRun.press(robot, waitFor(find(form, AbstractButton.class, "Save")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call() throws Exception
      {
        // Both texts must be listed in the same pass.
        return listed(form, "a57").call() != null && listed(form, "envtest").call() != null ? Boolean.TRUE : null;
      }
    });
  }

  /** The grid's cell showing the text, once laid out. */
  private static Callable<Component> listed(final EnvironmentsForm a_form, final String a_text)
  {
    return new Callable<Component>()
    {
      public Component call()
      {
        for (XGrid grid : all(a_form, XGrid.class))
          for (Component c : all(grid, Component.class))
            if (c.getWidth() > 0 && a_text.equals(c instanceof JLabel ? ((JLabel)c).getText()
              : c instanceof JTextComponent ? ((JTextComponent)c).getText() : null))
              return c;
        return null;
      }
    };
  }
}

package com.calravio.erp.client.adminforms;

import static com.calravio.webtop.client.init.ClientRun.all;
import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.init.ClientRun;
import com.calravio.webtop.client.init.WebUI;
import com.calravio.webtop.client.widgets.ImageButton;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The administration console (in-process server) opens the Company colors form as its tree node
 * does. Needs a display (run under xvfb-run).
 */
public class CompanyColorsRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private WebUI m_webui;

  @After
  public void tearDown() throws Exception
  {
    ClientRun.stop(m_webui, null, m_tmp);
  }

  /** A company colour removed with its label's hide button leaves the other company's colour listed, laid out. */
  @Test(timeout = 120000)
  public void theCompanyColourLeftAfterARemovalIsListed() throws Exception
  {
    m_tmp.create();
    // Two companies, 200 and 300, each have a colour. The test removes 300 and expects 200 to stay
    // listed.
    ClientRun.configure(m_tmp, "<PROPERTIES><CATEGORY NAME=\"Backends\"><PROPERTY NAME=\"erp\">com.calravio.erp.server.Backend</PROPERTY></CATEGORY>"
      + "<CATEGORY NAME=\"CompanyColors\"><PROPERTY NAME=\"200\">255</PROPERTY><PROPERTY NAME=\"300\">65280</PROPERTY></CATEGORY></PROPERTIES>");
    m_webui = new WebUI();
    Framework framework = AdminFormsRunTest.logOn(m_webui);
    framework.startApplication("erp", "companySettings", new Hashtable<String, Object>());
    final CompanyColorsForm form = waitFor(find(framework, CompanyColorsForm.class));
    Robot robot = new Robot();
    // The no-help message is closed before any of the form's buttons are pressed.
    AdminFormsRunTest.dismissNoHelp(robot);
    CompanyColorsForm.ColorLabel removed = waitFor(listed(form, "300"));
    // the label's second blank button is its hide button
    ClientRun.press(robot, all(removed, ImageButton.class).get(1), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call() throws Exception
      {
        // Both conditions are checked in the same pass, so the removal and the remaining label are
        // seen together.
        return listed(form, "300").call() == null && listed(form, "200").call() != null ? Boolean.TRUE : null;
      }
    });
  }

  /** The form's label of the company, once laid out. */
  private static Callable<CompanyColorsForm.ColorLabel> listed(final CompanyColorsForm a_form, final String a_company)
  {
    return new Callable<CompanyColorsForm.ColorLabel>()
    {
      public CompanyColorsForm.ColorLabel call()
      {
        for (CompanyColorsForm.ColorLabel label : all(a_form, CompanyColorsForm.ColorLabel.class))
          if (a_company.equals(label.m_company) && label.getWidth() > 0)
            return label;
        return null;
      }
    };
  }
}

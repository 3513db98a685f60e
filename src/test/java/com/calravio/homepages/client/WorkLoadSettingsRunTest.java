package com.calravio.homepages.client;

import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertEquals;

import com.calravio.webtop.client.init.ClientRun;

import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.ComboPopup;

import org.junit.After;
import org.junit.Test;

/**
 * The settings dialog of a new pane of a home page made as in HomePageRunTest (the business-logic
 * server stand-in at version Gemini offers predefined panes), driven with the mouse. Needs a display
 * (run under xvfb-run).
 */
public class WorkLoadSettingsRunTest
{
  private final HomePageRunTest m_page = new HomePageRunTest();

  @After
  public void tearDown() throws Exception
  {
    m_page.tearDown();
  }

  @Test(timeout = 180000)
  public void choosingThePluginAgainFillsThePredefinedPanesAgain() throws Exception
  {
    HomePageForm form = m_page.createHomePage();
    m_page.pageMenu(form, "Add workload pane");
    WorkLoadSettings settings = waitFor(ClientRun.inWindows(WorkLoadSettings.class, null));
    final JComboBox panes = ClientRun.all(settings, JComboBox.class).get(0);
    final JComboBox plugins = ClientRun.all(settings, JComboBox.class).get(1);
    // the panes are fetched on the response thread
    final Callable<Boolean> fetched = () -> form.getFramework().getCommLib().getResponseHandleThread().isBusy() ? null : Boolean.TRUE;
    waitFor(() -> panes.getItemCount() > 0 ? Boolean.TRUE : null);
    waitFor(fetched);
    int count = panes.getItemCount();
    // the plugin chosen is chosen again in its list
    m_page.press(plugins, null);
    final JList list = ((ComboPopup)plugins.getUI().getAccessibleChild(plugins, 0)).getList();
    m_page.press(waitFor(() -> list.isShowing() ? list : null), list.getCellBounds(plugins.getSelectedIndex(), plugins.getSelectedIndex()));
    waitFor(fetched);
    assertEquals(count, panes.getItemCount());
  }
}

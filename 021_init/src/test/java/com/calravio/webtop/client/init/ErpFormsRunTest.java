package com.calravio.webtop.client.init;

import static com.calravio.webtop.client.init.ClientRun.all;
import static com.calravio.webtop.client.init.ClientRun.texts;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static com.calravio.webtop.client.init.ClientServerRunTest.clickOn;
import static com.calravio.webtop.client.init.ClientServerRunTest.rows;
import static com.calravio.webtop.client.init.ClientServerRunTest.shows;
import static com.calravio.webtop.client.init.ClientServerRunTest.text;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;

import java.awt.Component;
import java.awt.Robot;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * ERP forms of the client on the in-process servlets and the business-logic server stand-in, driven
 * by key and mouse events. Needs a display (run under xvfb-run).
 */
public class ErpFormsRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private ErpStandIn m_standIn;
  private WebUI m_webui;
  private Framework m_framework;
  private final Robot m_robot;

  public ErpFormsRunTest() throws Exception
  {
    m_robot = new Robot();
    m_robot.setAutoDelay(20);
  }

  @Before
  public void setUp() throws Exception
  {
    m_tmp.create();
    m_standIn = new ErpStandIn(0, null, null, m_tmp.newFolder("erp")).start();
    ClientRun.configure(m_tmp, ClientRun.properties(m_standIn, ""));
    m_webui = new WebUI();
    m_framework = ClientRun.startWithNewProfile(m_webui);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return m_framework.isInitialized() && texts(m_framework).contains("100 (Head office)") ? Boolean.TRUE : null;
      }
    });
  }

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

  @Test
  public void firstNextPreviousAndLastMoveThroughTheRecords() throws Exception
  {
    openBusinessPartners();
    final JTextComponent name = waitFor(text(m_framework, "Alpha Trading"));
    for (String[] move : new String[][] {{"Next record", "Beta Supplies"}, {"Last record", "Gamma Tools"},
      {"Previous record", "Beta Supplies"}, {"First record", "Alpha Trading"}, {"Previous record", "Alpha Trading"}})
    {
      choose("View", move[0]);
      waitFor(shows(name, move[1]));
    }
  }

  /** Chooses the item of the form's menu with the mouse. */
  private void choose(final String a_menu, String a_item) throws Exception
  {
    // the form's menu bar lies below the main window's
    JMenu menu = waitFor(new Callable<JMenu>()
    {
      public JMenu call()
      {
        JMenu lowest = null;
        for (JMenu m : all(m_framework, JMenu.class))
          if (m.getText().equals(a_menu) && (lowest == null || m.getLocationOnScreen().y > lowest.getLocationOnScreen().y))
            lowest = m;
        return lowest;
      }
    });
    clickOn(m_robot, menu);
    clickOn(m_robot, waitFor(item(menu, a_item)));
  }

  private static Callable<JMenuItem> item(final JMenu a_menu, final String a_text)
  {
    return new Callable<JMenuItem>()
    {
      public JMenuItem call()
      {
        for (Component c : a_menu.getMenuComponents())
          if (c instanceof JMenuItem && c.isShowing() && a_text.equals(((JMenuItem)c).getText()))
            return (JMenuItem)c;
        return null;
      }
    };
  }

  /** Opens Common data > Business partners from the ERP tree; the form shows the first record. */
  private void openBusinessPartners() throws Exception
  {
    final Tree tree = waitFor(new Callable<Tree>()
    {
      public Tree call()
      {
        for (Tree t : all(m_framework, Tree.class, false))
          if ("erp".equals(((TreeNode)t.getModel().getRoot()).getBackend()) && t.getRowCount() > 0)
            return t;
        return null;
      }
    });
    ClientServerRunTest.showTree(tree);
    waitFor(rows(tree, 2));
    ClientServerRunTest.click(tree, 0);
    waitFor(rows(tree, 4));
    ClientServerRunTest.click(tree, 1);
    waitFor(text(m_framework, "Alpha Trading"));
  }

}

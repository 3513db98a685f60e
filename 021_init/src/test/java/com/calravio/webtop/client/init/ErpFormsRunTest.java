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
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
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
    ClientServerRunTest.closeHelpError();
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

  @Test
  public void runProgramOpensATypedSession() throws Exception
  {
    choose("Tools", "Run program...", false);
    final JDialog dialog = waitFor(dialog());
    JTextComponent code = waitFor(ClientRun.find(dialog, JTextComponent.class));
    type(code, "tccom1100m000");
    clickOn(m_robot, waitFor(ClientRun.find(dialog, AbstractButton.class, "OK")));
    waitFor(text(m_framework, "Alpha Trading"));
  }

  @Test
  public void aWrongSessionCodeShowsTheServersMessage() throws Exception
  {
    choose("Tools", "Run program...", false);
    final JDialog dialog = waitFor(dialog());
    type(waitFor(ClientRun.find(dialog, JTextComponent.class)), "tccom9999m000");
    clickOn(m_robot, waitFor(ClientRun.find(dialog, AbstractButton.class, "OK")));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        for (Window win : Window.getWindows())
          if (win.isShowing() && texts(win).replace("&nbsp;", " ").contains("Session tccom9999m000 does not exist"))
            return Boolean.TRUE;
        return null;
      }
    });
  }

  @Test
  public void changeCompanySwitchesTheStatusBarsCompany() throws Exception
  {
    clickOn(m_robot, waitFor(item((JMenu)choose("Options", "ERP", false), "Change company...")));
    JTextComponent company = waitFor(ClientServerRunTest.text(m_framework, ""));
    type(company, "200");
    m_robot.keyPress(KeyEvent.VK_TAB);
    m_robot.keyRelease(KeyEvent.VK_TAB);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return texts(m_framework).contains("ERP: 200 (Sales office)") ? Boolean.TRUE : null;
      }
    });
  }

  /** Chooses the item of the form's menu with the mouse. */
  private void choose(String a_menu, String a_item) throws Exception
  {
    choose(a_menu, a_item, true);
  }

  /** Chooses the item of the form's menu (the main window's if not) with the mouse. */
  private JMenuItem choose(final String a_menu, String a_item, final boolean a_form) throws Exception
  {
    // the form's menu bar lies below the main window's
    JMenu menu = waitFor(new Callable<JMenu>()
    {
      public JMenu call()
      {
        JMenu found = null;
        for (JMenu m : all(m_framework, JMenu.class))
          if (m.getText().equals(a_menu) && (found == null || m.getLocationOnScreen().y > found.getLocationOnScreen().y == a_form))
            found = m;
        return found;
      }
    });
    clickOn(m_robot, menu);
    JMenuItem item = waitFor(item(menu, a_item));
    clickOn(m_robot, item);
    return item;
  }

  /** The dialog that shows. */
  private static Callable<JDialog> dialog()
  {
    return new Callable<JDialog>()
    {
      public JDialog call()
      {
        for (Window win : Window.getWindows())
          if (win instanceof JDialog && win.isShowing())
            return (JDialog)win;
        return null;
      }
    };
  }

  /** Clicks in the field and types the text with the keys. */
  private void type(final JTextComponent a_field, String a_text) throws Exception
  {
    clickOn(m_robot, a_field);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return a_field.isFocusOwner() ? Boolean.TRUE : null;
      }
    });
    for (char c : a_text.toCharArray())
    {
      int key = KeyEvent.getExtendedKeyCodeForChar(c);
      if (Character.isUpperCase(c))
        m_robot.keyPress(KeyEvent.VK_SHIFT);
      m_robot.keyPress(key);
      m_robot.keyRelease(key);
      if (Character.isUpperCase(c))
        m_robot.keyRelease(KeyEvent.VK_SHIFT);
    }
    m_robot.waitForIdle();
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

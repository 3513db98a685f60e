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
import com.calravio.webtop.client.widgets.ImageButton;
import com.calravio.webtop.client.widgets.XLabel;
import com.calravio.webtop.client.widgets.XWidget;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * ERP forms of the client on the in-process servlets and the business-logic server stand-in, driven
 * by key and mouse events. Needs a display (run under xvfb-run).
 */
public class ErpFormsRunTest
{
  private static final TemporaryFolder s_tmp = new TemporaryFolder();
  private static ErpStandIn s_standIn;
  private static WebUI s_webui;
  /** the client, started once: it keeps one framework per JVM */
  private static Framework s_framework;
  private final Robot m_robot;

  public ErpFormsRunTest() throws Exception
  {
    m_robot = new Robot();
    m_robot.setAutoDelay(20);
  }

  @BeforeClass
  public static void start() throws Exception
  {
    s_tmp.create();
    s_standIn = new ErpStandIn(0, null, null, s_tmp.newFolder("erp")).start();
    ClientRun.configure(s_tmp, ClientRun.properties(s_standIn, ""));
    s_webui = new WebUI();
    s_framework = ClientRun.startWithNewProfile(s_webui);
    // jdoe's startup session (Languages) opens after the profile; the tests start without it
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return s_framework.isInitialized() && texts(s_framework).contains("English\n") ? Boolean.TRUE : null;
      }
    });
    ClientServerRunTest.closeHelpError();
    clickOn(new Robot(), waitFor(ClientRun.find(s_framework, AbstractButton.class, "x")));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return texts(s_framework).contains("(Head office)") ? Boolean.TRUE : null;
      }
    });
  }

  @AfterClass
  public static void stop() throws Exception
  {
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        s_webui.stop();
        for (Window w : Window.getWindows())
          w.dispose();
      }
    });
    s_standIn.close();
    s_tmp.delete();
  }

  @Test
  public void firstNextPreviousAndLastMoveThroughTheRecords() throws Exception
  {
    openBusinessPartners();
    final JTextComponent name = waitFor(text(s_framework, "Alpha Trading"));
    final JTextComponent text = waitFor(text(s_framework, "Pays within 30 days."));
    // (Beta Supplies has no text)
    for (final String[] move : new String[][] {{"Next record", "Beta Supplies", ""}, {"Last record", "Gamma Tools", "Ships by sea."},
      {"Previous record", "Beta Supplies", ""}, {"First record", "Alpha Trading", "Pays within 30 days."},
      {"Previous record", "Alpha Trading", "Pays within 30 days."}})
    {
      choose("View", move[0]);
      waitFor(shows(name, move[1]));
      waitFor(new Callable<Boolean>()
      {
        public Boolean call()
        {
          return text.getText().trim().equals(move[2]) ? Boolean.TRUE : null;
        }
      });
    }
    closeForm();
  }

  @Test
  public void copyPutsTheShownRecordOnTheClipboard() throws Exception
  {
    openBusinessPartners();
    JTextComponent name = waitFor(text(s_framework, "Alpha Trading"));
    choose("View", "Next record");
    waitFor(shows(name, "Beta Supplies"));
    choose("Edit", "Copy");
    // a line for each field's value (Beta Supplies has no text)
    waitFor(new Callable<Boolean>()
    {
      public Boolean call() throws Exception
      {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        return clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)
          && "BP0002\nBeta Supplies\nDE\n\n".equals(clipboard.getData(DataFlavor.stringFlavor)) ? Boolean.TRUE : null;
      }
    });
    closeForm();
  }

  @Test
  public void aboutNamesTheSession() throws Exception
  {
    // the company is the status bar's (another test may change it)
    String company = texts(s_framework).replaceFirst("(?s).*ERP: (\\d+) .*", "$1");
    openBusinessPartners();
    choose("Help", "About");
    waitFor(message("Session tccom1100m000 (Business partners), company " + company));
    clickOn(m_robot, waitFor(ClientRun.find(s_framework, AbstractButton.class, "OK")));
    closeForm();
  }

  @Test
  public void fileCloseClosesTheForm() throws Exception
  {
    openBusinessPartners();
    choose("File", "Close");
    waitFor(gone("Alpha Trading"));
  }

  @Test
  public void sendToOffersTheMailLinkOfASessionTheClientStarted() throws Exception
  {
    // the stand-in answers the client's start as its primary session: File > Send to has the link's entries
    openBusinessPartners();
    JMenu sendTo = (JMenu)choose("File", "Send to", true);
    waitFor(item(sendTo, "Mail recipient"));
    m_robot.keyPress(KeyEvent.VK_ESCAPE);
    m_robot.keyRelease(KeyEvent.VK_ESCAPE);
    m_robot.keyPress(KeyEvent.VK_ESCAPE);
    m_robot.keyRelease(KeyEvent.VK_ESCAPE);
    closeForm();
  }

  @Test
  public void runProgramOpensATypedSession() throws Exception
  {
    choose("Tools", "Run program...", false);
    final JDialog dialog = waitFor(dialog());
    JTextComponent code = waitFor(ClientRun.find(dialog, JTextComponent.class));
    type(code, "tccom1100m000");
    clickOn(m_robot, waitFor(ClientRun.find(dialog, AbstractButton.class, "OK")));
    waitFor(text(s_framework, "Alpha Trading"));
    closeForm();
    // opened again, the dialog offers the session from its history
    choose("Tools", "Run program...", false);
    final JDialog again = waitFor(dialog());
    waitFor(text(again, "tccom1100m000"));
    clickOn(m_robot, waitFor(ClientRun.find(again, AbstractButton.class, "Cancel")));
  }

  @Test
  public void aWrongSessionCodeShowsTheServersMessage() throws Exception
  {
    choose("Tools", "Run program...", false);
    final JDialog dialog = waitFor(dialog());
    type(waitFor(ClientRun.find(dialog, JTextComponent.class)), "xxcom9999m000");
    clickOn(m_robot, waitFor(ClientRun.find(dialog, AbstractButton.class, "OK")));
    waitFor(message("Session xxcom9999m000 does not exist"));
    clickOn(m_robot, waitFor(ClientRun.find(waitFor(dialog()), AbstractButton.class, "OK")));
  }

  @Test
  public void aCustomizationIsSavedAndLoaded() throws Exception
  {
    openBusinessPartners();
    choose("View", "Customize");
    // the customize form: the Text field's label button opens the label's dialog, where the new
    // label is typed; Save and close keeps it
    XWidget text = waitFor(new Callable<XWidget>()
    {
      public XWidget call()
      {
        for (XWidget w : all(s_framework, XWidget.class))
          if ("tccom100.txta".equals(w.getFieldName()) && !all(w, ImageButton.class).isEmpty())
            return w;
        return null;
      }
    });
    // clicked where its small icon (16x16, blank) stands in the field's corner
    ClientRun.press(m_robot, all(text, ImageButton.class).get(0), new Rectangle(16, 16), InputEvent.BUTTON1_DOWN_MASK, 1);
    JDialog labelDialog = waitFor(dialog());
    JTextComponent label = waitFor(ClientServerRunTest.text(labelDialog, "Text"));
    type(label, "");
    m_robot.keyPress(KeyEvent.VK_CONTROL);
    m_robot.keyPress(KeyEvent.VK_A);
    m_robot.keyRelease(KeyEvent.VK_A);
    m_robot.keyRelease(KeyEvent.VK_CONTROL);
    type(label, "Remarks");
    clickOn(m_robot, waitFor(ClientRun.find(labelDialog, AbstractButton.class, "OK")));
    clickOn(m_robot, waitFor(ClientRun.find(s_framework, AbstractButton.class, "Save and close")));
    // "The customization has been changed."
    clickOn(m_robot, waitFor(ClientRun.find(waitFor(dialog()), AbstractButton.class, "OK")));
    closeForm();
    // opened again, the form loads the customization: the field has the new label
    openBusinessPartners();
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return texts(s_framework).contains("Remarks\n") ? Boolean.TRUE : null;
      }
    });
    closeForm();
  }

  @Test
  public void changeCompanySwitchesTheStatusBarsCompany() throws Exception
  {
    clickOn(m_robot, waitFor(item((JMenu)choose("Options", "ERP", false), "Change company...")));
    JTextComponent company = waitFor(ClientServerRunTest.text(s_framework, ""));
    type(company, "200");
    m_robot.keyPress(KeyEvent.VK_TAB);
    m_robot.keyRelease(KeyEvent.VK_TAB);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return texts(s_framework).contains("ERP: 200 (Sales office)") ? Boolean.TRUE : null;
      }
    });
  }

  @Test
  public void showMandatoryFieldsSwitchesTheIndicationOn() throws Exception
  {
    JMenu erp = (JMenu)choose("Options", "ERP", false);
    clickOn(m_robot, waitFor(item(erp, "Show mandatory fields")));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return s_framework.isMandatoryFieldIndicationOn() ? Boolean.TRUE : null;
      }
    });
    // the stand-in's Business partner field is mandatory: its label shows the marker; switched off, it goes
    openBusinessPartners();
    waitFor(marker(true));
    clickOn(m_robot, waitFor(item((JMenu)choose("Options", "ERP", false), "Show mandatory fields")));
    choose("View", "Next record");
    waitFor(marker(false));
    closeForm();
  }

  /** The label of the Business partner field shows the mandatory marker (as it paints it), or not. */
  private static Callable<Boolean> marker(final boolean a_shown)
  {
    return new Callable<Boolean>()
    {
      public Boolean call() throws Exception
      {
        Method showMandatory = XWidget.class.getDeclaredMethod("showMandatory");
        showMandatory.setAccessible(true);
        for (XLabel label : all(s_framework, XLabel.class))
          if ("tccom100.bpid".equals(label.getFieldName()) && showMandatory.invoke(label).equals(a_shown))
            return Boolean.TRUE;
        return null;
      }
    };
  }

  /** A showing window shows the message. */
  private static Callable<Boolean> message(final String a_text)
  {
    return new Callable<Boolean>()
    {
      public Boolean call()
      {
        for (Window win : Window.getWindows())
          if (win.isShowing() && texts(win).replace("&nbsp;", " ").contains(a_text))
            return Boolean.TRUE;
        return null;
      }
    };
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
        for (JMenu m : all(s_framework, JMenu.class))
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

  /** Closes the form with its window's x. */
  private void closeForm() throws Exception
  {
    clickOn(m_robot, waitFor(ClientRun.find(s_framework, AbstractButton.class, "x")));
    waitFor(gone("Alpha Trading"));
  }

  /** The text is no longer shown. */
  private static Callable<Boolean> gone(final String a_text)
  {
    return new Callable<Boolean>()
    {
      public Boolean call()
      {
        return texts(s_framework).contains(a_text) ? null : Boolean.TRUE;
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
        for (Tree t : all(s_framework, Tree.class, false))
          if ("erp".equals(((TreeNode)t.getModel().getRoot()).getBackend()) && t.getRowCount() > 0)
            return t;
        return null;
      }
    });
    if (!tree.isShowing())
      ClientServerRunTest.showTree(tree);
    if (tree.getRowCount() == 2)
      ClientServerRunTest.click(tree, 0);
    waitFor(rows(tree, 4));
    ClientServerRunTest.click(tree, 1);
    waitFor(text(s_framework, "Alpha Trading"));
  }

}

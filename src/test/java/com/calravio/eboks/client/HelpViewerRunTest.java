package com.calravio.eboks.client;

import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.inWindows;
import static com.calravio.webtop.client.init.ClientRun.press;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.NavigationWindowEBoks;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.init.ClientRun;
import com.calravio.webtop.client.init.WebUI;
import com.calravio.workflow.client.LoginDialog;

import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import standin.erp.ErpStandIn;

/**
 * A user logged on to the server's own servlets (in-process, "local" base URL, the sample help tree
 * as eboks.basepath) opens help pages: from the help pane's contents tree, as one click on each node
 * does, for the field of a form, and a term of the glossary. The tests share one client and depend on their name order: the
 * first takes the window's first help page as the one it opened, which the second's pages would precede.
 * Needs a display (run under xvfb-run).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpViewerRunTest
{
  /**
   * This is not a rule: start creates the folder itself, and ClientRun.stop is handed it at the
   * end.
   */
  private static final TemporaryFolder s_tmp = new TemporaryFolder();
  private static WebUI s_webui;
  private static ErpStandIn s_standIn;
  /** the client, started once: the help server keeps its help folder */
  private static Framework s_framework;

  @BeforeClass
  public static void start() throws Exception
  {
    s_tmp.create();
    s_standIn = new ErpStandIn(0, null, null, s_tmp.newFolder("erp")).start();
    final Path from = Paths.get("src/main/webapp/WEB-INF/config/help");
    final Path help = s_tmp.newFolder("help").toPath();
    // Only files are copied. Each file's parent folders are made first, since Files.copy does not
    // create them.
    for (Path p : (Iterable<Path>)Files.walk(from)::iterator)
      if (!Files.isDirectory(p))
      {
        Files.createDirectories(help.resolve(from.relativize(p)).getParent());
        Files.copy(p, help.resolve(from.relativize(p)));
      }
    // The help server's eboks.basepath points at the copy, so anything it writes lands in the
    // temporary folder.
    ClientRun.configure(s_tmp, ClientRun.properties(s_standIn,
      "<CATEGORY NAME=\"General\"><PROPERTY NAME=\"eboks.basepath\">" + help + "</PROPERTY></CATEGORY>"));

    s_webui = new WebUI();
    // One client for all tests, so the tests are order dependent, as the class comment says.
    s_framework = ClientRun.startWithNewProfile(s_webui);
  }

  @AfterClass
  public static void stop() throws Exception
  {
    ClientRun.stop(s_webui, s_standIn, s_tmp);
  }

  @Test(timeout = 120000)
  public void aHelpPageOpensFromTheContentsTree() throws Exception
  {
    NavigationWindowEBoks pane = waitFor(find(s_framework, NavigationWindowEBoks.class, null, false));
    // the contents tree: ERP help > Common data > Business partners
    TreeNode node = pane.getTOCTree().getRootNode();
    // Each level's children arrive from the server later, so every step waits for the child with
    // that label.
    for (String label : new String[] {"ERP help", "Common data", "Business partners"})
      node = waitFor(child(node, label));
    final TreeNode page = node;
    // The node is a Swing tree node, so its action runs on the event thread, and the test waits
    // until it has run.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        page.onAction();
      }
    });
    final EBoksForm form = waitFor(find(s_framework, EBoksForm.class));
    assertEquals("Business partners", form.getTitleForHeader().trim());
    assertTrue(form.getFormHtml(), form.getFormHtml().contains("Use this session to list the business partners"));
  }

  @Test(timeout = 120000)
  public void helpOnThisSessionShowsTheHelpOfTheFieldAndLeadsToItsPage() throws Exception
  {
    Robot robot = new Robot();
    // the workflow log-on of the start is cancelled; Tools > Run program opens Business partners
    press(robot, waitFor(find(waitFor(inWindows(LoginDialog.class, null)), AbstractButton.class, "Cancel")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    press(robot, waitFor(find(s_framework, JMenu.class, "Tools")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    press(robot, waitFor(inWindows(JMenuItem.class, "Run program...")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    AbstractButton ok = waitFor(inWindows(AbstractButton.class, "OK"));
    // The text field is looked up in the OK button's window, which is the Run program dialog.
    press(robot, waitFor(find(SwingUtilities.getWindowAncestor(ok), JTextComponent.class)), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    ClientRun.type(robot, "tccom1100m000");
    press(robot, ok, null, InputEvent.BUTTON1_DOWN_MASK, 1);
    // in the Name field, the form's Help > Help on this session
    press(robot, waitFor(field("Alpha Trading")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    // Several menus are named Help. The one lowest on screen is taken as the form's.
    JMenu formHelp = null;
    for (JMenu m : ClientRun.all(s_framework, JMenu.class))
      if (m.getText().equals("Help") && (formHelp == null || m.getLocationOnScreen().y > formHelp.getLocationOnScreen().y))
        formHelp = m;
    press(robot, formHelp, null, InputEvent.BUTTON1_DOWN_MASK, 1);
    press(robot, waitFor(inWindows(JMenuItem.class, "Help on this session")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    // The popup has its own window, so it is searched in all windows rather than in the framework.
    EBoksForm popup = waitFor(popupHelp());
    assertTrue(popup.getFormHtml(), popup.getFormHtml().contains(">The name of the business partner.</div>"));

    // its link "Go to the whole help" opens the session's page
    JEditorPane html = waitFor(find(popup, JEditorPane.class));
    String text = html.getDocument().getText(0, html.getDocument().getLength());
    // Offset +2 puts the click inside the link's text rather than on the edge of its first
    // character.
    press(robot, html, html.modelToView2D(text.indexOf("Go to the whole help") + 2).getBounds(), InputEvent.BUTTON1_DOWN_MASK, 1);
    // The popup is an EBoksForm too, so it is excluded. Only the active form that is not a popup
    // counts as the page.
    EBoksForm page = waitFor(new Callable<EBoksForm>()
    {
      public EBoksForm call()
      {
        AbstractFormWidget f = s_framework.getWorkbook().getActiveForm();
        return f instanceof EBoksForm && !((EBoksForm)f).isPopupHelp() ? (EBoksForm)f : null;
      }
    });
    assertTrue(page.getFormHtml(), page.getFormHtml().contains("Use this session to list the business partners"));
  }

  @Test(timeout = 120000)
  public void theGlossaryTabListsItsTermsAndShowsOne() throws Exception
  {
    Robot robot = new Robot();
    NavigationWindowEBoks pane = waitFor(find(s_framework, NavigationWindowEBoks.class, null, false));
    // the Glossary tab, a word's first letter and Enter: the terms that start with it
    JTabbedPane tabs = waitFor(find(pane, JTabbedPane.class, null, false));
    press(robot, tabs, tabs.getBoundsAt(tabs.indexOfTab("Glossary")), InputEvent.BUTTON1_DOWN_MASK, 1);
    Container glossary = (Container)tabs.getComponentAt(tabs.indexOfTab("Glossary"));
    press(robot, waitFor(find(glossary, JTextField.class)), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    ClientRun.type(robot, "s");
    // Enter lists the terms that start with the typed letter.
    robot.keyPress(KeyEvent.VK_ENTER);
    robot.keyRelease(KeyEvent.VK_ENTER);
    final Tree terms = waitFor(find(glossary, Tree.class));
    // The wait holds until exactly two rows show, the two s terms.
    assertEquals("session\nshortcut\n", waitFor(rows(terms, 2)));
    // a term opens to its entry, which shows the term's definition
    press(robot, terms, terms.getRowBounds(0), InputEvent.BUTTON1_DOWN_MASK, 1);
    // Opening "session" adds its entry, "Session", as row 1, under it and above "shortcut".
    assertEquals("session\nSession\nshortcut\n", waitFor(rows(terms, 3)));
    press(robot, terms, terms.getRowBounds(1), InputEvent.BUTTON1_DOWN_MASK, 1);
    EBoksForm entry = waitFor(new Callable<EBoksForm>()
    {
      public EBoksForm call()
      {
        for (Window w : Window.getWindows())
          for (EBoksForm f : ClientRun.all(w, EBoksForm.class))
            if (f.getFormHtml() != null && f.getFormHtml().contains("Session"))
              return f;
        return null;
      }
    });
    assertTrue(entry.getFormHtml(), entry.getFormHtml().contains("A form of the ERP application, started by its code."));
    // Only the chosen term's entry is shown, not the definition of "shortcut".
    assertFalse(entry.getFormHtml(), entry.getFormHtml().contains("shortcut bar"));
  }

  /** The labels of the tree's rows, a line each, once it shows a_count of them. */
  private static Callable<String> rows(final Tree a_tree, final int a_count)
  {
    return new Callable<String>()
    {
      public String call()
      {
        // While the count differs, the result is null, so a partly loaded tree is never read.
        if (a_tree.getRowCount() != a_count)
          return null;
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < a_count; i++)
          labels.append(((TreeNode)a_tree.getPathForRow(i).getLastPathComponent()).getLabel()).append('\n');
        return labels.toString();
      }
    };
  }

  /** The popup help of a field, once its page has come. */
  private static Callable<EBoksForm> popupHelp()
  {
    return new Callable<EBoksForm>()
    {
      public EBoksForm call()
      {
        // (it floats in a window of its own)
        for (Window w : Window.getWindows())
          for (EBoksForm f : ClientRun.all(w, EBoksForm.class))
            if (f.isPopupHelp() && f.getFormHtml() != null)
              return f;
        return null;
      }
    };
  }

  private static Callable<JTextComponent> field(final String a_text)
  {
    return new Callable<JTextComponent>()
    {
      public JTextComponent call()
      {
        // A field matches only when its whole text equals a_text.
        for (JTextComponent t : ClientRun.all(s_framework, JTextComponent.class))
          if (t.getText().equals(a_text))
            return t;
        return null;
      }
    };
  }

  /** The child of the node with the label, once the node's children have come from the server. */
  private static Callable<TreeNode> child(final TreeNode a_node, final String a_label)
  {
    return new Callable<TreeNode>()
    {
      public TreeNode call()
      {
        // Null while the node has no child with the label yet, which also covers children still
        // loading.
        for (int i = 0; i < a_node.getChildCount(); i++)
          if (a_label.equals(((TreeNode)a_node.getChildAt(i)).getLabel()))
            return (TreeNode)a_node.getChildAt(i);
        return null;
      }
    };
  }
}

package com.calravio.homepages.client;

import static com.calravio.webtop.client.init.ClientRun.click;
import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertEquals;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Login;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.init.ClientRun;
import com.calravio.webtop.client.init.WebUI;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * A home page creator logged on to the server's own servlets (in-process, "local" base URL) and
 * the business-logic server stand-in (at version Gemini) creates a home page with View > Create
 * home page..., adds an alert and a workload pane of the stand-in's records, saves it, closes it and
 * opens it again from the Home pages tree, all with the mouse and keyboard. Needs a display (run
 * under xvfb-run).
 */
public class HomePageRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private WebUI m_webui;
  private ErpStandIn m_standIn;
  private Robot m_robot;

  @After
  public void tearDown() throws Exception
  {
    ClientRun.stop(m_webui, m_standIn, m_tmp);
  }

  /** A mouse click in the middle of the component's rectangle. */
  void press(final Component a_component, final Rectangle a_rectangle) throws Exception
  {
    press(a_component, a_rectangle, InputEvent.BUTTON1_DOWN_MASK);
  }

  private void press(Component a_component, Rectangle a_rectangle, int a_button) throws Exception
  {
    ClientRun.press(m_robot, a_component, a_rectangle, a_button, 1);
  }

  private void type(String a_text)
  {
    ClientRun.type(m_robot, a_text);
  }

  private static <T extends Component> Callable<T> inWindows(Class<T> a_type, String a_text)
  {
    return ClientRun.inWindows(a_type, a_text);
  }

  /** The entry of the home page's title-bar menu (right click) with the text. */
  void pageMenu(HomePageForm a_form, String a_entry) throws Exception
  {
    // the page's own title bar, not one of its panes'
    final Component page = SwingUtilities.getAncestorOfClass(com.jidesoft.docking.DockableFrame.class, a_form);
    press(waitFor(new Callable<Component>()
    {
      public Component call()
      {
        for (Component title : ClientRun.all((java.awt.Container)page, com.jidesoft.plaf.basic.BasicDockableFrameTitlePane.class))
          if (SwingUtilities.getAncestorOfClass(com.jidesoft.docking.DockableFrame.class, title) == page)
            return title;
        return null;
      }
    }), null, InputEvent.BUTTON3_DOWN_MASK);
    press(waitFor(inWindows(JMenuItem.class, a_entry)), null);
  }

  /**
   * Adds the pane the entry of the page's menu names with the first predefined pane the business-logic server
   * offers (the stand-in's Business partners), shows the item of the label and gives it once shown.
   */
  private ShortcutItem addPane(HomePageForm a_form, String a_entry, final String a_item) throws Exception
  {
    pageMenu(a_form, a_entry);
    final WorkLoadSettings settings = waitFor(inWindows(WorkLoadSettings.class, null));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        // the chosen pane's title, once the list is there
        return ClientRun.all(settings, JTextField.class).get(0).getText().isEmpty() ? null : Boolean.TRUE;
      }
    });
    press(waitFor(find(settings, javax.swing.AbstractButton.class, "OK")), null);
    // the pane lists the records as items: one is chosen in its personalize dialog
    javax.swing.AbstractButton item = waitFor(inWindows(javax.swing.JCheckBox.class, a_item));
    press(item, null);
    press(waitFor(find(SwingUtilities.getAncestorOfClass(com.calravio.webtop.client.dialogs.InternalFrame.class, item),
      javax.swing.AbstractButton.class, "OK")), null);
    return waitFor(new Callable<ShortcutItem>()
    {
      public ShortcutItem call()
      {
        for (ShortcutItem shortcut : ClientRun.all(m_webui.getFramework(), ShortcutItem.class))
          if (shortcut.getCleanText() != null && shortcut.getCleanText().startsWith(a_item))
            return shortcut;
        return null;
      }
    });
  }

  /** Logs on to a new home page creator's profile and creates the home page sales (View > Create home page...). */
  HomePageForm createHomePage() throws Exception
  {
    m_tmp.create();
    // the stand-in is at version Gemini, from which on home pages can be created
    m_standIn = new ErpStandIn(0, null, null, m_tmp.newFolder("erp")).start();
    File contexts = m_tmp.newFolder("uc");
    ClientRun.configure(m_tmp, ClientRun.properties(m_standIn, "<CATEGORY NAME=\"General\">"
      + "<PROPERTY NAME=\"webtop.user.context.dir\">" + contexts + "</PROPERTY></CATEGORY>"));
    m_robot = new Robot();

    m_webui = new WebUI();
    final Framework framework = ClientRun.start(m_webui, "local", "english");
    Login login = waitFor(find(framework, Login.class));
    ClientRun.logOn(login, "secret1");
    click(login, "New");
    final JTextField profileName = waitFor(find(login, JTextField.class));
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        profileName.setText("main");
      }
    });
    click(login, "OK");
    waitFor(find(login, javax.swing.AbstractButton.class, "Open"));
    // the administrator makes the new profile a home page creator's
    File wuc = new File(contexts, "jdoe/standin/main.wuc");
    Files.write(wuc.toPath(), new String(Files.readAllBytes(wuc.toPath()), StandardCharsets.UTF_8)
      .replaceFirst("<USERCONTEXT ", "<USERCONTEXT ROLE=\"homepagecreator\" ").getBytes(StandardCharsets.UTF_8));
    click(login, "Open");
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return framework.isInitialized() ? Boolean.TRUE : null;
      }
    });

    // the start's messages (the help without its content, the workflow log-on) are put away
    for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(200))
    {
      javax.swing.AbstractButton details = inWindows(javax.swing.AbstractButton.class, "Details").call();
      if (details != null)
        press(waitFor(find(details.getParent(), javax.swing.AbstractButton.class, "OK")), null);
      javax.swing.AbstractButton cancel = inWindows(javax.swing.AbstractButton.class, "Cancel").call();
      if (cancel != null)
        press(cancel, null);
    }
    press(waitFor(find(framework, javax.swing.JMenu.class, "View")), null);
    press(waitFor(inWindows(JMenuItem.class, "Create home page...")), null);
    HomePageSettings settings = waitFor(inWindows(HomePageSettings.class, null));
    java.util.List<JTextField> fields = ClientRun.all(settings, JTextField.class);
    press(fields.get(0), null);
    type("hp1");
    // a click while the dialog is still being placed is lost: click again
    for (int i = 0; i < 5 && !fields.get(1).isFocusOwner(); i++)
      press(fields.get(1), null);
    type("sales");
    press(waitFor(find(settings, javax.swing.AbstractButton.class, "OK")), null);
    HomePageForm form = waitFor(find(framework, HomePageForm.class));
    assertEquals("sales", form.getTitleForTab());
    return form;
  }

  @Test(timeout = 180000)
  public void aHomePageIsCreatedFromTheViewMenuGetsPanesAndOpensAgainWithThemFromItsTree() throws Exception
  {
    HomePageForm form = createHomePage();
    final Framework framework = m_webui.getFramework();
    // an alert pane shows an item with its count, a workload pane's item opens its session on its record
    assertEquals("Gamma Tools (1)", addPane(form, "Add alert pane", "Gamma Tools").getCleanText());
    ShortcutItem item = addPane(form, "Add workload pane", "Beta Supplies");
    // the page is saved from its title bar's menu, then closed
    pageMenu(form, "Save home page");
    press(item, null);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        String texts = "|";
        for (javax.swing.text.JTextComponent field : ClientRun.all(framework, javax.swing.text.JTextComponent.class))
          texts += field.getText() + "|";
        return texts.contains("|BP0002|Beta Supplies|") ? Boolean.TRUE : null;
      }
    });
    form.getTabPage().closeByUserAndWait();

    // the Home pages tree lists the page; a click opens it again
    final Tree tree = waitFor(new Callable<Tree>()
    {
      public Tree call() throws Exception
      {
        for (Tree t : ClientRun.all(framework, Tree.class, false))
          if (t.getModel().getChildCount(t.getModel().getRoot()) > 0
            && "hp1".equals(t.getModel().getChild(t.getModel().getRoot(), 0).toString()))
            return t;
        return null;
      }
    });
    final com.jidesoft.docking.FrameContainer tabs = (com.jidesoft.docking.FrameContainer)SwingUtilities
      .getAncestorOfClass(com.jidesoft.docking.FrameContainer.class, tree);
    // the tab strip scrolls: backward until the tab is in sight
    for (int i = 0; i < 10 && tabs.getBoundsAt(tabs.indexOfTab("Home Pages")).x < 0; i++)
      for (javax.swing.AbstractButton arrow : ClientRun.all(tabs, javax.swing.AbstractButton.class))
        if ("Scroll Backward".equals(arrow.getToolTipText()))
          press(arrow, null);
    press(tabs, tabs.getBoundsAt(tabs.indexOfTab("Home Pages")));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return tree.isShowing() ? Boolean.TRUE : null;
      }
    });
    final Rectangle[] row = new Rectangle[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        Object root = tree.getModel().getRoot();
        row[0] = tree.getPathBounds(new TreePath(new Object[] { root, tree.getModel().getChild(root, 0) }));
      }
    });
    press(tree, row[0]);
    HomePageForm reopened = waitFor(find(framework, HomePageForm.class));
    assertEquals("sales", reopened.getTitleForTab());
    // with its panes, their items shown (laid out in the pane on view)
    waitFor(new Callable<ShortcutItem>()
    {
      public ShortcutItem call()
      {
        for (ShortcutItem shown : ClientRun.all(reopened, ShortcutItem.class))
          if (shown.getWidth() > 0)
            return shown;
        return null;
      }
    });
    assertEquals(2, ClientRun.all(reopened, WorkLoadForm.class, false).size());
  }
}

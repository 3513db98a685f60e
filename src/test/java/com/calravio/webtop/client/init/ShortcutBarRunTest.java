package com.calravio.webtop.client.init;

import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static com.calravio.webtop.client.init.ProfileRunTest.click;
import static com.calravio.webtop.client.init.ProfileRunTest.read;
import static com.calravio.webtop.client.init.ProfileRunTest.shownIn;
import static org.junit.Assert.assertTrue;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Login;
import com.calravio.webtop.client.groupbar.GroupBar;
import com.calravio.webtop.client.utils.CheckTree;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * The shortcut bar's Export and Import shortcuts, driven with the mouse and keys. Needs a display
 * (run under xvfb-run).
 */
public class ShortcutBarRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private ErpStandIn m_standIn;
  private WebUI m_webui;
  private Framework m_framework;

  @Before
  public void startWithNewProfile() throws Exception
  {
    m_tmp.create();
    m_standIn = new ErpStandIn(0, null, null, m_tmp.newFolder("erp")).start();
    ClientRun.configure(m_tmp, ClientRun.properties(m_standIn, ProfileRunTest.sampleHelp(m_tmp)));
    m_webui = new WebUI();
    m_framework = ClientRun.startWithNewProfile(m_webui);
    // with jdoe's startup session (Languages) open
    waitFor(() -> m_framework.isInitialized() && ClientRun.texts(m_framework).contains("English\n") ? Boolean.TRUE : null);
    ClientServerRunTest.cancelWorkflowLogOn();
  }

  @After
  public void tearDown() throws Exception
  {
    ClientRun.stop(m_webui, m_standIn, m_tmp);
  }

  @Test
  public void shortcutsExportedWithoutAnUncheckedGroupAndImportedBack() throws Exception
  {
    final Robot robot = new Robot();
    // Used only until Exit; after the new log-on the bar is taken from the new framework.
    GroupBar first = m_framework.getShortcutPanel().getGroupbar();
    // a second group, work: the bar's popup menu, New group, its name and Enter
    ClientRun.press(robot, first.getContentActiveGroup(), null, InputEvent.BUTTON3_DOWN_MASK, 1);
    click(waitFor(shownIn(JMenuItem.class, "New group")));
    // The name field must show before typing, since the Robot types into whatever has the focus.
    waitFor(shownIn(JTextComponent.class));
    ClientRun.type(robot, "work\n");
    // in it a web page shortcut (New shortcut, its page and name), kept at Exit and loaded at the next log-on without a path
    click(waitFor(find(first, GroupBar.Group.class, "work")));
    ClientRun.press(robot, first.getContentActiveGroup(), null, InputEvent.BUTTON3_DOWN_MASK, 1);
    click(waitFor(shownIn(JMenuItem.class, "New shortcut")));
    // The dialog is found as the internal frame around its "Web page" choice.
    final Container shortcut = SwingUtilities.getAncestorOfClass(JInternalFrame.class, waitFor(shownIn(JRadioButton.class, "Web page")));
    // each field focused and showing its text before the next click, and the dialog gone before Exit
    List<JTextComponent> fields = ClientRun.all(shortcut, JTextComponent.class);
    // Field 0 takes the page, field 1 the name.
    ClientServerRunTest.type(m_framework, fields.get(0), "www.example.org", fields.get(1));
    ClientServerRunTest.type(m_framework, fields.get(1), "page", fields.get(0));
    click(waitFor(find(shortcut, AbstractButton.class, "OK")));
    waitFor(() -> shortcut.isShowing() ? null : Boolean.TRUE);
    Login login = ClientRun.exit(m_webui, m_framework);
    ClientRun.logOn(login, "secret1");
    ClientRun.click(login, "Open");
    ClientServerRunTest.cancelWorkflowLogOn();
    // The log-on builds a new framework; m_framework is replaced so the rest of the test uses it.
    m_framework = waitFor(() -> m_webui.getFramework().isInitialized() ? m_webui.getFramework() : null);
    final GroupBar bar = m_framework.getShortcutPanel().getGroupbar();
    // Export shortcuts: the dialog's tree lists the groups; Shortcuts is unchecked, so the file has only work, its page with an empty path
    final File file = new File(m_tmp.getRoot(), "work.scs");
    ClientRun.press(robot, bar.getContentActiveGroup(), null, InputEvent.BUTTON3_DOWN_MASK, 1);
    click(waitFor(shownIn(JMenuItem.class, "Export shortcuts")));
    CheckTree tree = waitFor(shownIn(CheckTree.class));
    // Clicking the Shortcuts row unchecks that group, so the export leaves it out.
    ClientRun.press(robot, tree, tree.getRowBounds(waitFor(row(tree, "Shortcuts"))), InputEvent.BUTTON1_DOWN_MASK, 1);
    Container dialog = SwingUtilities.getAncestorOfClass(JInternalFrame.class, tree);
    // The path field is clicked so the typed path goes into it.
    click(waitFor(find(dialog, JTextComponent.class)));
    ClientRun.type(robot, file.getPath());
    click(waitFor(find(dialog, AbstractButton.class, "OK")));
    // Export writes the file on its own; the test waits until the file exists before reading it.
    waitFor(() -> file.exists() ? Boolean.TRUE : null);
    assertTrue(read(file), read(file).contains("[work]") && !read(file).contains("[Shortcuts]") && read(file).contains("path=\"\""));
    // Import shortcuts of that file, not replacing: its tree shows the group in rows of the text's height, and OK adds it again
    ClientRun.press(robot, bar.getContentActiveGroup(), null, InputEvent.BUTTON3_DOWN_MASK, 1);
    click(waitFor(shownIn(JMenuItem.class, "Import shortcuts")));
    tree = waitFor(shownIn(CheckTree.class));
    dialog = SwingUtilities.getAncestorOfClass(JInternalFrame.class, tree);
    click(waitFor(find(dialog, JTextComponent.class)));
    // The Tab leaves the field; after that the tree is expected to list the file's groups.
    ClientRun.type(robot, file.getPath() + "\t");
    Rectangle work = tree.getRowBounds(waitFor(row(tree, "work")));
    // A row lower than the font's line height would cut the text.
    assertTrue(work.toString(), work.height >= tree.getFontMetrics(tree.getFont()).getHeight());
    // Clicking this option turns replacing off. With replacing on, the count of two below would
    // not be reached.
    click(waitFor(find(dialog, AbstractButton.class, "Replace shortcuts with the same name")));
    click(waitFor(find(dialog, AbstractButton.class, "OK")));
    // Two groups named work: the one already on the bar and the imported one.
    waitFor(() -> Collections.list(bar.getGroupElements()).stream().filter(g -> "work".equals(((GroupBar.Group)g).getText())).count() == 2 ? Boolean.TRUE : null);
  }

  /** The row of the tree that shows the text. */
  private static Callable<Integer> row(final JTree a_tree, final String a_text)
  {
    // Null while no row shows the text yet, because the tree may still be filling.
    return () -> {
      for (int i = 0; i < a_tree.getRowCount(); i++)
        if (a_text.equals(a_tree.getPathForRow(i).getLastPathComponent().toString()))
          return i;
      return null;
    };
  }
}

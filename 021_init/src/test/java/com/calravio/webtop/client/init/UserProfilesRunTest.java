package com.calravio.webtop.client.init;

import static com.calravio.webtop.client.init.ClientRun.all;
import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calravio.admin.client.forms.UserProfilesForm;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The admin console's User Profiles form (WebUI local admin), used with the mouse. Needs a display
 * (run under xvfb-run).
 */
public class UserProfilesRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private WebUI m_webui;

  @After
  public void tearDown() throws Exception
  {
    ClientRun.stop(m_webui, null, m_tmp);
  }

  /** Clicks with the mouse on the row labelled a_label (row a_row if null) of a tree under the root; the tree. */
  private static Tree clickRow(final Container a_root, final String a_label, final int a_row) throws Exception
  {
    final Object[] at = waitFor(new Callable<Object[]>()
    {
      public Object[] call()
      {
        for (Tree tree : all(a_root, Tree.class))
          for (int row = 0; row < tree.getRowCount(); row++)
            if (a_label == null ? row == a_row : a_label.equals(((TreeNode)tree.getPathForRow(row).getLastPathComponent()).getLabel()))
              return tree.getRowBounds(row) == null ? null : new Object[] {tree, tree.getRowBounds(row)};
        return null;
      }
    });
    Rectangle r = (Rectangle)at[1];
    ClientRun.press(new Robot(), (Tree)at[0], new Rectangle(r.x, r.y, 10, r.height), InputEvent.BUTTON1_DOWN_MASK, 1);
    return (Tree)at[0];
  }

  @Test
  public void toggleRoleIsOfferedForAProfileOnlyNotForItsUser() throws Exception
  {
    AdminConsoleRunTest.configureWithSampleHelp(m_tmp, "");
    File profiles = new File(System.getProperty("WT_CONFIGPATH"), "usercontexts/jdoe/standin");
    profiles.mkdirs();
    FileWriter profile = new FileWriter(new File(profiles, "main.wuc"));
    profile.write("<?xml version=\"1.0\"?>\n<USERCONTEXT NAME=\"main\">\n</USERCONTEXT>\n");
    profile.close();
    m_webui = new WebUI();
    final Framework framework = AdminConsoleRunTest.logOnToAdministration(m_webui);
    clickRow(framework, "Administration", 0);
    clickRow(framework, "User Profiles", 0);
    final UserProfilesForm form = waitFor(find(framework, UserProfilesForm.class));
    final JButton toggleRole = waitFor(find(form, JButton.class, "Toggle role"));

    clickRow(form, "jdoe", 0);
    clickRow(form, null, 1); // the profile main
    assertTrue(toggleRole.isEnabled());
    final Tree users = clickRow(form, "jdoe", 0);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return users.getMinSelectionRow() == 0 ? Boolean.TRUE : null;
      }
    });
    assertFalse(toggleRole.isEnabled());
  }
}

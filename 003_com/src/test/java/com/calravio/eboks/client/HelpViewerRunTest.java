package com.calravio.eboks.client;

import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.NavigationWindowEBoks;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.init.ClientRun;
import com.calravio.webtop.client.init.WebUI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * A user logged on to the server's own servlets (in-process, "local" base URL, the sample help tree
 * as eboks.basepath) opens a help page from the help pane's contents tree, as one click on each node
 * does. Needs a display (run under xvfb-run).
 */
public class HelpViewerRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private WebUI m_webui;
  private ErpStandIn m_standIn;

  @After
  public void tearDown() throws Exception
  {
    ClientRun.stop(m_webui, m_standIn, m_tmp);
  }

  @Test(timeout = 120000)
  public void aHelpPageOpensFromTheContentsTree() throws Exception
  {
    m_tmp.create();
    m_standIn = new ErpStandIn(0, null, null, m_tmp.newFolder("erp")).start();
    final Path from = Paths.get("001_com/src/main/webapp/WEB-INF/config/help");
    final Path help = m_tmp.newFolder("help").toPath();
    for (Path p : (Iterable<Path>)Files.walk(from)::iterator)
      if (!Files.isDirectory(p))
      {
        Files.createDirectories(help.resolve(from.relativize(p)).getParent());
        Files.copy(p, help.resolve(from.relativize(p)));
      }
    ClientRun.configure(m_tmp, ClientRun.properties(m_standIn,
      "<CATEGORY NAME=\"General\"><PROPERTY NAME=\"eboks.basepath\">" + help + "</PROPERTY></CATEGORY>"));

    m_webui = new WebUI();
    final Framework framework = ClientRun.startWithNewProfile(m_webui);

    NavigationWindowEBoks pane = waitFor(find(framework, NavigationWindowEBoks.class, null, false));
    // the contents tree: ERP help > Common data > Business partners
    TreeNode node = pane.getTOCTree().getRootNode();
    for (String label : new String[] {"ERP help", "Common data", "Business partners"})
      node = waitFor(child(node, label));
    final TreeNode page = node;
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        page.onAction();
      }
    });
    final EBoksForm form = waitFor(find(framework, EBoksForm.class));
    assertEquals("Business partners", form.getTitleForHeader().trim());
    assertTrue(form.getFormHtml(), form.getFormHtml().contains("Use this session to list the business partners"));
  }

  /** The child of the node with the label, once the node's children have come from the server. */
  private static Callable<TreeNode> child(final TreeNode a_node, final String a_label)
  {
    return new Callable<TreeNode>()
    {
      public TreeNode call()
      {
        for (int i = 0; i < a_node.getChildCount(); i++)
          if (a_label.equals(((TreeNode)a_node.getChildAt(i)).getLabel()))
            return (TreeNode)a_node.getChildAt(i);
        return null;
      }
    };
  }
}

package com.calravio.dem.client;

import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertEquals;

import com.calravio.dem.client.processviewer.DiaViewer;
import com.calravio.dem.client.processviewer.vcomponents.vComponent;
import com.calravio.dem.client.processviewer.vcomponents.vDiagramContainer;
import com.calravio.dem.client.processviewer.vcomponents.vText;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.init.ClientRun;
import com.calravio.webtop.client.init.WebUI;
import com.calravio.workflow.client.LoginDialog;
import com.jidesoft.docking.FrameContainer;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * A user logged on to the server's own servlets (in-process, "local" base URL) and the
 * business-logic server stand-in opens a process of the Business Processes tree with the mouse:
 * the process expands to its process flow, which opens the process viewer with the process's
 * diagram, where a click on an activity's symbol starts the activity. Needs a display (run under xvfb-run).
 */
public class ProcessViewerRunTest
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

  private void press(Component a_component, Rectangle a_rectangle) throws Exception
  {
    ClientRun.press(m_robot, a_component, a_rectangle, InputEvent.BUTTON1_DOWN_MASK, 1);
  }

  /** The bounds of the tree's row with the label (and type, if given), once it is shown. */
  private static Callable<Rectangle> row(final Tree a_tree, final String a_label, final String a_type)
  {
    return new Callable<Rectangle>()
    {
      public Rectangle call()
      {
        for (int i = 0; i < a_tree.getRowCount(); i++)
        {
          TreeNode node = (TreeNode)a_tree.getPathForRow(i).getLastPathComponent();
          if (a_label.equals(node.getLabel()) && (a_type == null || a_type.equals(node.getType())))
            return a_tree.getRowBounds(i);
        }
        return null;
      }
    };
  }

  @Test(timeout = 180000)
  public void aProcessOpensInTheViewerWithItsDiagram() throws Exception
  {
    m_tmp.create();
    m_standIn = new ErpStandIn(0, null, null, m_tmp.newFolder("erp")).start();
    ClientRun.configure(m_tmp, ClientRun.properties(m_standIn, "").replace("</CATEGORY>",
      "<PROPERTY NAME=\"dem\">com.calravio.dem.server.Backend</PROPERTY></CATEGORY>"));
    m_robot = new Robot();
    m_webui = new WebUI();
    final Framework framework = ClientRun.startWithNewProfile(m_webui);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return framework.isInitialized() ? Boolean.TRUE : null;
      }
    });
    // jdoe's startup session (Languages) opens; the start's messages are put away as they come, the
    // help without its content and the workflow log-on: a press on the tabs while they are up is lost
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return ClientRun.texts(framework).contains("English\n") ? Boolean.TRUE : null;
      }
    });
    press(waitFor(find(waitFor(ClientRun.inWindows(AbstractButton.class, "Details")).getParent(), AbstractButton.class, "OK")), null);
    final LoginDialog logOn = waitFor(ClientRun.inWindows(LoginDialog.class, null));
    ClientRun.clickWhileShowing(logOn, waitFor(find(logOn, AbstractButton.class, "Cancel")));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call() throws Exception
      {
        return logOn.isShowing() || ClientRun.inWindows(AbstractButton.class, "Details").call() != null ? null : Boolean.TRUE;
      }
    });

    final Tree tree = waitFor(new Callable<Tree>()
    {
      public Tree call() throws Exception
      {
        for (Tree t : ClientRun.all(framework, Tree.class, false))
          if (t.getModel().getChildCount(t.getModel().getRoot()) > 0
            && t.getModel().getChild(t.getModel().getRoot(), 0) instanceof DEMNodeProvider.DEMTreeNode)
            return t;
        return null;
      }
    });
    FrameContainer tabs = (FrameContainer)SwingUtilities.getAncestorOfClass(FrameContainer.class, tree);
    // the tab strip scrolls: backward until the tab is in sight
    for (int i = 0; i < 10 && tabs.getBoundsAt(tabs.indexOfTab("Business Processes")).x < 0; i++)
      for (AbstractButton arrow : ClientRun.all(tabs, AbstractButton.class))
        if ("Scroll Backward".equals(arrow.getToolTipText()))
          press(arrow, null);
    press(tabs, tabs.getBoundsAt(tabs.indexOfTab("Business Processes")));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return tree.isShowing() ? Boolean.TRUE : null;
      }
    });

    // the role, the process, then its process flow
    press(tree, waitFor(row(tree, "Sales representative", null)));
    press(tree, waitFor(row(tree, "Order to cash", "process")));
    press(tree, waitFor(row(tree, "Process flow", "processflow")));
    PVForm form = waitFor(find(framework, PVForm.class));
    assertEquals("ORDER", form.getProcessId());
    // the diagram of the getDiagram reply is laid out in the viewer: a symbol for each activity, with its name
    final vDiagramContainer diagram = waitFor(find(form, vDiagramContainer.class));
    assertEquals("Approve discount\nCheck credit\nInvoicing\nLanguages\nMaster data\nOrder portal\nPrice list\n", waitFor(new Callable<String>()
    {
      public String call()
      {
        // the names (wrapped at their marks ^), a line each in their order, once it has any
        List<String> names = new ArrayList<String>();
        for (Object c : diagram.getVComponents())
          if (c instanceof vText)
            names.add(((vText)c).getText().replace("^", "").trim() + "\n");
        Collections.sort(names);
        return names.isEmpty() ? null : String.join("", names);
      }
    }));

    // a click on the Languages symbol opens its session, a second one besides the startup session's
    assertEquals(1, languages(framework));
    final vComponent symbol = diagram.getVGraphOject("10").getComponent();
    final Rectangle bounds = new Rectangle((int)(symbol.getXPos() * diagram.getZoom()), (int)(symbol.getYPos() * diagram.getZoom()),
      (int)(symbol.getWidth() * diagram.getZoom()), (int)(symbol.getHeight() * diagram.getZoom()));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return symbol.contains((int)bounds.getCenterX(), (int)bounds.getCenterY()) ? Boolean.TRUE : null;
      }
    });
    press(diagram, bounds);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return languages(framework) == 2 ? Boolean.TRUE : null;
      }
    });

    // a change of skin puts a new viewer in the old one's place
    final ViewerPanel panel = waitFor(find(form, ViewerPanel.class, null, false));
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        panel.changeSkin(null);
      }
    });
    assertEquals(Collections.singletonList(panel.getView()), ClientRun.all(panel, DiaViewer.class, false));
  }

  /** The forms of the session Languages. */
  private static int languages(Framework a_framework)
  {
    int n = 0;
    for (AbstractFormWidget form : ClientRun.all(a_framework, AbstractFormWidget.class, false))
      if ("tcmcs0146m000".equals(form.getFormCode()))
        n++;
    return n;
  }
}

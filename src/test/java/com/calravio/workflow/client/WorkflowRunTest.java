package com.calravio.workflow.client;

import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertTrue;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Login;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.dialogs.CalendarDialog;
import com.calravio.webtop.client.init.ClientRun;
import com.calravio.webtop.client.init.WebUI;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.servlet.LocalRequests;
import com.calravio.workflow.wfcontroller.WFController;
import com.jidesoft.docking.FrameContainer;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * A user logged on to the server's web application (in Jetty, in-process), the
 * business-logic server stand-in and the workflow server stand-in logs on to workflow with the
 * workflow log-on, opens the work list from the Workflow tree, opens a work item, executes it,
 * reassigns another and views the first one's attachment, and executes an item of each other kind
 * (local program, vote, session, data-entry form), with the mouse and keyboard. Needs a display
 * (run under xvfb-run).
 */
public class WorkflowRunTest
{
  /**
   * Created by hand in start and removed by ClientRun.stop, since no rule runs around these static
   * methods.
   */
  private static final TemporaryFolder s_tmp = new TemporaryFolder();
  private static WebUI s_webui;
  private static ErpStandIn s_standIn;
  private static Robot s_robot;
  private static Server s_server;
  private static WorkListForm s_list;
  private static Tree s_tree;
  /** the attachment's file, downloaded to the temporary folder other runs share: this run's own */
  private static final String NOTES = "wfrun-notes-" + ProcessHandle.current().pid() + ".txt";

  @AfterClass
  public static void stop() throws Exception
  {
    // a program that an item started and a failed test left running would keep the run waiting
    ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
    ClientRun.stop(s_webui, s_standIn, s_tmp);
    // Null when start failed before Jetty was started.
    if (s_server != null)
      s_server.stop();
  }

  private static void press(Component a_component, Rectangle a_rectangle, int a_button, int a_count) throws Exception
  {
    ClientRun.press(s_robot, a_component, a_rectangle, a_button, a_count);
  }

  private static void press(Component a_component, Rectangle a_rectangle) throws Exception
  {
    press(a_component, a_rectangle, InputEvent.BUTTON1_DOWN_MASK, 1);
  }

  private static void type(String a_text)
  {
    ClientRun.type(s_robot, a_text);
  }

  private static <T extends Component> Callable<T> inWindows(Class<T> a_type, String a_text)
  {
    return ClientRun.inWindows(a_type, a_text);
  }

  /** The bounds of the tree's row with the label, once it is shown. */
  private static Callable<Rectangle> row(final Tree a_tree, final String a_label)
  {
    return new Callable<Rectangle>()
    {
      public Rectangle call() throws InterruptedException
      {
        // the row where it stays: the tree's children come from another thread
        Rectangle bounds = find();
        // Half a second between two looks; a row that moved in between counts as not shown yet.
        Thread.sleep(500);
        return bounds != null && bounds.equals(find()) ? bounds : null;
      }

      private Rectangle find()
      {
        for (int i = 0; i < a_tree.getRowCount(); i++)
          if (a_label.equals(((TreeNode)a_tree.getPathForRow(i).getLastPathComponent()).getLabel()))
            return a_tree.getRowBounds(i);
        return null;
      }
    };
  }

  /** The first showing component under the root (in any window if null) whose text is the text. */
  private static Callable<Component> text(final java.awt.Container a_root, final String a_text)
  {
    return new Callable<Component>()
    {
      public Component call() throws Exception
      {
        // With no root every window is searched, through this same callable; with a root only the
        // components under it.
        for (Window w : a_root == null ? Window.getWindows() : new Window[0])
        {
          Component c = text(w, a_text).call();
          if (c != null)
            return c;
        }
        for (Component c : a_root == null ? new java.util.ArrayList<Component>() : ClientRun.all(a_root, Component.class))
          if (a_text.equals(textOf(c)))
            return c;
        return null;
      }
    };
  }

  /** The component's text, or null. */
  private static Object textOf(Component a_component) throws Exception
  {
    try
    {
      // Found by reflection, so labels, buttons and text fields all count; a component without
      // getText gives null.
      return a_component.getClass().getMethod("getText").invoke(a_component);
    }
    catch (NoSuchMethodException e)
    {
      return null;
    }
  }

  /** The component once it is there and enabled. */
  private static <T extends Component> Callable<T> enabled(final Callable<T> a_component)
  {
    return new Callable<T>()
    {
      public T call() throws Exception
      {
        T c = a_component.call();
        return c != null && c.isEnabled() ? c : null;
      }
    };
  }

  /** The showing component under the root on the row of the item with the name: a row header, or with the text. */
  private static Callable<Component> inRow(final java.awt.Container a_root, final String a_name, final String a_text)
  {
    return () ->
    {
      Component name = text(a_root, a_name).call();
      for (Component c : name == null ? new java.util.ArrayList<Component>()
        : ClientRun.all(a_root, (Class<? extends Component>)(a_text == null ? com.calravio.webtop.client.widgets.XGrid.RowHeader.class : Component.class)))
        if (Math.abs(c.getLocationOnScreen().y - name.getLocationOnScreen().y) <= name.getHeight() / 2
          && (a_text == null || a_text.equals(textOf(c))))
          return c;
      return null;
    };
  }

  /** Executes the work list's item with the name (selected by its row header). */
  private static void execute(String a_name) throws Exception
  {
    // The click lands near the row header's top left corner.
    press(waitFor(inRow(s_list, a_name, null)), new Rectangle(1, 1, 4, 16));
    press(waitFor(enabled(text(null, "Execute"))), null);
  }

  /**
   * The servers and the client, with the workflow stand-in's data as shipped and a text attachment
   * of the first item's process, log on to workflow and open the work list.
   */
  @BeforeClass
  public static void start() throws Exception
  {
    s_tmp.create();
    // the workflow stand-in's data as shipped, with a text attachment of the first item's process
    File data = s_tmp.newFile("wfserver.xml");
    // The attachment goes right after the opening tag of process 11, which $1 keeps. Its content
    // is Base64 text.
    Files.writeString(data.toPath(), new String(WFController.class.getResourceAsStream("wfserver.xml").readAllBytes(), "UTF-8")
      .replaceFirst("(<PROCESS ID=\"11\"[^>]*>)", "$1<ATTACHMENT NAME=\"notes\" FILENAME=\"" + NOTES + "\">"
        + java.util.Base64.getEncoder().encodeToString("Order notes".getBytes()) + "</ATTACHMENT>"));
    // The tests below read back the same file to check what the workflow server wrote.
    System.setProperty(WFController.DATA_PROPERTY, data.getPath());
    // the stand-in's data as shipped gives the user the workflow tree (worktop_trees WLH)
    s_standIn = new ErpStandIn(0, null, null, s_tmp.newFolder("erp")).start();
    // the shipped configuration's workflow server
    ClientRun.configure(s_tmp, ClientRun.properties(s_standIn,
      "<CATEGORY NAME=\"workflow\"><PROPERTY NAME=\"server\">wfserver</PROPERTY></CATEGORY>"));
    s_robot = new Robot();
    s_webui = new WebUI();
    // the web application served by Jetty, as the attachments' file transfer goes over HTTP
    s_server = LocalRequests.startWebapp();
    // The client's base URL is the servlets URL without its servlet/ part.
    final Framework framework = ClientRun.start(s_webui, LocalRequests.servlets(s_server).replace("servlet/", ""), "english");
    Login login = waitFor(find(framework, Login.class));
    ClientRun.logOn(login, "secret1");
    ClientRun.openNewProfile(login);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return framework.isInitialized() ? Boolean.TRUE : null;
      }
    });

    // the workflow log-on (server and user filled in) takes the workflow password; the help
    // without its content is put away first
    LoginDialog logOn = waitFor(inWindows(LoginDialog.class, null));
    // For 3 seconds, every 200 ms, a help message with Details is closed by its OK. The loop
    // always runs the whole 3 seconds, since the message can show late.
    for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(200))
    {
      AbstractButton details = inWindows(AbstractButton.class, "Details").call();
      if (details != null)
        press(waitFor(find(details.getParent(), AbstractButton.class, "OK")), null);
    }
    press(waitFor(find(logOn, JPasswordField.class)), null);
    type("wfpass");
    press(waitFor(find(logOn, AbstractButton.class, "OK")), null);

    final Tree tree = waitFor(new Callable<Tree>()
    {
      public Tree call() throws Exception
      {
        for (Tree t : ClientRun.all(framework, Tree.class, false))
          if (t.getModel().getChildCount(t.getModel().getRoot()) > 0
            && t.getModel().getChild(t.getModel().getRoot(), 0) instanceof WorkflowNodeProvider.WorkflowTreeNode)
            return t;
        return null;
      }
    });
    FrameContainer tabs = (FrameContainer)SwingUtilities.getAncestorOfClass(FrameContainer.class, tree);
    // The Workflow tab is pressed, so the tree shows before its rows are clicked.
    press(tabs, tabs.getBoundsAt(tabs.indexOfTab("Workflow")));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return tree.isShowing() ? Boolean.TRUE : null;
      }
    });
    press(tree, waitFor(row(tree, "Workflow")));
    press(tree, waitFor(row(tree, "Work list")));
    s_list = waitFor(find(framework, WorkListForm.class));
    s_tree = tree;
  }

  @Test(timeout = 180000)
  public void aWorkItemIsOpenedExecutedAndAnotherReassignedAndAnAttachmentViewed() throws Exception
  {
    // Every test acts on items no other test touches, while the work list and the tree are shared
    // by all of them.
    final WorkListForm list = s_list;

    // a work item is opened (its properties)
    press(waitFor(inRow(list, "Approve order 4711", null)), new Rectangle(1, 1, 4, 16));
    // clicked again (after the double-click time) it stays the one selected
    s_robot.delay(1000);
    press(waitFor(inRow(list, "Approve order 4711", null)), new Rectangle(1, 1, 4, 16));
    press(waitFor(enabled(text(null, "Properties"))), null);
    final PropertiesDialog properties = waitFor(inWindows(PropertiesDialog.class, null));
    waitFor(text(properties, "Order 4711"));
    // closed with Enter (its OK) once the focus is in it: its window, just shown on a display with no window manager, can show on
    // screen where the toolkit did not place it (at 0,0 for the toolkit), so clicks at its OK can miss
    waitFor(() -> SwingUtilities.isDescendingFrom(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), properties) ? Boolean.TRUE : null);
    type("\n");
    waitFor(() -> properties.isShowing() ? null : Boolean.TRUE);

    // its attachment is viewed: the desktop's opener (xdg-open) runs on the downloaded file the
    // handler of text files that the test's environment names (pom.xml, src/test/xdg)
    press(waitFor(enabled(inWindows(AbstractButton.class, "Attachments"))), null);
    AttachmentsForm attachments = waitFor(inWindows(AttachmentsForm.class, null));
    press(waitFor(inRow(attachments, "notes", null)), new Rectangle(1, 1, 4, 16));
    press(waitFor(enabled(text(attachments, "View"))), null);
    final File viewed = new File(SystemUtil.getTemporaryDirectory() + NOTES);
    // The opener is the child process whose command ends in xdg-open and the file, and whose
    // descendants run tail -f on that file.
    ProcessHandle opener = waitFor(() -> ProcessHandle.current().children()
      .filter(p -> p.info().commandLine().orElse("").endsWith("xdg-open " + viewed)
        && p.descendants().anyMatch(d -> d.info().commandLine().orElse("").endsWith("tail -f " + viewed)))
      .findFirst().orElse(null));
    // the opener and its handler end, then the attachments are closed
    opener.descendants().forEach(ProcessHandle::destroy);
    opener.destroy();
    // Deleted so the downloaded file does not stay in the shared temporary folder.
    viewed.delete();
    press(waitFor(inWindows(AbstractButton.class, "Close")), null);

    // it is executed
    press(waitFor(enabled(text(null, "Execute"))), null);
    ChoiceFormDialog choice = waitFor(inWindows(ChoiceFormDialog.class, null));
    press(waitFor(find(choice, AbstractButton.class, "approve")), null);
    // the executed item is completed
    waitFor(() -> text(list, "Approve order 4711").call() == null ? Boolean.TRUE : null);

    // the other is reassigned to the manager
    press(waitFor(inRow(list, "Check stock 4712", null)), new Rectangle(1, 1, 4, 16));
    press(waitFor(enabled(text(null, "Reassign"))), null);
    ReassignDialog reassign = waitFor(inWindows(ReassignDialog.class, null));
    // the group's users: manager to the assigned ones (the right one of the arrows)
    final javax.swing.JList<?> users = ClientRun.all(reassign, javax.swing.JList.class).get(0);
    final Rectangle[] manager = new Rectangle[1];
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        for (int i = 0; i < users.getModel().getSize(); i++)
          if ("manager".equals(users.getModel().getElementAt(i)))
            manager[0] = users.getCellBounds(i, i);
        return manager[0] != null ? Boolean.TRUE : null;
      }
    });
    // The manager is selected first, then the second image button moves it.
    press(users, manager[0]);
    // clicked where its small icon (16x16, blank) stands
    press(ClientRun.all(reassign, com.calravio.webtop.client.widgets.ImageButton.class).get(1), new Rectangle(16, 16));
    press(waitFor(find(reassign, AbstractButton.class, "OK")), null);
    // the reassigned item leaves the work list
    waitFor(new Callable<Boolean>()
    {
      public Boolean call() throws Exception
      {
        return text(list, "Check stock 4712").call() == null ? Boolean.TRUE : null;
      }
    });
  }

  @Test(timeout = 180000)
  public void aLocalApplicationItemStartsItsProgram() throws Exception
  {
    execute("Edit delivery note 4713");
    // the item's program (xedit, Debian package x11-apps) with its arguments, the files it edits
    ProcessHandle editor = waitFor(() -> ProcessHandle.current().children()
      .filter(p -> p.info().commandLine().orElse("").endsWith("xedit /etc/hosts /etc/hostname")).findFirst().orElse(null));
    // ended by the test, it has not run to its end
    editor.destroy();
    press(waitFor(find(waitFor(ClientRun.showing("The program cannot be started:xedit")), AbstractButton.class, "OK")), null);
  }

  @Test(timeout = 180000)
  public void aVoteIsTakenAndTheItemLeavesTheWorkList() throws Exception
  {
    execute("Vote on supplier Delta");
    press(waitFor(find(waitFor(inWindows(ChoiceFormDialog.class, null)), AbstractButton.class, "yes")), null);
    // the voter's item leaves the work list; the vote is in the stand-in's data
    waitFor(() -> text(s_list, "Vote on supplier Delta").call() == null ? Boolean.TRUE : null);
    // The workflow server has written the vote to the data file by the time the item leaves the
    // list.
    String data = Files.readString(new File(System.getProperty(WFController.DATA_PROPERTY)).toPath());
    assertTrue(data, data.contains("<VOTE CHOICE=\"yes\" USER=\"jdoe\"/>"));
  }

  @Test(timeout = 180000)
  public void aSessionItemOfAnotherVersionGivesTheVersionMessage() throws Exception
  {
    execute("Check languages of order 4715");
    // the item is of version 5, the stand-in's ERP back end of the latest version
    Window message = waitFor(ClientRun.showing("This activity needs Session (version 5), but the application is Session."));
    press(waitFor(find(message, AbstractButton.class, "OK")), null);
  }

  @Test(timeout = 180000)
  public void aFormsValuesAreCheckedAndGoBackWithTheAnswer() throws Exception
  {
    execute("Enter delivery of order 4716");
    ChoiceFormDialog form = waitFor(inWindows(ChoiceFormDialog.class, null));
    // the number of parcels is a whole number
    Component parcels = waitFor(text(form, "1"));
    // A triple click selects the field's text, so the typing replaces it.
    press(parcels, null, InputEvent.BUTTON1_DOWN_MASK, 3);
    type("x");
    press(waitFor(find(form, AbstractButton.class, "send")), null);
    // The non-number is refused with a message, and the form stays open to be corrected.
    press(waitFor(find(waitFor(ClientRun.showing("The data entered are not valid.")), AbstractButton.class, "OK")), null);
    press(parcels, null, InputEvent.BUTTON1_DOWN_MASK, 3);
    type("3");
    press(waitFor(text(form, "Road Express")), null, InputEvent.BUTTON1_DOWN_MASK, 3);
    type("city couriers");
    // the delivery date is picked in the calendar of the (blank) button beside it: the 21st of its month
    press(waitFor(find(waitFor(find(form, DateField.class)), AbstractButton.class)), null);
    CalendarDialog calendar = waitFor(inWindows(CalendarDialog.class, null));
    press(waitFor(text(calendar, "21")), null);
    press(waitFor(find(calendar, AbstractButton.class, "OK")), null);
    press(waitFor(find(form, AbstractButton.class, "send")), null);
    // the item is completed and the values are in the stand-in's data
    waitFor(() -> text(s_list, "Enter delivery of order 4716").call() == null ? Boolean.TRUE : null);
    String data = Files.readString(new File(System.getProperty(WFController.DATA_PROPERTY)).toPath());
    assertTrue(data, data.contains("<ATTRIBUTE NAME=\"Parcels\" TYPE=\"STRING\" VALUE=\"3\"/>"));
    assertTrue(data, data.contains("<ATTRIBUTE NAME=\"Carrier\" TYPE=\"STRING\" VALUE=\"city couriers\"/>"));
    // The expected value is the calendar at this instant with its day of month set to 21, in the
    // default time zone, the same day the calendar dialog picks.
    Calendar delivery = new Calendar.Builder().setInstant(1262908800000L).build();
    delivery.set(Calendar.DAY_OF_MONTH, 21);
    assertTrue(data, data.contains("<ATTRIBUTE NAME=\"Delivery\" TYPE=\"STRING\" VALUE=\"" + delivery.getTimeInMillis() + "\"/>"));
  }

  @Test(timeout = 180000)
  public void aSessionItemOpensItsSession() throws Exception
  {
    execute("Check partner of order 4714");
    // the session of its WORKFLOW call info, Business partners, shows its first record
    final FrameContainer tabs = (FrameContainer)SwingUtilities.getAncestorOfClass(FrameContainer.class, s_list);
    waitFor(() -> tabs.indexOfTab("Business partners") >= 0 && ClientRun.texts(tabs).contains("Alpha Trading\n") ? Boolean.TRUE : null);
    press(tabs, tabs.getBoundsAt(tabs.indexOfTab("Work list")));
    waitFor(() -> s_list.isShowing() ? Boolean.TRUE : null);
  }

  @Test(timeout = 180000)
  public void aProcessIsCreatedWithTheNameTyped() throws Exception
  {
    // a template's node (the Templates folder opens the template list) opens the process creation,
    // where the process name, at first the template's, is typed over
    press(s_tree, waitFor(row(s_tree, "Templates")));
    press(s_tree, waitFor(row(s_tree, "Order approval")));
    final CreateProcessDialog create = waitFor(inWindows(CreateProcessDialog.class, null));
    press(waitFor(() -> ClientRun.all(create, javax.swing.JTextField.class).stream().filter(Component::isEnabled).findFirst().orElse(null)),
      null, InputEvent.BUTTON1_DOWN_MASK, 3);
    type("order 4800");
    press(waitFor(find(create, AbstractButton.class, "OK")), null);
    final FrameContainer tabs = (FrameContainer)SwingUtilities.getAncestorOfClass(FrameContainer.class, s_list);
    press(tabs, tabs.getBoundsAt(tabs.indexOfTab("Work list")));
    waitFor(() -> s_list.isShowing() ? Boolean.TRUE : null);
    // the new process has the name typed
    final File data = new File(System.getProperty(WFController.DATA_PROPERTY));
    // The file is read again until the new process is written to it.
    waitFor(() -> Files.readString(data.toPath()).contains("NAME=\"order 4800\"") ? Boolean.TRUE : null);
  }
}

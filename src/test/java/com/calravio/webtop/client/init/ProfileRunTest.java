package com.calravio.webtop.client.init;

import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.trusted.SystemUtil;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * The main window, driven with the mouse: the Fonts and skin dialog keeps the
 * profile's skin, Help shows the introduction of the sample help, and a shortcut made from the
 * ERP tree is in the server's copy of the profile after Exit, whose values keep their CDATA sections.
 * Needs a display (run under xvfb-run).
 */
public class ProfileRunTest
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
    ClientRun.configure(m_tmp, ClientRun.properties(m_standIn, sampleHelp(m_tmp)));
    m_webui = new WebUI();
    m_framework = ClientRun.startWithNewProfile(m_webui);
    // The startup session must be open before its x can be clicked below.
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        // with jdoe's startup session (Languages) open
        return m_framework.isInitialized() && m_framework.getWorkbook() != null && ClientRun.texts(m_framework).contains("English\n") ? Boolean.TRUE : null;
      }
    });
    ClientServerRunTest.cancelWorkflowLogOn();
    // the startup session is closed with its window's x: the test starts with no session open
    ClientServerRunTest.clickOn(new Robot(), waitFor(find(m_framework, AbstractButton.class, "x")));
    // TRUE only once "English\n" is gone from the texts, that is, once the startup session's
    // window has closed.
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return ClientRun.texts(m_framework).contains("English\n") ? null : Boolean.TRUE;
      }
    });
  }

  /** The server's General settings with a copy of the sample help in the folder, so the help pane has its content. */
  static String sampleHelp(TemporaryFolder a_tmp) throws IOException
  {
    // Relative to the "basedir" system property, or to the working directory when that property is
    // not set.
    final Path help = new File(System.getProperty("basedir", "."), "src/main/webapp/WEB-INF/config/help").toPath();
    final Path helpCopy = a_tmp.newFolder("help").toPath();
    // Files.walk yields the folders too. They are skipped, and each file's parent folders are made
    // first, since Files.copy creates no folders. The target folder is new and empty, so no copy
    // meets an existing file.
    Files.walk(help).forEach(f -> {
      try
      {
        if (!Files.isDirectory(f))
        {
          Files.createDirectories(helpCopy.resolve(help.relativize(f)).getParent());
          Files.copy(f, helpCopy.resolve(help.relativize(f)));
        }
      }
      catch (IOException e)
      {
        // The lambda may not throw the checked IOException, so it is wrapped and leaves through
        // forEach.
        throw new UncheckedIOException(e);
      }
    });
    return "<CATEGORY NAME=\"General\"><PROPERTY NAME=\"eboks.basepath\">" + helpCopy + "</PROPERTY></CATEGORY>";
  }

  @After
  public void tearDown() throws Exception
  {
    ClientRun.stop(m_webui, m_standIn, m_tmp);
  }

  @Test
  public void skinKeptHelpShownAndShortcutSavedOnTheServerAtExit() throws Exception
  {
    // The new profile starts with the SSA skin, and the dialog must keep it.
    assertEquals("SSA", look());

    // View > Fonts and skin shows the profile's skin, and OK keeps it
    click(waitFor(find(m_framework, JMenu.class, "View")));
    click(waitFor(shownIn(JMenuItem.class, "Fonts and skin...")));
    // the dialog (shown as a window of its own) with the skin box
    final JComboBox skin = waitFor(shownIn(JComboBox.class));
    // The dialog's own window, used to find its OK and to wait until it closes.
    final Window chooser = SwingUtilities.getWindowAncestor(skin);
    assertEquals("SSA", skin.getSelectedItem());
    click(waitFor(find(chooser, AbstractButton.class, "OK")));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return chooser.isShowing() ? null : Boolean.TRUE;
      }
    });
    assertEquals("SSA", look());
    // The skin is also kept as the look and feel class in a cookie property.
    assertEquals("com.calravio.laf.SSALookAndFeel", SystemUtil.getCookieProperty("skin"));
    // the note that the skin is used at the next log-on
    click(waitFor(dialogSaying("log on again")));

    // Help > Help with no session open shows the client's own introduction topic
    click(waitFor(find(m_framework, JMenu.class, "Help")));
    // The Help menu and its item share the text, so JMenu instances are skipped and the item is
    // clicked.
    click(waitFor(new Callable<JMenuItem>()
    {
      public JMenuItem call() throws Exception
      {
        for (Window w : Window.getWindows())
          for (JMenuItem item : ClientRun.all(w, JMenuItem.class))
            if (!(item instanceof JMenu) && "Help".equals(item.getText()))
              return item;
        return null;
      }
    }));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        // Whitespace is collapsed so line breaks in the shown help text don't split the phrase.
        return ClientRun.texts(m_framework).replaceAll("\\s+", " ").contains("the navigation pane lists their menus") ? Boolean.TRUE : null;
      }
    });

    // a shortcut made with the ERP tree's popup menu (right click on Common data, Create shortcut)
    final File saved = new File(System.getProperty("WT_CONFIGPATH"), "usercontexts/jdoe/standin/main.wuc");
    final Tree tree = waitFor(new Callable<Tree>()
    {
      public Tree call()
      {
        // The ERP back end's tree, once it has rows, since row 0 is clicked below.
        for (Tree t : ClientRun.all(m_framework, Tree.class, false))
          if ("erp".equals(((TreeNode)t.getModel().getRoot()).getBackend()) && t.getRowCount() > 0)
            return t;
        return null;
      }
    });
    ClientServerRunTest.showTree(tree);
    // A right click on row 0, Common data, opens the tree's popup menu.
    ClientRun.press(new Robot(), tree, tree.getRowBounds(0), InputEvent.BUTTON3_DOWN_MASK, 1);
    click(waitFor(shownIn(JMenuItem.class, "Create shortcut")));
    // Not yet in the server's copy: the shortcut is written at Exit.
    assertTrue(!read(saved).contains("Common data"));

    // Exit gives the log-on screen again, and the server's copy has the change
    ClientRun.exit(m_webui, m_framework);
    assertTrue(read(saved).contains("Common data"));
    // a value the client read as a CDATA section is written back as one (the server's readers take only those)
    assertTrue(read(saved), read(saved).contains("<![CDATA[standin]]>"));
  }

  /** The profile's skin name (the stored value is "name=skin" or the skin alone). */
  private String look() throws Exception
  {
    final String[] look = new String[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // Read on the event dispatch thread; the array carries the value out of the Runnable.
        String value = UserContext.getInstance(m_framework.getCommLib()).getWUCValue("webtop", "framework", "look", "NameValue");
        // Keeps the text after the first '=': "x=SSA" gives "SSA". With no '=', indexOf gives -1
        // and the whole value is kept.
        look[0] = value.substring(value.indexOf('=') + 1);
      }
    });
    return look[0];
  }

  static String read(File a_file) throws Exception
  {
    return new String(Files.readAllBytes(a_file.toPath()), StandardCharsets.UTF_8);
  }

  /** Presses and releases the mouse in the middle of the component, as a user does. */
  static void click(final Component a_component) throws Exception
  {
    final Point[] at = new Point[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        at[0] = new Point(a_component.getWidth() / 2, a_component.getHeight() / 2);
      }
    });
    // The middle point is read on the event dispatch thread, then turned into screen coordinates
    // for the Robot.
    at[0] = ClientRun.onScreen(a_component, at[0]);
    Robot robot = new Robot();
    // 50 ms between the Robot's events, so move, press and release arrive as separate steps.
    robot.setAutoDelay(50);
    robot.mouseMove(at[0].x, at[0].y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    // Returns only after the event queue has handled the click.
    robot.waitForIdle();
  }

  /** The OK button of the showing dialog whose text has the words. */
  private static Callable<AbstractButton> dialogSaying(final String a_words)
  {
    return new Callable<AbstractButton>()
    {
      public AbstractButton call() throws Exception
      {
        Window w = ClientRun.showing(a_words).call();
        return w == null ? null : find(w, AbstractButton.class, "OK").call();
      }
    };
  }

  /** The first showing component of the type in any window. */
  static <T extends Component> Callable<T> shownIn(Class<T> a_type)
  {
    return shownIn(a_type, null);
  }

  /** The first showing component of the type (with the text, if given) in any window. */
  static <T extends Component> Callable<T> shownIn(final Class<T> a_type, final String a_text)
  {
    return new Callable<T>()
    {
      public T call() throws Exception
      {
        // The first match in Window.getWindows() order wins. When two such components show, the
        // result depends on that order.
        for (Window w : Window.getWindows())
        {
          T found = find(w, a_type, a_text).call();
          if (found != null)
            return found;
        }
        return null;
      }
    };
  }
}

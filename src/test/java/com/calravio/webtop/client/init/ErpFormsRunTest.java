package com.calravio.webtop.client.init;

import static com.calravio.webtop.client.init.ClientRun.all;
import static com.calravio.webtop.client.init.ClientRun.texts;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static com.calravio.webtop.client.init.ClientServerRunTest.clickOn;
import static com.calravio.webtop.client.init.ClientServerRunTest.shows;
import static com.calravio.webtop.client.init.ClientServerRunTest.text;
import static org.junit.Assert.assertEquals;

import com.calravio.erp.client.CPSController;
import com.calravio.erp.client.GBFTree;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.dialogs.CalendarDialog;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.widgets.ImageButton;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XLabel;
import com.calravio.webtop.client.widgets.XWidget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.text.JTextComponent;

import org.junit.After;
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
  /**
   * JUnit makes a new instance for each test, so each test gets its own Robot.
   */
  private final Robot m_robot;

  public ErpFormsRunTest() throws Exception
  {
    m_robot = new Robot();
    // Waits 20 ms after every robot event so the client keeps up with the keys and clicks.
    m_robot.setAutoDelay(20);
  }

  @BeforeClass
  public static void start() throws Exception
  {
    // The folder is created and deleted here by hand, since it is a plain static field and not a
    // class rule.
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
        // Each condition here returns null, not FALSE, while it does not hold yet.
        return s_framework.isInitialized() && texts(s_framework).contains("English\n") ? Boolean.TRUE : null;
      }
    });
    ClientServerRunTest.closeHelpError();
    // A new Robot, since this static setup has no instance and so no m_robot yet.
    clickOn(new Robot(), waitFor(ClientRun.find(s_framework, AbstractButton.class, "x")));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        // The status bar then names the starting company, Head office.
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

  /** A test that failed leaves no menu, dialog, message or form open for the tests after it. */
  @After
  public void closeWhatIsOpen() throws Exception
  {
    // At most 5 Escapes: each closes one menu level or one dialog.
    for (int i = 0; i < 5 && (MenuSelectionManager.defaultManager().getSelectedPath().length > 0 || dialog().call() != null); i++)
    {
      keys(KeyEvent.VK_ESCAPE);
      m_robot.waitForIdle();
    }
    // OK first, then the form's x, each at most 5 times, so a message is closed before the form
    // under it.
    for (String close : new String[] {"OK", "x"})
      for (int i = 0; i < 5 && ClientRun.find(s_framework, AbstractButton.class, close).call() != null; i++)
      {
        AbstractButton button = waitFor(ClientRun.find(s_framework, AbstractButton.class, close));
        // Clicked until the button no longer shows.
        clickUntil(shown(button), hidden(button));
      }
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
      // The last move, Previous record on the first record, must leave Alpha Trading showing.
      choose("View", move[0]);
      waitFor(shows(name, move[1]));
      waitFor(new Callable<Boolean>()
      {
        public Boolean call()
        {
          // Compared trimmed, so an empty text matches "".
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
        // The flavor is checked first so getData is not asked for text the clipboard does not
        // hold. Expected are 4 lines: code, name, country and the empty text.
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
    AbstractButton ok = waitFor(ClientRun.find(s_framework, AbstractButton.class, "OK"));
    clickUntil(shown(ok), hidden(ok));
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
    // Send to is a submenu, so the item chosen is a JMenu. It stays open for the check below.
    JMenu sendTo = (JMenu)choose("File", "Send to", true);
    waitFor(item(sendTo, "Mail recipient"));
    // Two Escapes: one closes the submenu, the other the File menu.
    m_robot.keyPress(KeyEvent.VK_ESCAPE);
    m_robot.keyRelease(KeyEvent.VK_ESCAPE);
    m_robot.keyPress(KeyEvent.VK_ESCAPE);
    m_robot.keyRelease(KeyEvent.VK_ESCAPE);
    closeForm();
  }

  @Test
  public void runProgramOpensATypedSession() throws Exception
  {
    // false: Tools is in the main window's menu bar, not the form's.
    choose("Tools", "Run program...", false);
    final JDialog dialog = waitFor(dialog());
    JTextComponent code = waitFor(ClientRun.find(dialog, JTextComponent.class));
    type(code, "tccom1100m000");
    clickUntil(ClientRun.find(dialog, AbstractButton.class, "OK"), hidden(dialog));
    waitFor(text(s_framework, "Alpha Trading"));
    closeForm();
    // opened again, the dialog offers the session from its history
    choose("Tools", "Run program...", false);
    final JDialog again = waitFor(dialog());
    waitFor(text(again, "tccom1100m000"));
    clickUntil(ClientRun.find(again, AbstractButton.class, "Cancel"), hidden(again));
  }

  @Test
  public void aGridShowsTheRecordsAndKeepsAChangedRow() throws Exception
  {
    // Countries is a grid session: its records in rows; a row's field changed is kept in that record
    runProgram("tcmcs0110m000");
    waitFor(text(s_framework, "Germany"));
    waitFor(text(s_framework, "United States"));
    JTextComponent netherlands = waitFor(text(s_framework, "Netherlands"));
    type(netherlands, "");
    selectAll();
    type(netherlands, "Holland");
    // Tab leaves the field, so the change reaches the row before the form closes.
    m_robot.keyPress(KeyEvent.VK_TAB);
    m_robot.keyRelease(KeyEvent.VK_TAB);
    closeForm();
    // Waits until the form is gone before the session is started again.
    waitFor(gone("Holland"));
    runProgram("tcmcs0110m000");
    waitFor(text(s_framework, "Holland"));
    waitFor(text(s_framework, "France"));
    closeForm();
  }

  @Test
  public void aTextSessionKeepsTheTextSaved() throws Exception
  {
    // Notes is a text session: its record's text in the editor; a line added and saved is there when it opens again
    runProgram("tttxt1100m000");
    JTextComponent text = waitFor(contains("Order the new catalogue."));
    type(text, "");
    m_robot.keyPress(KeyEvent.VK_CONTROL);
    // Ctrl+End puts the caret after the last character, so the text typed is appended.
    m_robot.keyPress(KeyEvent.VK_END);
    m_robot.keyRelease(KeyEvent.VK_END);
    m_robot.keyRelease(KeyEvent.VK_CONTROL);
    // (a second click would select the word at the end)
    ClientRun.type(m_robot, " visit beta supplies.");
    choose("File", "Save and exit");
    waitFor(gone("Order the new catalogue."));
    runProgram("tttxt1100m000");
    waitFor(contains("Order the new catalogue. visit beta supplies."));
    choose("File", "Exit");
    waitFor(gone("Order the new catalogue."));
  }

  @Test
  public void aPrintDialogPrintsOnTheDeviceTyped() throws Exception
  {
    // Print business partners is a print session: its dialog's device and copies, Print answers what it printed
    runProgram("ttstp1100m000");
    JTextComponent device = waitFor(text(s_framework, "LOCAL"));
    for (String[] print : new String[][] {{"XX", "Device XX does not exist"},
      {"PRINTER1", "1 copies of Business partners (3 records) printed on PRINTER1"}})
    {
      type(device, "");
      selectAll();
      type(device, print[0]);
      m_robot.keyPress(KeyEvent.VK_TAB);
      m_robot.keyRelease(KeyEvent.VK_TAB);
      clickUntil(ClientRun.find(s_framework, AbstractButton.class, "Print"), message(print[1]));
      AbstractButton ok = waitFor(ClientRun.find(s_framework, AbstractButton.class, "OK"));
      clickUntil(shown(ok), hidden(ok));
    }
    waitFor(gone("PRINTER1"));
  }

  @Test
  public void aTreeSessionListsAndExpandsItsNodes() throws Exception
  {
    // Business partners by country is a tree session: a node for each country holding its partners
    runProgram("tcgbf1100m000");
    final GBFTree tree = waitFor(ClientRun.find(s_framework, GBFTree.class));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        StringBuilder rows = new StringBuilder();
        // getRowCount counts only the visible rows, so the expected list has every country already
        // expanded.
        for (int i = 0; i < tree.getRowCount(); i++)
          rows.append(((TreeNode)tree.getPathForRow(i).getLastPathComponent()).getLabel()).append('\n');
        return rows.toString().equals("DE\nBeta Supplies\nNL\nAlpha Trading\nUS\nGamma Tools\n") ? Boolean.TRUE : null;
      }
    });
    // NL collapsed with the left key and expanded with the right one
    ClientServerRunTest.click(tree, 2);
    for (final int key : new int[] {KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT})
    {
      m_robot.keyPress(key);
      m_robot.keyRelease(key);
      waitFor(new Callable<Boolean>()
      {
        public Boolean call()
        {
          // After LEFT, row 2 must be collapsed (false); after RIGHT, expanded (true).
          return tree.isExpanded(2) == (key == KeyEvent.VK_RIGHT) ? Boolean.TRUE : null;
        }
      });
    }
    closeForm();
  }

  @Test
  public void aCompositeSessionShowsItsParts() throws Exception
  {
    // Languages and users is a composite session: the forms of both its sessions in its one tab
    runProgram("ttcps1100m000");
    final CPSController composite = waitFor(ClientRun.find(s_framework, CPSController.class));
    waitFor(text(composite, "English"));
    waitFor(text(composite, "John Doe"));
    clickUntil(ClientRun.find(s_framework, AbstractButton.class, "x"), hidden(composite));
  }

  @Test
  public void aComboBoxKeepsTheValuePicked() throws Exception
  {
    // Users' User type is a combo box: the value picked in its list is kept in the record
    JTextComponent name = openUsers();
    JTextComponent type = waitFor(text(s_framework, "Super user"));
    JComboBox<?> combo = (JComboBox<?>)SwingUtilities.getAncestorOfClass(JComboBox.class, type);
    // Child 0 of a basic combo box UI is its popup, whose list holds the entries.
    JList<?> list = ((ComboPopup)combo.getUI().getAccessibleChild(combo, 0)).getList();
    clickUntil(ClientRun.find(combo, JButton.class), ClientRun.find(list.getParent(), JList.class));
    // Cell 0 is the first entry, which is expected to be Normal.
    ClientRun.press(m_robot, list, list.getCellBounds(0, 0), InputEvent.BUTTON1_DOWN_MASK, 1);
    waitFor(shows(type, "Normal"));
    keptInTheRecord(name, type, "Normal");
  }

  @Test
  public void aZoomBringsTheChosenKeyBack() throws Exception
  {
    // Users' Business partner zooms (Ctrl+B) to Business partners on its partner: the next one (Page Down) saved and
    // closed comes back into the field
    JTextComponent name = openUsers();
    JTextComponent partner = waitFor(text(s_framework, "BP0001"));
    // Typing "" only gives the field the focus, so Ctrl+B zooms from it.
    type(partner, "");
    keys(KeyEvent.VK_CONTROL, KeyEvent.VK_B);
    waitFor(text(s_framework, "Alpha Trading"));
    keys(KeyEvent.VK_PAGE_DOWN);
    waitFor(text(s_framework, "Beta Supplies"));
    // Save and close is clicked until the partner field shows the key chosen, BP0002.
    clickUntil(ClientServerRunTest.command(s_framework, "file.save_and_close"), shows(partner, "BP0002"));
    // zoomed again, the previous one (Page Up) and Close: the field keeps its partner
    type(partner, "");
    keys(KeyEvent.VK_CONTROL, KeyEvent.VK_B);
    waitFor(text(s_framework, "Beta Supplies"));
    keys(KeyEvent.VK_PAGE_UP);
    waitFor(text(s_framework, "Alpha Trading"));
    clickUntil(ClientServerRunTest.command(s_framework, "file.close"), gone("Alpha Trading"));
    // Close, unlike Save and close, brings no key back, so BP0002 from the first zoom stays.
    assertEquals("BP0002", partner.getText());
    closeUsers(name);
  }

  @Test
  public void aDatePickedInTheCalendarIsKept() throws Exception
  {
    // Users' Valid until is a date: Ctrl+B in it opens the calendar on its date, the day clicked and OK fill it
    JTextComponent name = openUsers();
    JTextComponent date = waitFor(text(s_framework, "12/31/2027"));
    type(date, "");
    keys(KeyEvent.VK_CONTROL, KeyEvent.VK_B);
    CalendarDialog calendar = waitFor(ClientRun.inWindows(CalendarDialog.class, null));
    clickOn(m_robot, waitFor(label(calendar, "15")));
    // Day 15 clicked in December 2027 gives 12/15/2027 (month/day/year).
    clickUntil(ClientRun.find(calendar, AbstractButton.class, "OK"), shows(date, "12/15/2027"));
    keptInTheRecord(name, date, "12/15/2027");
  }

  @Test
  public void upInAnEmptyDateFillsItIn() throws Exception
  {
    // Users' Valid until emptied: Up puts a date in it (from today's); the date typed back is kept
    JTextComponent name = openUsers();
    final JTextComponent date = waitFor(new Callable<JTextComponent>()
    {
      public JTextComponent call()
      {
        // Found by field name, not text, since an earlier test may have changed the date.
        for (XEdit w : all(s_framework, XEdit.class))
          if ("ttaad200.vald".equals(w.getFieldName()))
            return (JTextComponent)w.getMainComponent();
        return null;
      }
    });
    // Kept so the date can be typed back after the check.
    String valid = date.getText();
    type(date, "");
    selectAll();
    keys(KeyEvent.VK_DELETE);
    waitFor(shows(date, ""));
    keys(KeyEvent.VK_UP);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        // Only the form is checked (dd/dd/dddd), not the date, since it comes from today's.
        return date.getText().matches("\\d\\d/\\d\\d/\\d{4}") ? Boolean.TRUE : null;
      }
    });
    selectAll();
    type(date, valid);
    keptInTheRecord(name, date, valid);
  }

  @Test
  public void aFieldsTextIsEditedInTheTextEditor() throws Exception
  {
    // Users' Note is a field's text: Edit > Text > Note opens the text editor on it; Save and exit shows the text
    // saved in the form's field, Exit drops a change
    JTextComponent name = openUsers();
    final JTextComponent note = waitFor(text(s_framework, "Sales team lead."));
    for (String[] edit : new String[][] { { " room 12.", "Save and exit" }, { " room 14.", "Exit" } })
    {
      clickOn(m_robot, waitFor(item((JMenu)choose("Edit", "Text", true), "Note")));
      // the editor's pane, not the form's field
      final JTextComponent editor = waitFor(new Callable<JTextComponent>()
      {
        public JTextComponent call()
        {
          for (JTextComponent t : all(s_framework, JTextComponent.class))
            if (t != note && t.isShowing() && t.getText().startsWith("Sales team lead."))
              return t;
          return null;
        }
      });
      type(editor, "");
      keys(KeyEvent.VK_CONTROL, KeyEvent.VK_END);
      // (lower case: no Shift is pressed)
      ClientRun.type(m_robot, edit[0]);
      choose("File", edit[1]);
      waitFor(hidden(editor));
      // The same text both times: the second round's Exit drops " room 14.", so " room 12." saved
      // in the first round stays.
      waitFor(shows(note, "Sales team lead. room 12."));
    }
    closeUsers(name);
  }

  /** The label with the text. */
  private static Callable<JLabel> label(final Container a_root, final String a_text)
  {
    return new Callable<JLabel>()
    {
      public JLabel call()
      {
        for (JLabel l : all(a_root, JLabel.class))
          if (l.getText().equals(a_text))
            return l;
        return null;
      }
    };
  }

  /** Presses the keys one after the other and lets them go. */
  private void keys(int... a_keys)
  {
    // Keys are pressed in order and released in reverse, so a modifier given first stays held.
    // keys(CONTROL, B) presses Ctrl, B, then releases B, Ctrl.
    for (int key : a_keys)
      m_robot.keyPress(key);
    for (int i = a_keys.length - 1; i >= 0; i--)
      m_robot.keyRelease(a_keys[i]);
  }

  /** The text component whose text contains the text. */
  private static Callable<JTextComponent> contains(final String a_text)
  {
    return new Callable<JTextComponent>()
    {
      public JTextComponent call()
      {
        for (JTextComponent t : all(s_framework, JTextComponent.class))
          if (t.getText().contains(a_text))
            return t;
        return null;
      }
    };
  }

  /** Starts the session with Tools > Run program... */
  private void runProgram(String a_code) throws Exception
  {
    choose("Tools", "Run program...", false);
    JDialog dialog = waitFor(dialog());
    // the code typed replaces the one the dialog offers from its history
    JTextComponent code = waitFor(ClientRun.find(dialog, JTextComponent.class));
    type(code, "");
    selectAll();
    type(code, a_code);
    // A plain click: the callers wait for the session's own text, not for the dialog to close.
    clickOn(m_robot, waitFor(ClientRun.find(dialog, AbstractButton.class, "OK")));
  }

  /** In the customize form, the field's label button opens the label's dialog, where the new label replaces the old. */
  private void relabel(final String a_field, String a_label, String a_newLabel) throws Exception
  {
    XWidget field = waitFor(new Callable<XWidget>()
    {
      public XWidget call()
      {
        // In the customize form, the widget holding an ImageButton is the one with the label
        // button.
        for (XWidget w : all(s_framework, XWidget.class))
          if (a_field.equals(w.getFieldName()) && !all(w, ImageButton.class).isEmpty())
            return w;
        return null;
      }
    });
    // clicked where its small icon (16x16, blank) stands in the field's corner
    ClientRun.press(m_robot, all(field, ImageButton.class).get(0), new Rectangle(16, 16), InputEvent.BUTTON1_DOWN_MASK, 1);
    JDialog labelDialog = waitFor(dialog());
    JTextComponent label = waitFor(ClientServerRunTest.text(labelDialog, a_label));
    type(label, "");
    selectAll();
    type(label, a_newLabel);
    clickUntil(ClientRun.find(labelDialog, AbstractButton.class, "OK"), hidden(labelDialog));
  }

  private void selectAll()
  {
    m_robot.keyPress(KeyEvent.VK_CONTROL);
    m_robot.keyPress(KeyEvent.VK_A);
    m_robot.keyRelease(KeyEvent.VK_A);
    m_robot.keyRelease(KeyEvent.VK_CONTROL);
  }

  @Test
  public void aWrongSessionCodeShowsTheServersMessage() throws Exception
  {
    choose("Tools", "Run program...", false);
    final JDialog dialog = waitFor(dialog());
    type(waitFor(ClientRun.find(dialog, JTextComponent.class)), "xxcom9999m000");
    clickUntil(ClientRun.find(dialog, AbstractButton.class, "OK"), message("Session xxcom9999m000 does not exist"));
    // The showing dialog now is the server's message.
    JDialog error = waitFor(dialog());
    clickUntil(ClientRun.find(error, AbstractButton.class, "OK"), hidden(error));
  }

  @Test
  public void aCustomizationIsSavedAndLoaded() throws Exception
  {
    openBusinessPartners();
    choose("View", "Customize");
    // the customize form: the Text field's label button opens the label's dialog, where the new
    // label is typed; Save and close keeps it
    relabel("tccom100.txta", "Text", "Remarks");
    clickUntil(ClientRun.find(s_framework, AbstractButton.class, "Save and close"), dialog());
    reopenedWithLabel("Remarks");
  }

  /** OK on "The customization has been changed."; opened again, the form loads the customization: the field has the new label. */
  private void reopenedWithLabel(final String a_label) throws Exception
  {
    JDialog changed = waitFor(dialog());
    clickUntil(ClientRun.find(changed, AbstractButton.class, "OK"), hidden(changed));
    closeForm();
    openBusinessPartners();
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return texts(s_framework).contains(a_label + "\n") ? Boolean.TRUE : null;
      }
    });
    closeForm();
  }

  @Test
  public void aCustomizationTheServerDidNotKeepIsSavedAgain() throws Exception
  {
    openBusinessPartners();
    choose("View", "Customize");
    // the Country field's label changed, as in aCustomizationIsSavedAndLoaded
    relabel("tccom100.ccty", "Country", "Land");
    // the stand-in cannot keep it (a file stands where it keeps customizations): Save shows the server's error
    File kept = new File(s_tmp.getRoot(), "erp/customizations");
    File aside = new File(s_tmp.getRoot(), "customizations.aside");
    boolean moved = kept.renameTo(aside);
    kept.createNewFile();
    clickUntil(ClientServerRunTest.command(s_framework, "customize.save"), message("The customization could not be saved."));
    JDialog error = waitFor(dialog());
    clickUntil(ClientRun.find(error, AbstractButton.class, "OK"), hidden(error));
    // The file is deleted first because renameTo does not replace an existing file. The directory
    // is put back only if it was moved; if it never existed, nothing is restored.
    kept.delete();
    if (moved)
      aside.renameTo(kept);
    // saved again once it can be kept, the label is there when the form opens again
    clickUntil(ClientRun.find(s_framework, AbstractButton.class, "Save and close"), message("The customization has been changed"));
    reopenedWithLabel("Land");
  }

  @Test
  public void changeCompanySwitchesTheStatusBarsCompany() throws Exception
  {
    clickOn(m_robot, waitFor(item((JMenu)choose("Options", "ERP", false), "Change company...")));
    // The company field is the one field with an empty text.
    JTextComponent company = waitFor(ClientServerRunTest.text(s_framework, ""));
    type(company, "200");
    // Tab leaves the field, and the status bar is then expected to name company 200.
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
    // The record changes before the marker is checked again.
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
        // getDeclaredMethod finds showMandatory only where XWidget itself declares it, and
        // setAccessible lets it be called from outside the class. Invoking it on an XLabel works
        // only because XLabel is an XWidget. The Boolean it returns is compared with the boxed
        // a_shown.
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
        // Of the menus with this text, the lowest on screen is kept for a form and the highest for
        // the main window. The test reads as (y > found.y) == a_form. For a_form false, an equal y
        // also replaces the one found.
        for (JMenu m : all(s_framework, JMenu.class))
          if (m.getText().equals(a_menu) && (found == null || m.getLocationOnScreen().y > found.getLocationOnScreen().y == a_form))
            found = m;
        return found;
      }
    });
    // Clicks the menu until the item shows in it.
    JMenuItem item = clickUntil(shown(menu), item(menu, a_item));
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
        // The first showing JDialog in Window.getWindows order. With several showing, that order
        // decides which one is returned.
        for (Window win : Window.getWindows())
          if (win instanceof JDialog && win.isShowing())
            return (JDialog)win;
        return null;
      }
    };
  }

  /** Clicks in the field (a click in it once it has the focus takes its selection away) and types the text with the keys. */
  private void type(final JTextComponent a_field, String a_text) throws Exception
  {
    // Clicks only when the field lacks the focus, because a click in a focused field drops the
    // selection. Callers therefore type "" to focus, select all, then type to replace the text.
    if (!a_field.isFocusOwner())
      clickUntil(shown(a_field), focused(a_field));
    for (char c : a_text.toCharArray())
    {
      // Characters are typed by key code. An upper-case letter is wrapped in Shift; anything else,
      // such as digits, spaces and dots, goes without a modifier.
      int key = KeyEvent.getExtendedKeyCodeForChar(c);
      if (Character.isUpperCase(c))
        m_robot.keyPress(KeyEvent.VK_SHIFT);
      m_robot.keyPress(key);
      m_robot.keyRelease(key);
      if (Character.isUpperCase(c))
        m_robot.keyRelease(KeyEvent.VK_SHIFT);
    }
    // Waits until the typed keys are dispatched before the caller checks the field.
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
    AbstractButton x = waitFor(ClientRun.find(s_framework, AbstractButton.class, "x"));
    clickUntil(shown(x), hidden(x));
    // Holds at once when the closed form never showed Alpha Trading.
    waitFor(gone("Alpha Trading"));
  }

  /**
   * Clicks the component until the state comes: a press while the client still moves the focus (a form or dialog just
   * shown or gone) is lost, only its release comes; so, once the client's requests are handled, it is clicked again
   * while it shows and the state has not come.
   */
  private <T> T clickUntil(Callable<? extends Component> a_target, Callable<T> a_state) throws Exception
  {
    Component target = waitFor(a_target);
    T state = null;
    // At most 5 clicks. After each one the state is polled 25 times, 200 ms apart, which is about
    // 5 s per click. The target is looked up again every round, so clicking stops once it no
    // longer shows. If the state has still not come, the last waitFor decides.
    for (int i = 0; i < 5 && target != null && state == null; i++)
    {
      clickOn(m_robot, target);
      ClientServerRunTest.idle(s_framework);
      for (int wait = 0; wait < 25 && (state = a_state.call()) == null; wait++)
        Thread.sleep(200);
      target = a_target.call();
    }
    return state != null ? state : waitFor(a_state);
  }

  /** The component, while it shows. */
  private static <T extends Component> Callable<T> shown(final T a_component)
  {
    return new Callable<T>()
    {
      public T call()
      {
        return a_component.isShowing() ? a_component : null;
      }
    };
  }

  /** The component no longer shows. */
  private static Callable<Boolean> hidden(final Component a_component)
  {
    return new Callable<Boolean>()
    {
      public Boolean call()
      {
        return a_component.isShowing() ? null : Boolean.TRUE;
      }
    };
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

  @Test
  public void aMenuEntrysArgumentStartsItsSessionOnThatRecord() throws Exception
  {
    // Tools > User mrossi starts Users with the argument mrossi: on that user's record
    final Tree tree = erpTree();
    // Tools is clicked only if the entry is not already listed. A click on an expanded node
    // collapses it, as closeUsers relies on.
    if (row(tree, "User mrossi").call() == null)
      ClientServerRunTest.click(tree, waitFor(row(tree, "Tools")));
    ClientServerRunTest.click(tree, waitFor(row(tree, "User mrossi")));
    waitFor(text(s_framework, "Maria Rossi"));
    // (the x clicked before the form gave its first field the focus is lost)
    waitFor(focused(waitFor(text(s_framework, "mrossi"))));
    closeForm();
    waitFor(gone("Maria Rossi"));
    // a shortcut of it (right-click, Create shortcut) keeps the argument (the bar's large icons show their text in HTML)
    ClientRun.press(m_robot, tree, tree.getRowBounds(waitFor(row(tree, "User mrossi"))), InputEvent.BUTTON3_DOWN_MASK, 1);
    clickOn(m_robot, waitFor(ProfileRunTest.shownIn(JMenuItem.class, "Create shortcut")));
    clickOn(m_robot, waitFor(ClientRun.find(s_framework, ShortcutItem.class, "<html><center>User mrossi</center></html>")));
    closeUsers(waitFor(text(s_framework, "Maria Rossi")));
  }

  /** The number of the tree's row with the text. */
  private static Callable<Integer> row(final Tree a_tree, final String a_text)
  {
    return new Callable<Integer>()
    {
      public Integer call()
      {
        // The row number, or null while no row has the text.
        for (int i = 0; i < a_tree.getRowCount(); i++)
          if (((TreeNode)a_tree.getPathForRow(i).getLastPathComponent()).getLabel().equals(a_text))
            return i;
        return null;
      }
    };
  }

  /** Opens Tools > Users from the ERP tree; its name field, once the form's first field (the user) has the focus. */
  private JTextComponent openUsers() throws Exception
  {
    Tree tree = erpTree();
    // Same toggle rule as for Tools above: expand only when Users is not listed yet.
    if (row(tree, "Users").call() == null)
      ClientServerRunTest.click(tree, waitFor(row(tree, "Tools")));
    ClientServerRunTest.click(tree, waitFor(row(tree, "Users")));
    JTextComponent name = waitFor(text(s_framework, "John Doe"));
    // (the form asks the focus for it twice, the second time a turn of the event thread later: a click before is lost)
    waitFor(focused(waitFor(text(s_framework, "jdoe"))));
    return name;
  }

  /** The field has the focus. */
  private static Callable<Boolean> focused(final JTextComponent a_field)
  {
    return new Callable<Boolean>()
    {
      public Boolean call()
      {
        return a_field.isFocusOwner() ? Boolean.TRUE : null;
      }
    };
  }

  /** Leaves the field for the name, moves to the next record and back: the field still shows the value; closes Users. */
  private void keptInTheRecord(JTextComponent a_name, JTextComponent a_field, String a_value) throws Exception
  {
    // The click on the name leaves the field, so its value reaches the record before the record
    // changes.
    clickOn(m_robot, a_name);
    choose("View", "Next record");
    // Maria Rossi is the next record after John Doe.
    waitFor(shows(a_name, "Maria Rossi"));
    choose("View", "Previous record");
    waitFor(shows(a_name, "John Doe"));
    waitFor(shows(a_field, a_value));
    closeUsers(a_name);
  }

  /** Closes Users (its name field given) with its window's x, then Tools, as the other tests find the tree. */
  private void closeUsers(final JTextComponent a_name) throws Exception
  {
    // (the status bar names the user, John Doe, too)
    clickUntil(ClientRun.find(s_framework, AbstractButton.class, "x"), hidden(a_name));
    final Tree tree = erpTree();
    // Collapses Tools again so every test starts from the same tree. The wait below holds until
    // the Users row has left the tree.
    ClientServerRunTest.click(tree, waitFor(row(tree, "Tools")));
    waitFor(new Callable<Boolean>()
    {
      public Boolean call() throws Exception
      {
        return row(tree, "Users").call() == null ? Boolean.TRUE : null;
      }
    });
  }

  /** Opens Common data > Business partners from the ERP tree; the form shows the first record, its first field has the focus. */
  private void openBusinessPartners() throws Exception
  {
    Tree tree = erpTree();
    // Common data is clicked only when Business partners is not already listed, since a second
    // click would collapse it.
    if (row(tree, "Business partners").call() == null)
      ClientServerRunTest.click(tree, waitFor(row(tree, "Common data")));
    ClientServerRunTest.click(tree, waitFor(row(tree, "Business partners")));
    waitFor(text(s_framework, "Alpha Trading"));
    // (as in openUsers: a click before is lost)
    waitFor(focused(waitFor(text(s_framework, "BP0001"))));
  }

  /** The ERP navigation tree, shown. */
  private static Tree erpTree() throws Exception
  {
    final Tree tree = waitFor(new Callable<Tree>()
    {
      public Tree call()
      {
        // Only a tree whose root belongs to the erp backend and has rows counts.
        for (Tree t : all(s_framework, Tree.class, false))
          if ("erp".equals(((TreeNode)t.getModel().getRoot()).getBackend()) && t.getRowCount() > 0)
            return t;
        return null;
      }
    });
    // The tree may exist without showing, so it is brought into view before it is clicked.
    if (!tree.isShowing())
      ClientServerRunTest.showTree(tree);
    return tree;
  }

}

/*
 * Drives the administration console's ERP environments form through the real Swing interface with
 * a java.awt.Robot, against either the in-process server or the web application started in Jetty.
 * Each test configures the server with envtest through AdminFormsRunTest.configure, logs on
 * through AdminFormsRunTest.logOn, opens the form with startApplication and closes the help
 * panel's message before touching the form. The listed helper finds a laid-out grid cell with a
 * given text and is handed to waitFor wherever the tests must wait for the grid to show an
 * environment.
 */
package com.calravio.erp.client.adminforms;

import static com.calravio.webtop.client.init.ClientRun.all;
import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.init.ClientRun;
import com.calravio.webtop.client.init.WebUI;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.LocalRequests;

import java.awt.Component;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The administration console (in-process server, or the web application in Jetty) opens the ERP
 * environments form as its tree node does. Needs a display (run under xvfb-run).
 */
public class EnvironmentsRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private WebUI m_webui;

  @After
  public void tearDown() throws Exception
  {
    // m_webui is still null here when a test fails before it creates the console, so stop is
    // called with whatever the test reached.
    ClientRun.stop(m_webui, null, m_tmp);
  }

  /** An environment typed and saved is listed at once beside the one there was. */
  @Test(timeout = 120000)
  public void aSavedEnvironmentIsListedAtOnce() throws Exception
  {
    AdminFormsRunTest.configure(m_tmp);
    m_webui = new WebUI();
    Framework framework = AdminFormsRunTest.logOn(m_webui);
    framework.startApplication("erp", "environments", new Hashtable<String, Object>());
    final EnvironmentsForm form = waitFor(find(framework, EnvironmentsForm.class));
    Robot robot = new Robot();
    // dismissNoHelp waits for the message's Details button, so this step blocks until that message
    // has shown and then closes it.
    AdminFormsRunTest.dismissNoHelp(robot);
    waitFor(listed(form, "envtest"));
    // The click focuses the form's first Edit component, so the name typed next goes into it.
    ClientRun.press(robot, all(form, EnvironmentsForm.Edit.class).get(0), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    ClientRun.type(robot, "a57");
    ClientRun.press(robot, waitFor(find(form, AbstractButton.class, "Save")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
    waitFor(new Callable<Boolean>()
    {
      public Boolean call() throws Exception
      {
        // Both names must be listed together: a57 shows that the save reached the list without
        // reopening the form, and envtest shows that the existing entry was kept beside it.
        return listed(form, "a57").call() != null && listed(form, "envtest").call() != null ? Boolean.TRUE : null;
      }
    });
  }

  /**
   * The keystores of envtest generated, on the web application, with the user and password typed
   * in the dialog: the server gets them, and no request's address (its server's log) holds the password.
   */
  @Test(timeout = 120000)
  public void theKeystoresAreGeneratedWithThePasswordOutOfTheRequestsAddress() throws Exception
  {
    AdminFormsRunTest.configure(m_tmp);
    // A Vector, being synchronized, lets the request log add from Jetty's threads while the test
    // thread reads the list at the end.
    final List<String> addresses = new Vector<String>();
    Server server = LocalRequests.startWebapp();
    // Each request's path and query string are recorded, since a password sent as a URL parameter
    // would show up in the query string.
    server.setRequestLog((request, response) -> addresses.add(request.getRequestURI() + "?" + request.getQueryString()));
    try
    {
      m_webui = new WebUI();
      // The servlets address with "servlet/" removed is the web application's base URL that the
      // console logs on to.
      Framework framework = AdminFormsRunTest.logOn(m_webui, LocalRequests.servlets(server).replace("servlet/", ""));
      framework.startApplication("erp", "environments", new Hashtable<String, Object>());
      final EnvironmentsForm form = waitFor(find(framework, EnvironmentsForm.class));
      Robot robot = new Robot();
      AdminFormsRunTest.dismissNoHelp(robot);
      ClientRun.press(robot, waitFor(listed(form, "envtest")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
      // its protocol BaanLogin SSL, whose keystores Generate makes
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          // The protocol combo box is recognised only by having exactly four items; every combo
          // box with four items is set to index 3. This runs through invokeAndWait so the
          // selection changes on the Swing event thread.
          for (JComboBox<?> protocols : all(form, JComboBox.class))
            if (protocols.getItemCount() == 4)
              protocols.setSelectedIndex(3);
        }
      });
      ClientRun.press(robot, waitFor(ClientRun.inWindows(AbstractButton.class, "Generate/Update Keystores")), null,
        InputEvent.BUTTON1_DOWN_MASK, 1);
      final JPasswordField password = waitFor(ClientRun.inWindows(JPasswordField.class, null));
      // The dialog is found from its password field, as the InternalFrame that contains it.
      final InternalFrame dialog = (InternalFrame)SwingUtilities.getAncestorOfClass(InternalFrame.class, password);
      List<JTextField> fields = all(dialog, JTextField.class);
      // The JTextField list includes the JPasswordField, which is a subclass, so the values are
      // typed into the fields in their order in the dialog: user, password, then a directory
      // containing a space.
      String[] typed = { "jdoe", "secret1", "/standin/daemon dir" };
      for (int i = 0; i < typed.length; i++)
      {
        ClientRun.press(robot, fields.get(i), null, InputEvent.BUTTON1_DOWN_MASK, 1);
        ClientRun.type(robot, typed[i]);
      }
      ClientRun.press(robot, waitFor(find(dialog, AbstractButton.class, "OK")), null, InputEvent.BUTTON1_DOWN_MASK, 1);
      // After OK the server's work starts only once the "Are you sure?" window is answered with
      // Yes.
      ClientRun.press(robot, waitFor(find(waitFor(ClientRun.showing("Are you sure?")), AbstractButton.class, "Yes")), null,
        InputEvent.BUTTON1_DOWN_MASK, 1);
      // the generation's progress, to its end
      AdminFormsRunTest.waitForTheEnd();
      // The server stores the password Base64-encoded. "secret1" is 7 bytes and encodes to 12
      // characters ending in "==", so the first 8 characters cover bytes 0 to 5 and contain no
      // padding; the address check looks for that prefix.
      String encoded = Base64.encodeBase64String("secret1".getBytes());
      assertEquals(encoded, WebtopProperties.getInstance().getBaanEnvironment("envtest").get("PASSWORD"));
      // The directory must be stored exactly as typed, including its space.
      assertEquals("/standin/daemon dir", WebtopProperties.getInstance().getBaanEnvironment("envtest").get("DIRECTORY"));
      for (String address : addresses)
        assertFalse(address, address.contains(encoded.substring(0, 8)));
    }
    finally
    {
      // Jetty is stopped in finally so that it also stops when an assertion fails; the console
      // itself is left to tearDown.
      server.stop();
    }
  }

  /** The grid's cell showing the text, once laid out. */
  private static Callable<Component> listed(final EnvironmentsForm a_form, final String a_text)
  {
    return new Callable<Component>()
    {
      public Component call()
      {
        // Only components with a width above zero count, so a cell is found only once it has been
        // laid out. Components that are neither a JLabel nor a JTextComponent give null, which
        // never equals a_text; the first match is returned.
        for (XGrid grid : all(a_form, XGrid.class))
          for (Component c : all(grid, Component.class))
            if (c.getWidth() > 0 && a_text.equals(c instanceof JLabel ? ((JLabel)c).getText()
              : c instanceof JTextComponent ? ((JTextComponent)c).getText() : null))
              return c;
        return null;
      }
    };
  }
}

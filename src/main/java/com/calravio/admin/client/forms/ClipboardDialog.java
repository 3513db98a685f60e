/*
 * Shows text in a read-only monospaced text area inside an InternalFrame and copies it to or from
 * the system clipboard. The two static factories differ only in their buttons. The source dialog
 * gets a copy button and a close button. The target dialog gets a paste button, a spacer, the
 * caller's import button and a cancel button. Each added button carries one of the two command
 * strings with the dialog as listener, and actionPerformed routes them to the clipboard methods.
 * setFrame must run before showModal or close, since those delegate to the frame it stores.
 */
package com.calravio.admin.client.forms;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.widgets.JTextComponentCreator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * The Clipboard Dialog
 * 
 * 
 */
public final class ClipboardDialog implements ClipboardOwner, ActionListener {

  /**
   * Preferred viewport size of the text area in pixels, so the scroll pane opens at 460 by 340
   * whatever the content.
   */
  private static final int TEXT_X = 460;
  private static final int TEXT_Y = 340;
  /**
   * Action commands carried by the buttons; actionPerformed matches on these exact strings.
   */
  private static final String COMPONENT2CLIPBOARD = "copy.to.clipboard";
  private static final String CLIPBOARD2COMPONENT = "copy.from.clipboard";

  /**
   * The dialog with a "copy to clipboard" button
   * 
   * @param framework
   * @param title
   * @return the dialog
   */
  public static ClipboardDialog getClipboardSourceDialog(Framework framework, String title) {

    // Created before the frame so the anonymous frame subclass can hand it to its button.
    final ClipboardDialog dialog = new ClipboardDialog();
    InternalFrame frame = new InternalFrame(framework) {

      protected void addOtherButtons(JPanel buttonPanel) {
        // The dialog is passed as the button's listener, so this command reaches actionPerformed.
        buttonPanel.add(new LoginConfigForm.FormButton("Copy to Clipboard", COMPONENT2CLIPBOARD, dialog));
      }

    };

    frame.setTitle(title);
    frame.addCloseButton();
    dialog.setFrame(frame);
    return dialog;

  }

  /**
   * The dialog with a "paste from clipboard" button
   * 
   * @param framework  
   * @param title
   * @param importButton  
   * @return the dialog
   */
  public static ClipboardDialog getClipboardTargetDialog(Framework framework, String title, final JButton importButton) {

    final ClipboardDialog dialog = new ClipboardDialog();
    InternalFrame frame = new InternalFrame(framework) {

      protected void addOtherButtons(JPanel buttonPanel) {
        buttonPanel.add(new LoginConfigForm.FormButton("Paste from Clipboard", CLIPBOARD2COMPONENT, dialog));
        // Five-pixel horizontal gap between the paste button and the caller-supplied import
        // button.
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonPanel.add(importButton);
      }

    };
    frame.setTitle(title);
    frame.addCancelButton();
    dialog.setFrame(frame);
    return dialog;

  }

  private final JTextComponent clientComponent;
  private final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

  /**
   * Replaces only the text area's text; the clipboard is not touched.
   */
  public void setContents(String text) {
    clientComponent.setText(text);
  }

  public String getText() {
    return clientComponent.getText();
  }
  
  public void showModal() {
    dialog.showModal();
  }
    
  public void close() {
    dialog.close();
  }
  

  /**
   * Called when another owner replaces the clipboard contents; there is nothing to release.
   */
  public void lostOwnership(Clipboard clipboard1, Transferable contents) {
    //We don't care 
  }

  /**
   * Commands other than the two constants are ignored.
   */
  public void actionPerformed(ActionEvent actionEvent) {
    String action = actionEvent.getActionCommand();
    if (COMPONENT2CLIPBOARD.equals(action)) {
      copyToClipBoard();
    } else if (CLIPBOARD2COMPONENT.equals(action)) {
      copyFromClipBoard();
    }
  }

  /**
   * The text area is wrapped in a scroll pane here, not in the constructor, because the frame
   * exists only once a factory has built it.
   */
  private void setFrame(InternalFrame frame) {
    frame.setContent(new JScrollPane(clientComponent));
    dialog = frame;
  }

  private ClipboardDialog() {
    clientComponent = new JTextArea() {

      public Dimension getPreferredScrollableViewportSize() {
        return new Dimension(TEXT_X, TEXT_Y);
      }
    };
    JTextComponentCreator.attachBindings(clientComponent);
    // Read-only for the user, but setText from setContents and paste still replaces the text.
    clientComponent.setEditable(false);
    clientComponent.setFont(new Font("Monospaced", Font.PLAIN, 12));
  }

  private void copyToClipBoard() {
    // Passing this as owner makes the clipboard call lostOwnership when the contents are later
    // replaced.
    clipboard.setContents(new StringSelection(clientComponent.getText()), this);
  }

  private void copyFromClipBoard() {
    Transferable t = clipboard.getContents(null);
    try {
      // An empty clipboard or non-text contents leave the text area unchanged, and so do the two
      // caught exceptions.
      if ((t != null) && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        clientComponent.setText((String) t.getTransferData(DataFlavor.stringFlavor));
        // Moves the caret to the start so the pasted text is shown from the top.
        clientComponent.setCaretPosition(0);
      }
    } catch (UnsupportedFlavorException e) {
    } catch (IOException e) {
    }
  }

  /**
   * Set by setFrame; null until then.
   */
  private InternalFrame dialog;
}

/*
 * Dialog, filled in with a group's current name, that renames that group on OK; Enter and Escape
 * in the text field act like the OK and Cancel buttons.
 */
package com.calravio.webtop.client.groupbar;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.widgets.JTextComponentCreator;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RenameGroupDialog extends InternalFrame implements KeyListener {
  private GroupBar.Group m_group;
  private JTextField m_edit;

  public RenameGroupDialog(Framework a_fw, GroupBar.Group a_group) {
    super(a_fw);
    m_group = a_group;
    setTitle(a_fw.getResource("WT_SCP_POP_RENAME_SHORTCUT.text"));
    addOKButton();
    addCancelButton();
    construct();
  }

  private void construct() {
    JPanel content = new JPanel();
    content.add(new JLabel(getFramework().getResource("WT_SCP.descriptionlbl")));
    m_edit = JTextComponentCreator.createTextField(15);
    m_edit.setText(m_group.getText());
    // The dialog listens to its own field so keyPressed can turn Enter and Escape into doOk and
    // doCancel.
    m_edit.addKeyListener(this);
    content.add(m_edit);
    getContentPane().add(content);
    this.pack();
    this.setResizable(false);
  }

  public boolean beforeOK() {
    try {
      // refreshDescription goes through Group.setText, and a JTextField does not return null text,
      // so a cleared field gives the group an empty name but never hides it.
      m_group.refreshDescription(m_edit.getText());
    } catch (Exception e) {
      // A failure is only printed; true is still returned.
      e.printStackTrace();

    }
    return true;

  }

  public void keyPressed(KeyEvent e) {
    switch (e.getKeyCode()) {
    case KeyEvent.VK_ENTER:
      doOk();
      break;

    case KeyEvent.VK_ESCAPE:
      doCancel();
      break;
    }

  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

}

/*
 * Dialog that asks for a group name and, when OK is pressed, adds a group holding a fresh
 * ShortcutBar to the given ShortcutGroupBar, then refreshes that bar.
 */
package com.calravio.webtop.client.groupbar;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.shortcutbar.ShortcutBar;
import com.calravio.webtop.client.shortcutbar.ShortcutGroupBar;
import com.calravio.webtop.client.widgets.JTextComponentCreator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AddGroupDialog extends InternalFrame {
  private ShortcutGroupBar m_groupbar;
  private JTextField m_edit;

  public AddGroupDialog(Framework a_fw, ShortcutGroupBar a_groupbar) {
    super(a_fw);
    m_groupbar = a_groupbar;
    setTitle(a_fw.getResource("WT_SCP_POP_ADD_GROUP.text"));
    addOKButton();
    addCancelButton();
    construct();
  }

  private void construct() {
    JPanel content = new JPanel();
    content.add(new JLabel(getFramework().getResource("WT_SCP.descriptionlbl")));
    m_edit = JTextComponentCreator.createTextField(15);
    content.add(m_edit);
    getContentPane().add(content);

    this.pack();
    this.setResizable(false);
  }

  public boolean beforeOK() {
    try {

      // Each added group gets its own new ShortcutBar, bound to the same framework and bar.
      ShortcutBar scbar = new ShortcutBar(getFramework(), m_groupbar);
      m_groupbar.addGroup(m_edit.getText(), scbar);

      m_groupbar.updateUI();
    } catch (Exception e) {
      // Any failure is only printed, and true is returned whether or not the group was added.
      e.printStackTrace();

    }

    return true;
  }

}

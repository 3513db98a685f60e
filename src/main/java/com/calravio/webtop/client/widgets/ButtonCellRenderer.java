/*
 * Renders Command entries in a JList as labels showing the command's text and icon. When a
 * command's second info value is an int pair, the label is indented by the first number, and the
 * second number decides whether the label is collapsed to zero size or given a fixed row size,
 * together with the constructor flag. Commands with the separator id show a line of underscores.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.border.EmptyBorder;

/**
 * List cell renderer for commands.
 */
public class ButtonCellRenderer extends DefaultListCellRenderer {
  /**
   * Fixed at construction; it decides which of the non-fixed entries stay visible.
   */
  private boolean m_showWhenHidden;

  public ButtonCellRenderer(boolean a_showWhenHidden) {
    m_showWhenHidden = a_showWhenHidden;
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
      boolean cellHasFocus) {
    JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    if (value instanceof Command) {
      Command command = (Command) value;
      label.setText(command.getText());
      label.setIcon(command.getImage());

      if (command.getInfo2() instanceof int[]) {
        // The left inset is 20 px per level, so level 2 gives 40 px.
        int[] arr = (int[]) command.getInfo2();
        // arr[0] is the indentation level
        // arr[1] decides visibility: -2 is always hidden, 2 is always shown,
        // -1 is shown only when hidden entries are shown
        label.setBorder(new EmptyBorder(0, 20 * arr[0], 0, 0));
        if (arr[1] == -2) {
          label.setPreferredSize(new Dimension(0, 0));
        } else {

          // hide or show
          if (arr[1] != 2 && m_showWhenHidden != (arr[1] == -1)) {
            // don't show this guy
            label.setPreferredSize(new Dimension(0, 0));
          } else {
            // Reached for 2, for -1 when the flag is true, and for any other value when the flag
            // is false; with the flag true, 0 collapses.
            label.setPreferredSize(new Dimension(200, Framework.CHAR_HEIGHT + 4));
          }
        }
      }

      // This overrides the text set above but keeps the icon, border and size.
      if ("SEPARATOR".equals(command.getId())) {
        label.setText("______________________________");
      }

      if ("FAKECOMMAND".equals(command.getInfo())) {
      }

    }
    return label;
  }
}

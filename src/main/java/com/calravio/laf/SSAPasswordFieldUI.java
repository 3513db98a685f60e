package com.calravio.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPasswordFieldUI;
import javax.swing.text.Caret;

/**
 * <p>
 * UI Delegate for the {@link javax.swing.JPasswordField JPasswordField}
 * components in the application
 * <br/>
 */
public class SSAPasswordFieldUI extends BasicPasswordFieldUI {

  /**
   * Factory method for creating component UI delegates.
   *
   * @param x the password field to create the UI delegate for
   *
   * @return the UI delegate
   */
  public static ComponentUI createUI(JComponent x) {
    return new SSAPasswordFieldUI();
  }

  /**
   * Create a caret that will be the keyboard/mouse event listener
   * on the view.
   *
   * @return the caret
   */
  protected Caret createCaret()
  {
      // Shares the caret from SSATextUI, so password and text fields repaint the same way on focus
      // changes and caret moves.
      return SSATextUI.createCaret();
  }
}

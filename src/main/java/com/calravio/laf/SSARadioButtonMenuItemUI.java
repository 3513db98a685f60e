package com.calravio.laf;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

/**
 * UI Delegate for the RadioButton menu items.
 */
public class SSARadioButtonMenuItemUI extends BasicRadioButtonMenuItemUI {

  /**
   * Factory method for creating component UI delegates.
   * 
   * @param x the RadioButton menu item to create the UI delegate for
   * @return the UI delegate
   */
  public static ComponentUI createUI(JComponent x) {
    // Each radio button menu item gets its own delegate instance.
    return new SSARadioButtonMenuItemUI();
  }

  /**
   * Installs the UI for a component. This method is called when the UI delegate
   * is added to a menu item
   * 
   * @param c the RadioButton menu item to add the UI to
   */
  public void installUI(JComponent c) {
    super.installUI(c);

    // The hand cursor is applied once the base install has run. uninstallUI resets it to the
    // default cursor.
    c.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  /**
   * Uninstalls a UI from a component.
   * 
   * @param c the RadioButton menu item to remove the UI from
   */
  public void uninstallUI(JComponent c) {
    super.uninstallUI(c);

    c.setCursor(Cursor.getDefaultCursor());
  }
}

package com.calravio.laf;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

/**
 * <p>
 * UI Delegate for the PopupMenu.
 * </p>
 */
public class SSAPopupMenuUI extends BasicPopupMenuUI {

  /**
   * Factory method for creating component UI delegates.
   * 
   * @param x
   *          the Popup menu UI to create the UI delegate for
   * 
   * @return the UI delegate
   */
  public static ComponentUI createUI(JComponent x) {
    // A new delegate per popup menu, so no state is shared between menus.
    return new SSAPopupMenuUI();
  }

  /**
   * Installs the UI for a component. This method is called when the UI delegate
   * is added to a popup menu
   * 
   * @param c
   *          the popup menu to add the UI to
   */
  public void installUI(JComponent c) {
    super.installUI(c);

    // The hand cursor covers the whole popup and is set after the base install. uninstallUI puts
    // back the default cursor, not any earlier one.
    c.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  /**
   * Uninstalls a UI from a component.
   * 
   * @param c
   *          the popup menu to remove the UI from
   */
  public void uninstallUI(JComponent c) {
    super.uninstallUI(c);

    c.setCursor(Cursor.getDefaultCursor());
  }
}

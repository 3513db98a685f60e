package com.calravio.webtop.client;

import javax.swing.JMenuItem;

/**
 * A toolbar menu item is a plain JMenuItem with a text label.
 * 
 */
public class ToolbarMenuItem extends JMenuItem {

  /**
   * Constructor.
   * 
   * @param   label the text of this menuitem
   */
  public ToolbarMenuItem(String label) {
    // Only sets the text; it behaves as a plain JMenuItem.
    super(label);
  }
}

package com.calravio.webtop.client;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A toolbar menu is a drop down that is normally associated with a menu button for the toolbar.
 * 
 */
public class ToolbarMenu extends JMenu {

  public ToolbarMenu(String label)
  {
    super(label);
  }

  /**
	 * Override to install the popup menu UI afresh.
   * @param menuItem  the menuitem to add
   * @return  the menuitem
	 */
  public JMenuItem add(JMenuItem menuItem) {
    // Items are added by the superclass first, so the fresh UI setup also covers the new item.
    JMenuItem returningMenuItem = super.add(menuItem);
    // reinstall the popup menu UI every time a menu item is added
    getPopupMenu().getUI().installUI(getPopupMenu());
    return returningMenuItem;
  }
}

package com.calravio.webtop.client;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Contract for the menu bar and toolbar of a framework window, including menu items that are added
 * and removed as forms or tabs change.
 */
public interface IMenuToolBarHandler {

  /**
   * Adds the menu and toolbar.
   */
  public void addMenuAndToolbar();

  /**
   * Adds the dynamic toolbar items.
   */
  public void addDynamicToolBarItems();

  /**
   * Initialize the menu and toolbar.
   */
  public void initializeMenuAndToolbar();

  /**
   * Hide the toolbars and menu.
   */
  public void hideMenuToolBars();

  /**
   * Set max toolbar sizing.
   * @param dim max size
   */
  public void setToolbarMaxSizeIfExists(Dimension dim);

  /**
   * does the menu exist
   *
   * @return true if menu exists
   */
  public boolean hasMenu();

  /**
   * does the toolbar exist
   *
   * @return true if toolbar exists
   */
  public boolean hasToolBar();

  /**
   * Removes the menu and toolbar from their container.
   */
  public void removeMenuToolBarFromContainer();

  /**
   * Return a reference to the toolbar used.
   * @return toolbar reference
   */
  public ButtonContainer getButtonContainer();

  /**
   * Set the toolbar.
   * @param buttoncontainer toolbar
   */
  public void setButtonContainer(ButtonContainer buttoncontainer);

  /**
   * Returns whether the toolbar holds an item registered under the given name.
   */
  public boolean hasToolBarItem(String name);

  /**
   * Returns all the menu items.
   *
   * @return list containing all the menu items.
   */
  public List<JMenuItem> getAllMenuItems();

  /**
   * Get a specific menu item
   *
   * @param key Name of the menu item to find
   * @return The menu item
   */
  public JMenuItem getMenuItem(String key);

  /**
   * @return true if there are menu buttons or items
   */
  public boolean hasMenuButtonsOrItems();

  /**
   * See if a menu exists with the given key.
   *
   * @return True if that menu exists.
   */
  public boolean hasMenuItem(String key);

  /**
   * Get a submenu from the menu bar.
   *
   * @param key Name of the menu to find
   * @return The menu
   */
  public JMenu getMenu(String key);

  /**
   * Clears out menu bars this handler no longer uses.
   */
  public void garbageCollectMenuBars();

	public boolean hasSecondaryToolBar(int id);

	/**
	 * Swaps the tab-specific menu items of the old form for those of the new form when the active
	 * tab changes.
	 */
	public void addTabSpecificDynamicMenuItems(String oldFormName, String newFormName);

	public void addDynamicMenuItems(String menuName);

	public void handleTabSpecificElements(String key);

	/**
	 * Builds one menu item for the command and attaches it to the given menu for the named form.
	 */
	public JMenuItem createMenuItem(JMenu toolbar, FormCommand command, String formName);

	public void removeDynamicMenuItems(String menuIndex);

	public void addMenuItems(JMenu toolbar, FormCommand fc, String formName);

	public void refreshMenu();

	public void refreshButtonContainerSettings();

	/**
	 * Updates the menu to match a state change, given the previous state value.
	 */
	public void handleMenuState(int oldState, String string);

	public boolean isOrderableComponent(Component c);

	/**
	 * Called when the transaction type of a named command changes, so menu entries can follow the
	 * new type.
	 */
	public void handleCommandTypeChange(String oldName, int newTransactionType, boolean a_formCommand);
}

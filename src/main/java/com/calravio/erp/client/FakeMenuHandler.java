/*
 * Provides a stateless menu and toolbar handler for forms that show neither: each method does
 * nothing or returns false or null, and getInstance gives every caller, such as ExternalDeskForm,
 * the same object. Because the handler keeps no fields, sharing it across forms lets no form's
 * calls affect another.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.IMenuToolBarHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

  /**
   * Supplies one shared menu and toolbar handler that does nothing.
   */
  public class FakeMenuHandler
  {
    /**
     * Every query reports no menu, toolbar or item, and lookups return null, including
     * getAllMenuItems, so callers must handle null.
     */
    static private final IMenuToolBarHandler m_instance = new IMenuToolBarHandler()
    {
	// The void methods ignore their arguments, so they may be called in any order and leave
	// nothing to undo.
	public void refreshMenu() { }
	public boolean hasMenu() { return false; }
	public boolean hasToolBar() { return false; }
	public boolean hasSecondaryToolBar(int pos) { return false; }
	public void removeMenuToolBarFromContainer() { }
	public void setButtonContainer(ButtonContainer buttoncontainer) { }
	public ButtonContainer getButtonContainer() { return null; }
	public void initializeMenuAndToolbar() { }
	public void addMenuAndToolbar() { }
	// The dimension is not stored, so no toolbar size is ever applied.
	public void setToolbarMaxSizeIfExists(Dimension dimension) { }
	public void addDynamicMenuItems(String menuName) { }
	public void addDynamicToolBarItems() { }
	public void removeDynamicMenuItems(String menuId) { }
	public boolean hasToolBarItem(String name) { return false; }
	public List<JMenuItem> getAllMenuItems() { return null; }
	public JMenuItem getMenuItem(String key) { return null; }
	public boolean hasMenuButtonsOrItems() { return false; }
	public boolean hasMenuItem(String key) { return false; }
	public JMenu getMenu(String key) { return null; }
	public void garbageCollectMenuBars() { }
	// The passed JMenu is left unchanged; createMenuItem below likewise adds nothing and returns
	// null.
	public void addMenuItems(JMenu jmenu, FormCommand formcommand, String replacementText) { }
	public void refreshButtonContainerSettings() { }
	public void addTabSpecificDynamicMenuItems(String alias, String commandId) { }
	public void handleTabSpecificElements(String tabId) { }
	public void handleMenuState(int state, String menuId) { }
	// Reporting false means this handler treats no component as orderable.
	public boolean isOrderableComponent(Component component) { return false; }
	public void hideMenuToolBars() { }
	public JMenuItem createMenuItem(JMenu jmenu, FormCommand formcommand, String replacementText) { return null; }
	public void handleCommandTypeChange(String commandName, int state, boolean formCommand) { }
    };

    /**
     * Private so only the shared instance is used.
     */
    private FakeMenuHandler() { }

    static public IMenuToolBarHandler getInstance()
    {
	// Returns the one instance created when the class loads, so repeated calls give the same
	// object.
	return m_instance;
    }
}

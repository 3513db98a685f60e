package com.calravio.webtop.client;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Builds and maintains the menu bar and toolbars for a ButtonContainer, including tab-specific
 * dynamic items.
 */
public interface IMenuToolBarHandler
{


	public abstract void addMenuAndToolbar();
	/**
	 * this method updates visible/invisible buttons
	 */
	public abstract void addDynamicToolBarItems();
	
	public abstract void initializeMenuAndToolbar();
	
	/**
	 * hides all menubars and toolbars 
	 */
	public abstract void hideMenuToolBars();
	
	public abstract void setToolbarMaxSizeIfExists(Dimension d);
	
	public abstract boolean hasMenu();
	
	public abstract boolean hasToolBar();
	
	/**
	 * removes the menu and toolbar from the container to which <code>buttonContainer</code>
	 * is added; e.g., when a window is closed/detached; does nothing if both is null
	 */
	public abstract void removeMenuToolBarFromContainer();
	
	/**
	 * Sets the container whose menu and toolbars this handler manages; other methods act on it.
	 */
	public abstract void setButtonContainer(ButtonContainer buttonContainer);

	/**
	 * @return Returns the <code>ButtonContainer</code> handled by this object.
	 */
	public abstract ButtonContainer getButtonContainer();
	
	public abstract boolean hasToolBarItem(String id); 
	
	public abstract List<JMenuItem> getAllMenuItems();
	
	public abstract JMenuItem getMenuItem(String cmdId); 

	/**
	 * determines if the current Tabset has any type of menu button or menu items...
	 */
	public abstract boolean hasMenuButtonsOrItems();

	public abstract boolean hasMenuItem(String id);
	
	public abstract JMenu getMenu(String text);

	public abstract void garbageCollectMenuBars();

	public abstract boolean hasSecondaryToolBar(int itemId);
	
	/**
	 * Adds dynamic menu items that apply only to the given tab and details pair;
	 * removeDynamicMenuItems takes them away per tab.
	 */
	public abstract void addTabSpecificDynamicMenuItems(String tabId, String detailsId);
	
	public abstract void addDynamicMenuItems(String tabId);
	
	public abstract void handleTabSpecificElements(String tabId);
	
	/**
	 * Creates the item for command under menuParent; id identifies it for later lookup by
	 * getMenuItem or hasMenuItem.
	 */
	public abstract JMenuItem createMenuItem(JMenu menuParent, FormCommand command, String id);
	
	public abstract void removeDynamicMenuItems(String tabId);
	
	public abstract void addMenuItems(JMenu menu, FormCommand command, String tabId);
	
	public abstract void refreshMenu();
	
	public abstract void refreshButtonContainerSettings();
	
	/**
	 * Applies targetState to the menu item identified by cmdId.
	 */
	public abstract void handleMenuState(int targetState, String cmdId);
	
	public abstract boolean isOrderableComponent(Component comp);

	public abstract void handleCommandTypeChange(String targetTabId, int type);

	public abstract void handleQuickAdvancedFlowState(String flowId, String buttonText);
}

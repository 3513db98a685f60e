/*
 * Provides a single shared IMenuToolBarHandler whose methods all do nothing: void methods have
 * empty bodies, boolean queries return false, and methods that return a menu item, menu, list or
 * button container return null. getInstance always hands out the same object, which is built once
 * when the class is initialised, and the private constructor keeps the holder class from being
 * instantiated. The handler keeps no state, so its methods can be called in any order and any
 * number of times with the same result.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.IMenuToolBarHandler;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class FakeMenuHandler
{
	/**
	 * Created once at class initialisation; the anonymous class has no fields, so sharing one
	 * instance across callers carries no state between them.
	 */
	private static final IMenuToolBarHandler m_instance = new IMenuToolBarHandler()
	{
		public void addMenuAndToolbar()
		{
		}
		
		public void addDynamicToolBarItems()
		{
		}

		public void initializeMenuAndToolbar()
		{
		}

		public void hideMenuToolBars()
		{
		}

		public void setToolbarMaxSizeIfExists(Dimension size)
		{
		}
		
		public boolean hasMenu()
		{
			return false;
		}

		public boolean hasToolBar()
		{
			return false;
		}
		
	    public void removeMenuToolBarFromContainer()
	    {
	    }

		public void setButtonContainer(ButtonContainer buttonContainer)
		{
		}

		public ButtonContainer getButtonContainer()
		{
			return null;
		}
		
	    public boolean hasToolBarItem(String itemName)
	    {
	    	return false;
	    }

		public java.util.List<JMenuItem> getAllMenuItems()
		{
			// Returns null rather than an empty list, so a caller that iterates the result without
			// a null check gets a NullPointerException.
			return null;
		}

		public JMenuItem getMenuItem(String name)
		{
			return null;
		}

		public boolean hasMenuButtonsOrItems()
		{
			return false;
		}
		
	    public boolean hasMenuItem(String name)
	    {
	    	return false;
	    }

	    public javax.swing.JMenu getMenu(String name)
	    {
	    	return null;
	    }
	    
		public void garbageCollectMenuBars()
		{
		}

		public boolean hasSecondaryToolBar(int index)
		{
			return false;
		}

		public void addTabSpecificDynamicMenuItems(String category, String id)
		{
		}

		public void addDynamicMenuItems(String category)
		{
		}

		public void handleTabSpecificElements(String currentTabName)
		{
		}

		public JMenuItem createMenuItem(JMenu menu, FormCommand command, String milType)
		{
			return null;
		}

		public void removeDynamicMenuItems(String category)
		{
		}

		public void addMenuItems(JMenu menu, FormCommand command, String milType)
		{
		}

		public void refreshMenu()
		{
		}

		public void refreshButtonContainerSettings()
		{
		}

		public void handleMenuState(int entityType, String oid)
		{
		}

		public boolean isOrderableComponent(Component component)
		{
			return false;
		}

		public void handleCommandTypeChange(String className, int newCmdType)
		{
		}
	};
	
	private FakeMenuHandler(){}

	public static IMenuToolBarHandler getInstance()
	{
		return m_instance;
	}
}

package com.calravio.webtop.client.utils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

/**
 * Lets go of Swing's hold on components that were removed from the screen.
 */
public class SwingMemory
{
	private SwingMemory()
	{
	}

	/**
	 * Clears the focus owner when it is no longer showing, such as a field of a form that was
	 * closed, so the focus manager no longer keeps that form alive.
	 */
	public static void clearFocusOwners()
	{
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Component owner = manager.getPermanentFocusOwner();
		// A focus owner that is still showing keeps the focus. Only a removed or hidden one is
		// cleared.
		if (owner != null && !owner.isShowing())
		{
			manager.clearGlobalFocusOwner();
		}
	}
}

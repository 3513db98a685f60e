/*
 * Declares onHelp, a callback that takes no arguments and returns nothing.
 */
package com.calravio.webtop.client;

public interface IHelpHandler
{
	public void onHelp();
}

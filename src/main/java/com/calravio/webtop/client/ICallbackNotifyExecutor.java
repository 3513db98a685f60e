/*
 * Declares one callback, executeCallback, which takes no arguments and returns nothing.
 */
package com.calravio.webtop.client;

public interface ICallbackNotifyExecutor
{
	public void executeCallback();
}

/*
 * Starts and stops listening for later activations of a Webtop instance.
 */
package com.calravio.webtop.client.init;

public interface ISingleInstanceHandler {
	public void startToListenIfNeeded(Webtop webtop);
	public void removeListenerIfNeeded();
}

package com.calravio.webtop.client;

/**
 * Used by Framework to notify listeners about generic events to which they might want to respond.
 *
 */
public interface IFrameworkListener
{
	public void onClose();
	/**
	 * hide true asks listeners to hide temporarily, false to show again.
	 */
	public void tempHide (boolean hide);
}

package com.calravio.webtop.client;

/**
 * Any components implemented this interface is able to receive a "click" action triggered
 * by any other outside components
 */
public interface Clickable 
{
	public void doClick();
	
}

package com.calravio.webtop.client;

/**
 * This interface is implemented by classes that can mimic commands. Implementations
 * of this class will provide the command action through their GUI.
 */
public interface ICommandEnabledComponent
{
	/**
	 * May return the command that drives the component's action.
	 */
	public Command getCommand();
}

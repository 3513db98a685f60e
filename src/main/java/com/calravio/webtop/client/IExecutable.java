package com.calravio.webtop.client;

/** 
 * To be implemented by classes that want to expose the action of executing.
 */
public interface IExecutable
{
	/**
	 * The parameter type is Object, so each implementer must check what it receives.
	 */
	public void execute(Object param);
}

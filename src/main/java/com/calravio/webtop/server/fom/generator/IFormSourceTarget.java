/*
 * Output destination that provides a PrintWriter for writing and a close call to finish.
 */
package com.calravio.webtop.server.fom.generator;

import java.io.PrintWriter;

public interface IFormSourceTarget 
{
	public abstract void close();
	public abstract PrintWriter getPrintWriter();
}

/*
 * An IFormSourceTarget that writes nowhere: close does nothing and getPrintWriter returns null.
 */
package com.calravio.webtop.server.fom.compiler;

import com.calravio.webtop.server.fom.generator.IFormSourceTarget;

import java.io.PrintWriter;

public class FormSourceTargetForTest implements IFormSourceTarget
{
	public FormSourceTargetForTest(){}

	public void close() {
	}

	public PrintWriter getPrintWriter() {
		return null;
	}
	
}

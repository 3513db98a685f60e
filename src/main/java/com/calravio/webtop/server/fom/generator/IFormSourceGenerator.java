/*
 * Turns a Form into generated source for a package, writing through the given target.
 */
package com.calravio.webtop.server.fom.generator;

import com.calravio.webtop.server.fom.Form;

public interface IFormSourceGenerator 
{
	String generate(Form a_form, String a_xhtPackage, IFormSourceTarget a_target);
}

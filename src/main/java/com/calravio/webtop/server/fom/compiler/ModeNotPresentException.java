/*
 * Checked exception with an optional message; both constructors are package-private.
 */
package com.calravio.webtop.server.fom.compiler;

public class ModeNotPresentException extends Exception  {
	ModeNotPresentException () {
	};
	ModeNotPresentException (String s) {super(s);};
}

/*
 * Enumerates command kinds, each carrying a string code matching its constant name.
 */
package com.calravio.webtop.client;

public enum CommandType
{
	STANDARD ("STANDARD"),
	FORM ("FORM"),
	CLIENT ("CLIENT"),
	SEPARATOR ("SEPARATOR");
	String code;
	
	CommandType(final String pCode)
	{
		code = pCode;
	}
}

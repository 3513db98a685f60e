package com.calravio.erp.server.formgen.baanerp;

/*
 * FormParseException is thrown when a form does not have the required nodes/attributes to be read.
 */

class FormParseException extends Exception 
{
	//*** CONSTRUCTOR ***

	FormParseException(String msg)
	{
		// The message names the missing tag or attribute.
		super(msg);
	}
	
}

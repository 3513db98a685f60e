/*
 * Checked parse failure whose message always begins with the fixed text of a Cause constant.
 * Constructors that take a message append it after the separator, and those that take a throwable
 * keep it as the cause.
 */
package com.calravio.webtop.server.fom.parser;

public class FOMParseException extends Exception 
{
	public enum Cause
	{
		REQUIRED_ELEMENT("Required element is missing"),
		WRONG_ELEMENT("Wrong element encountered"),
		NON_NUMERIC("Element must contain a numeric value"),
		PARSE_ERROR("Unable to parse FOM document"),
		IO_ERROR("Input/output error occurred"),
		NO_BINDING("Cannot bind ViewPart to a ModelItem instance");

		private String m_cause;
		
		Cause(String a_cause)
		{
			m_cause = a_cause;
		}
		
		/**
		 * This method is private, but the outer class can still call it because nested members
		 * share access.
		 */
		private String getCause()
		{
			return m_cause;
		}
	}
	
	private static String SEPARATOR = " --- ";
	
	public FOMParseException(Cause a_cause)
	{
		super(a_cause.getCause());
	}
	
	public FOMParseException(Cause a_cause, String a_message, Throwable a_throwable)
	{
		// For example, REQUIRED_ELEMENT with the message requires element "type" gives: Required
		// element is missing --- requires element "type".
		super(a_cause.getCause() + SEPARATOR + a_message, a_throwable);
	}
	
	public FOMParseException(Cause a_cause, String a_message)
	{
		super(a_cause.getCause() + SEPARATOR + a_message);
	}
	
	public FOMParseException(Cause a_cause, Throwable a_throwable)
	{
		super(a_cause.getCause(), a_throwable);
	}
}

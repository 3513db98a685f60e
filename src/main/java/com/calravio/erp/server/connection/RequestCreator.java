/*
 * Builds the UTF-8 XML request for a BaanDLLCall: a constructor element holding the DLL name, a
 * method element naming the function and its return type, and a parameters element with one child
 * per parameter. Plain parameters become elements carrying scope and dt attributes around their
 * text value; node parameters reuse their own XML markup with the root tag rewritten to carry
 * scope and ct. createRequest is the entry point and calls the append methods in that order.
 */
package com.calravio.erp.server.connection;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class RequestCreator
{

	private static Logger LOG =
			Logger.getLogger(RequestCreator.class);

	private BaanDLLCall m_call;

	public RequestCreator(BaanDLLCall a_call)
	{
		m_call = a_call;
	}

	/**
	 * The result is null only if the UTF8 encoding is unavailable, which the Java platform
	 * requires to be present.
	 */
	public byte[] createRequest()
	{
		StringBuilder message = new StringBuilder(256);

		// always use utf-8
		message.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

		message.append("<constructor language=\"BaanDLL\">");
		appendDLL(message);
		appendFunction(message);
		appendParameters(message);
		message.append("</constructor>");

		byte[] result = null;
		try
		{
			result = message.toString().getBytes("UTF8");
		}
		catch (UnsupportedEncodingException ex)
		{
			LOG.error("UnsupportedEncodingException was thrown for encoding 'UTF8'");
		}

		return result;
	}

	private void appendDLL(StringBuilder a_buffer)
	{
		a_buffer.append("<dll>");
		a_buffer.append(m_call.getDLL());
		a_buffer.append("</dll>");
	}

	private void appendFunction(StringBuilder a_buffer)
	{
		a_buffer.append("<method");
        // Examples: return type "int" gives method scope="out" dt="int", a node or xmlstring
        // return gives scope="out" ct="elements", and "void" gives a bare method tag.
        String returnType = m_call.getReturnType();

		// don't provide scope and data type attributes for "void" return parameter
		if ( !returnType.equals(Parameter.TYPE_VOID) )
        {
			a_buffer.append(" scope=\"out\"");
			// handle XMLNodes for return parameter

            if ( returnType.equals(Parameter.TYPE_NODE) ||
				 returnType.equals(Parameter.TYPE_XMLSTRING) )
                a_buffer.append(" ct=\"elements\"");
            else
            {
                a_buffer.append(" dt=\"");
			    a_buffer.append(returnType);
                a_buffer.append("\"");
            }
        }
		a_buffer.append(">");
		a_buffer.append(m_call.getFunction());
		a_buffer.append("</method>");
	}

	private void appendParameters(StringBuilder a_message)
	{
		a_message.append("<parameters>");
		// A null array still yields an empty parameters element.
		Parameter[] params = m_call.getParameters();
		if (params != null)
		{
			for (int i = 0; i < params.length; i++)
				appendParameter(params[i], a_message);
		}
		a_message.append("</parameters>");
	}

	private void appendParameter(Parameter a_parameter, StringBuilder a_message)
	{
        if(a_parameter.isNode())
			appendNodeParameter(a_parameter, a_message);
		else
			appendBasicParameter(a_parameter, a_message);
	}

	private void appendBasicParameter(Parameter a_parameter, StringBuilder a_message)
	{
		a_message.append("<");
		a_message.append(a_parameter.getName());
		a_message.append(" scope=\"");
		a_message.append(a_parameter.getScope());
		a_message.append("\" dt=\"");
		a_message.append(a_parameter.getType());
		// String parameters add dims with the stored length; setValue("abc") on a fresh parameter
		// stores 3, giving dims="3".
		if ( a_parameter.getType().equals(Parameter.TYPE_STRING) )
		{
			a_message.append("\" dims=\"");
			a_message.append( a_parameter.getStringLength());
		}

		a_message.append("\">");
		// Boolean values are written as 1 or 0, via Parameter.toString.
		a_message.append(a_parameter.toNormalizedString());
		a_message.append("</");
		a_message.append(a_parameter.getName());
		a_message.append(">");
	}

	private void appendNodeParameter(Parameter a_parameter, StringBuilder a_message)
	{
		// An unset node value comes back as an empty string, which the checks below turn into an
		// empty root element.
		String paramString = a_parameter.getXMLValueAsString();
        String paramName = a_parameter.getName();

        /* The root tag of the XML value is cut off and replaced by
           a tag carrying the scope and ct attributes.
        */
        // it is possible that the param name used for the param and the one
        // set on the returned XML node differ in case
        if (paramString.indexOf(paramName) != 1)
        {
        	String parsedName = extractParamName(paramString);
            if (parsedName != null)
            {
            	LOG.debug("Program error! Expected xml parameter \"" + paramName + "\" but found \"" + parsedName + "\"");
                paramName = parsedName;
            }
            else
            {
                // no XML value set on parameter at all, set default.
                paramString = "<" + paramName + "/>";
            }
        }

        a_message.append("<");

		a_message.append(paramName);

		a_message.append(" scope=\"");
		a_message.append(a_parameter.getScope());
		a_message.append("\" ct=\"elements\"");

        // cut tag from beginning
		a_message.append(paramString.substring(paramName.length()+1));
	}

    /**
     * The name ends at the first ">", or earlier at a space or "/>": "<x/>" gives "x", "<x
     * a=\"1\">" gives "x"; input not starting with "<" or lacking ">" gives null.
     */
    private String extractParamName(String a_paramString)
	{
		if(a_paramString != null && a_paramString.startsWith("<"))
		{
			int endIndex = a_paramString.indexOf(">");
			if(endIndex < 0)
				return null;

			int space = a_paramString.indexOf(" ");
			if(space > 1 && space < endIndex)
				endIndex = space;

			int empty = a_paramString.indexOf("/>");
			if(empty > 1 && empty < endIndex)
				endIndex = empty;

			return a_paramString.substring(1, endIndex);
		}

		return null;
	}
}

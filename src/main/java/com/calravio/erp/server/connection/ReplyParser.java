/*
 * Parses the XML reply to a call with a SAX state machine and writes the decoded return value and
 * output parameters back into the BaanDLLCall it was built for. A valid reply is either a reply
 * element wrapping an element named after the call's function, which holds one child per return
 * value or parameter, or an error element whose elem children carry messages. startElement,
 * endElement and characters move m_parseState through the STATE_ constants. Plain values gather in
 * m_text, while node-typed values are rebuilt as markup in m_xmlStringBuffer, with m_parseLevel
 * tracking nesting depth. All parse state lives in fields, so one instance handles one reply at a
 * time.
 */
package com.calravio.erp.server.connection;

import com.calravio.webtop.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ReplyParser extends DefaultHandler
{

	private static Logger LOG =
			Logger.getLogger(ReplyParser.class);

	/**
	 * The call whose function name, return type and parameters steer the parse and which receives
	 * the decoded values and error messages.
	 */
	private BaanDLLCall m_call;
	/**
	 * Stays null if the ctor could not create the parser; parseReplyString then fails inside its
	 * try block and the generic catch wraps that failure in a BaanDLLCallException.
	 */
	private XMLReader m_saxParser = null;
	/**
	 * Element name of the parameter being read; set on its start tag, used and cleared on its
	 * matching end tag.
	 */
	private String m_currentParameter;
	/**
	 * A new buffer is made for each node-typed value, so markup from one value never carries into
	 * the next.
	 */
	private StringBuilder m_xmlStringBuffer;
	/**
	 * Text of a plain value or error message; characters may deliver one text node in several
	 * chunks, so it is appended to and reset at each value start and end.
	 */
	private String m_text = "";
	/**
	 * Null unless the reply's top element was error; a non-null list after parsing always ends in
	 * an exception, even when it is empty.
	 */
	private Vector<String> m_errorMessages;

	private int m_parseState = STATE_INITIAL;
	/**
	 * Depth inside a node-typed value; the value's own element counts as level 1, so reaching 0
	 * marks the end of the value.
	 */
	private int m_parseLevel = 0;

	/**
	 * Normal path: INITIAL, REPLY, MAIN, then a value state and back to MAIN for each child,
	 * END_MAIN and FINISHED; error path: INITIAL, ERROR, alternating with ERRMSG per elem, then
	 * FINISHED.
	 */
	private static final int STATE_INITIAL = 0;
	private static final int STATE_REPLY = 1;   //inside <reply> tag
	private static final int STATE_MAIN = 2; //inside <xxx>return-value</xxx> tag
	private static final int STATE_BASIC_RETVAL = 3;   //within return-value tag
	private static final int STATE_XML_RETVAL = 4;     //within return-value tag
	private static final int STATE_BASIC_PARAMVAL = 5; //within parameter value tag
	private static final int STATE_XML_PARAMVAL = 6;   //within parameter value tag
	private static final int STATE_END_MAIN = 7;       //after main tag (return-value)
	private static final int STATE_ERROR = 8;     //inside error node
	private static final int STATE_ERRMSG = 9;    //waiting for error text
	private static final int STATE_FINISHED = 10;  //after reply message


	public ReplyParser(BaanDLLCall a_call)
	{

		//create a SAX parser
		try
		{
			// The Xerces parser class is named explicitly; if it cannot be loaded, createXMLReader
			// throws SAXException, which is only logged here.
			m_saxParser = XMLReaderFactory
			.createXMLReader("org.apache.xerces.parsers.SAXParser");
			// With namespace processing off, element names arrive as the raw qualified name in the
			// third startElement argument, which is the one every check compares.
			m_saxParser.setFeature("http://xml.org/sax/features/namespaces", false);
			m_saxParser.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
			//do not resolve external entities or load external DTDs
			m_saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			m_saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			m_saxParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			m_saxParser.setContentHandler(this);
		}
		catch (SAXException e)
		{
			LOG.error("Problems instantiating SAXParser");
		}
		m_call = a_call;
	}

	/**
	 * Parse the given reply string
	 * @param a_replyString
	 */
	public void parseReplyString(String a_replyString) throws BaanDLLCallException
	{
		//escape tab characters
		a_replyString = a_replyString.replaceAll("\t","&#x9;");
		// State and errors are reset per call so a previous reply cannot leak into this one;
		// startDocument insists on STATE_INITIAL.
		InputSource inputSource = new InputSource(new StringReader(a_replyString));
		m_parseState = STATE_INITIAL;
		m_errorMessages = null;

		try
		{
			m_saxParser.setContentHandler(this);
			m_saxParser.setErrorHandler(this);
			// Parsing drives the callbacks below synchronously; any SAXException they throw
			// surfaces here.
			m_saxParser.parse(inputSource);
		}

		/* on a parse error, parse the message once more from the beginning */
		catch (SAXParseException e) {
			// A SAXParseException, which the error, fatalError and warning handlers all rethrow,
			// leads to one more full parse from STATE_INITIAL; a failure on that second pass is
			// wrapped and thrown.
			synchronized (this) {
				try {

					//reset parse state.
					m_parseState = STATE_INITIAL;

					InputSource inputSource2 = new InputSource(new StringReader(a_replyString));

					m_saxParser.setContentHandler(this);
					m_saxParser.setErrorHandler(this);
					m_saxParser.parse(inputSource2);
				}
				catch (Exception e2)
				{
					throw new BaanDLLCallException(m_call, e2);
				}
			}
		}
		catch (SAXException e)
		{
			throw new BaanDLLCallException(m_call, e);
		}
		catch (IOException e)
		{
			throw new BaanDLLCallException(m_call, e);
		}
		catch (Exception e)
		{
			throw new BaanDLLCallException(m_call, e);
		}

		//in case of error throw exception containing error messages
		if (m_errorMessages != null)
		{
			// Messages are handed to the call before throwing, so whoever catches the exception
			// can read them from the call.
			m_call.addErrors(m_errorMessages);

			for( String error : m_errorMessages ) {
				// The first message containing this text selects the locale-specific error key
				// instead of the generic exception.
				if( error.indexOf( "Conversion to LOCAL failed" ) != -1 ) {
					throw new BaanDLLCallException( m_call, "webtop.error.locale", null, null, true );
				}
			}
			throw new BaanDLLCallException(m_call);
		}
	}


	public void startDocument() throws SAXException
	{
		// parseReplyString sets STATE_INITIAL before each parse, so this check only rejects a
		// document begun in any other state.
		if(m_parseState != STATE_INITIAL)
		{
			LOG.error("wrong state at start of document");
			throw new SAXException("Inconsistent state at start of document");
		}
	}


	public void endDocument() throws SAXException
	{
		// Only a fully closed reply or error element leaves STATE_FINISHED; a reply cut short is
		// rejected here.
		if(m_parseState != STATE_FINISHED)
		{
			LOG.error("end of document encountered in wrong state: " + m_parseState);
			throw new SAXException("Inconsistent state at end of document");
		}
	}


	@Override		public void startElement(String not_used_1, String not_used_2, String a_elementName, Attributes a_arguments) throws SAXException
	{
		// The function element has been opened, so each child is either the return value, named
		// like the function, or a parameter.
		if(m_parseState == STATE_MAIN)  //assume we are parsing return-value
		{
			// Function names are compared without regard to case.
			if(a_elementName.equalsIgnoreCase(m_call.getFunction()))
			{
				// The declared return type, not the reply content, decides whether the value is
				// collected as markup or as text.
				String returnType = m_call.getReturnType();
				if( returnType.equals(Parameter.TYPE_NODE) ||
					returnType.equals(Parameter.TYPE_XMLSTRING) )
				{
					m_parseState = STATE_XML_RETVAL;
					m_xmlStringBuffer = new StringBuilder(128);
					// Level 1 stands for the return value element itself, whose tag is never
					// written, so only its inner content becomes the value; for example return
					// element content a with child text x yields "<a>x</a>".
					m_parseLevel++;
				}
				else
				{
					m_parseState = STATE_BASIC_RETVAL;
					m_text = "";
				}

			}
			else         //a parameter follows
			{
				m_currentParameter = a_elementName;   //tag is parameter name
				Parameter param = m_call.getParameter(
					a_elementName);
				// Any child that is neither the return value nor a known parameter aborts the
				// parse.
				if(param == null)
				{
					LOG.error("Expected a parameter name, but found: " + a_elementName);
					throw new SAXException("Expected a parameter name, but found: " + a_elementName);
				}
				else
				{
					String type = param.getType();
					if( type.equals(Parameter.TYPE_NODE) ||
						type.equals(Parameter.TYPE_XMLSTRING) )
					{
						// Unlike a return value, a node parameter keeps its own root tag in the
						// buffer, minus the scope, ct and dt attributes.
						m_parseState = STATE_XML_PARAMVAL;
						m_xmlStringBuffer = new StringBuilder(128);
						m_xmlStringBuffer.append('<');

						m_xmlStringBuffer.append(a_elementName);
						int argumentLength = a_arguments.getLength();
						for(int i = 0; i < argumentLength; i++)
						{
							String attrName = a_arguments.getQName(i);

							// start tags of XML nodes don't get the scope/ct/dt attributes
							if ( (attrName.equals("scope"))||
								 (attrName.equals("ct"))||
								 (attrName.equals("dt")) )
								continue;

							m_xmlStringBuffer.append(" ");
							m_xmlStringBuffer.append(attrName);
							m_xmlStringBuffer.append("=\"");
							// Attribute values pass through StringUtil.normalize before being
							// quoted, as character data does in characters.
							m_xmlStringBuffer.append(StringUtil.normalize(a_arguments.getValue(i)));
							m_xmlStringBuffer.append("\"");
						}
						m_xmlStringBuffer.append(">");

						// Level 1 here is the parameter element, so its own end tag brings the
						// state back to MAIN.
						m_parseLevel++;
					}
					else
					{
						m_parseState = STATE_BASIC_PARAMVAL;
						m_text = "";
					}
				}
			}
		}
		else if(m_parseState == STATE_INITIAL)        //we are at the beginning
		{
			//check for <reply> tag
			if(a_elementName.equals("reply"))
				m_parseState = STATE_REPLY;
			else if(a_elementName.equals("error"))
			{
				m_parseState = STATE_ERROR;
				// Creating the list marks the reply as failed even if no elem follows.
				m_errorMessages = new Vector<String>();
			}
			else
			{
				LOG.error("Unexpected top-level tag: " + a_elementName);
				throw new SAXException("Unexpected top-level tag: " + a_elementName);
			}
		}
		else if(m_parseState == STATE_REPLY)  //assume we are parsing function if not close reply
		{
			if(a_elementName.equalsIgnoreCase(m_call.getFunction()))
				m_parseState = STATE_MAIN;
			else
			{
				final String message = String.format(
						"Unexpected tag within reply - received \"%s\", expected \"%s\"",
						a_elementName,
						m_call.getFunction());

				LOG.error(message);
				throw new SAXException(message);
			}
		}
		else if((m_parseState == STATE_XML_RETVAL) ||
				(m_parseState == STATE_XML_PARAMVAL))   //collect (sub-)tags into strings
		{
			// Nested elements of a node value are copied with all their attributes, and each
			// raises the depth so the value's own end tag can be told apart.
			m_parseLevel++;
			m_xmlStringBuffer.append("<");
			m_xmlStringBuffer.append(a_elementName);
			int argumentLength = a_arguments.getLength();
			for(int i = 0; i < argumentLength; i++)
			{
				String attrName = a_arguments.getQName(i);
				m_xmlStringBuffer.append(" ");
				m_xmlStringBuffer.append(attrName);
				m_xmlStringBuffer.append("=\"");
				m_xmlStringBuffer.append(StringUtil.normalize(a_arguments.getValue(i)));
				m_xmlStringBuffer.append("\"");
			}
			m_xmlStringBuffer.append(">");
		}
		else if(m_parseState == STATE_ERROR)   //inside error node. should now be elem
		{
			// An error element may only contain elem children, each holding one message.
			if(!a_elementName.equals("elem"))
			{
				LOG.error("Unknown tag found within error node: " + a_elementName);
				throw new SAXException("Unknown tag found within error node: " + a_elementName);
			}
			m_parseState = STATE_ERRMSG;
			m_text = "";
		}
		else
		{
			// Reached for an element inside a plain value, after the function element closed, or
			// after the reply finished.
			LOG.error("Unexpected tag: " + a_elementName + " found in parser state: " +
					m_parseState);
			throw new SAXException("Unexpected tag: " + a_elementName + " found in parser state: " +
					m_parseState);
		}
	}


	@Override		public void endElement(String not_used_1, String not_used_2, String a_elementName) throws SAXException
	{
		if(m_parseState == STATE_MAIN)   //end of function tag
			m_parseState = STATE_END_MAIN;
		else if(m_parseState == STATE_BASIC_RETVAL)  //set return value
		{
			// Parameter.changeValue converts the text by the declared type; for an int return,
			// "42" becomes 42 and empty text becomes 0.
			m_call.getReturnValueAsParameter().changeValue(m_text);
			m_text = "";
			m_parseState = STATE_MAIN;
		}
		else if(m_parseState == STATE_BASIC_PARAMVAL)  //set parameter value
		{
			m_call.getParameter(m_currentParameter).changeValue(m_text);
			m_text = "";
			m_currentParameter = null;
			m_parseState = STATE_MAIN;
		}
		else if(m_parseState == STATE_XML_RETVAL)   //collect (sub-)tags into strings
		{
			// At level 1 the closing tag is the return value element itself, which is left out to
			// mirror its start tag.
			if (m_parseLevel > 1)
			{
				m_xmlStringBuffer.append("</");
				m_xmlStringBuffer.append(a_elementName);
				m_xmlStringBuffer.append(">");
			}
			m_parseLevel--;
			if(m_parseLevel == 0)   //set return value for XML type
			{
				// For node and xmlstring types changeValue wraps the string, and it is turned into
				// a DOM node only when asked for.
				m_call.getReturnValueAsParameter().changeValue(m_xmlStringBuffer.toString());
				m_parseState = STATE_MAIN;
			}
		}
		else if(m_parseState == STATE_XML_PARAMVAL)   //collect (sub-)tags into strings
		{
			// The closing tag is always written because the parameter's root start tag was written
			// too.
			m_xmlStringBuffer.append("</");
			m_xmlStringBuffer.append(a_elementName);
			m_xmlStringBuffer.append(">");
			m_parseLevel--;
			if(m_parseLevel == 0)   //set parameter value
			{
				m_call.getParameter(m_currentParameter).changeValue(m_xmlStringBuffer.toString());
				m_currentParameter = null;
				m_parseState = STATE_MAIN;
			}
		}
		else if(m_parseState == STATE_END_MAIN)
		{
			m_parseState = STATE_FINISHED;
		}
		else if(m_parseState == STATE_ERROR)
		{
			//end of error node should also trigger end of error messages
			m_parseState = STATE_FINISHED;
		}
		else if(m_parseState == STATE_ERRMSG)    //got error message
		{
			// Messages are kept in document order.
			m_errorMessages.add(m_text);
			m_text = "";
			m_parseState = STATE_ERROR;
		}
		else
		{
			LOG.error("Unexpected ending tag: " + a_elementName + " found in parser state: " +
					m_parseState);
			throw new SAXException("Unexpected ending tag: " + a_elementName + " found in parser state: " +
					m_parseState);
		}
	}


	@Override		public void characters(char[] a_chars, int a_startIndex, int a_length)
	{
		String chars = new String(a_chars, a_startIndex, a_length);
		// Text in any other state, such as whitespace between elements, is dropped.
		if( (m_parseState == STATE_BASIC_RETVAL) ||
			(m_parseState == STATE_BASIC_PARAMVAL) ||
			(m_parseState == STATE_ERRMSG) )
			m_text += chars;
		else if( (m_parseState == STATE_XML_RETVAL) ||
				(m_parseState == STATE_XML_PARAMVAL) )
		{
			// Text inside node values passes through StringUtil.normalize before being added to
			// the rebuilt markup.
			m_xmlStringBuffer.append(StringUtil.normalize(chars));
		}
	}


	@Override		public void error(SAXParseException a_exception) throws SAXException
	{
		LOG.error("Error during parsing of reply message", a_exception);
		throw a_exception;
	}


	@Override		public void fatalError(SAXParseException a_exception) throws SAXException
	{
		LOG.error("Fatal error during parsing of reply message", a_exception);
		throw a_exception;
	}

	@Override		public void warning(SAXParseException a_exception) throws SAXException
	{
		LOG.info("Warning during parsing of reply message", a_exception);
		// Even a warning is rethrown, so it aborts the parse like an error and takes the retry
		// path in parseReplyString.
		throw a_exception;
	}

}

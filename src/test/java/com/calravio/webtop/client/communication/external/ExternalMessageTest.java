/*
 * Exercises RequestMessage and ReplyMessage through the client's XMLElement. A request is parsed
 * from XML text and read into its backend, command, arguments and parameters. A reply is written
 * with toXMLString, parsed again and read back. Malformed requests are also parsed to check what
 * the parse exceptions report.
 */
package com.calravio.webtop.client.communication.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calravio.webtop.client.communication.external.ReplyMessage.MessageLevel;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.client.xml.XMLParseException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The external connection's messages, read from and written to XML with the client XML classes.
 */
public class ExternalMessageTest
{
	@Test
	public void requestIsReadFromParsedXml()
	{
		// parsed into an element built as the connection reader builds it
		XMLElement xml = RequestMessage.createElement("request");
		xml.parseString("<request backend='hr'>\n<command name='open'><arg>a</arg><arg>b</arg></command>"
				+ "<parameter name='user'>u1</parameter></request>");
		RequestMessage request = new RequestMessage(xml);

		assertEquals("hr", request.getBackend());
		assertEquals("open", request.getCommand().getName());
		// Arguments keep the order of their elements.
		assertEquals(Arrays.asList("a", "b"), request.getCommand().getArguments());
		List<RequestMessage.Parameter> parameters = request.getParameters();
		assertEquals(1, parameters.size());
		assertEquals("user", parameters.get(0).getName());
		assertEquals("u1", parameters.get(0).getValue());
	}

	@Test
	public void replyKeepsItsMessageThroughItsXmlText()
	{
		ReplyMessage reply = new ReplyMessage(false);
		// A summary containing markup characters, quotes and an ampersand must survive escaping
		// and come back unchanged; the details are given as further arguments.
		reply.setMessage(MessageLevel.ERROR, "bad <input> & \"quotes\"", "line 1", "line 2");

		XMLElement xml = new XMLElement();
		// The written reply is parsed into a plain XMLElement rather than one from createElement.
		xml.parseString(reply.toXMLString());
		ReplyMessage read = new ReplyMessage(xml);

		assertFalse(read.isSuccessful());
		assertEquals("bad <input> & \"quotes\"", read.getMessage().getSummary());
		assertEquals(MessageLevel.ERROR, read.getMessage().getLevel());
		assertEquals(Arrays.asList("line 1", "line 2"), read.getMessage().getDetails());
	}

	/**
	 * The connection reader keeps reading lines while the parse error says the data ended early,
	 * and gives up on any other parse error.
	 */
	@Test
	public void malformedRequestsReachTheParseExceptionHandler()
	{
		XMLElement xml = RequestMessage.createElement("request");
		try
		{
			xml.parseString("<request>\n<command name='open'>");
			fail("truncated request parsed");
		}
		catch (XMLParseException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Unexpected end"));
			assertEquals(2, e.getLineNr());
		}
		try
		{
			// A closing tag that does not match is a different error from data ending early.
			xml.parseString("<request><command></request>");
			fail("mismatched request parsed");
		}
		catch (XMLParseException e)
		{
			assertFalse(e.getMessage(), e.getMessage().contains("Unexpected end"));
		}
	}
}

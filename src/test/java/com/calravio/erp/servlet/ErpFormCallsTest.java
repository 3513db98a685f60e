package com.calravio.erp.servlet;

import static org.junit.Assert.*;
import static com.calravio.webtop.servlet.LocalRequests.*;


import com.calravio.erp.client.bi.DsMessage;
import com.calravio.erp.client.bi.DsReader;
import com.calravio.webtop.client.Base64;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;


import standin.erp.ErpStandIn;

/**
 * The ERP servlets' calls for the forms beyond a session's records, through DispatchServlet, against
 * the business-logic server stand-in: customizations, sessions started from a function, startup
 * sessions and auto-complete values.
 */
public class ErpFormCallsTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ErpStandIn s_server;

	@BeforeClass
	public static void start() throws Exception
	{
		s_server = startStandIn(tmp);
		login("target=webtop&language=english", "secret1");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_server.close();
	}

	@Test
	public void aSavedCustomizationIsLoadedAndRemoved() throws Exception
	{
		String query = "target=erp&service=CustomizeServlet&sessionCode=tccom1100m000&sessionMode=DETAIL&sessionIndex=1";
		// Nothing saved yet; the test removes its customization at the end, so this holds again on
		// the next run.
		assertFalse(post(query + "&method=load").contains("tccom100.txta"));
		// arg() hides the = of the XML attributes, as the client does, so they are not read as
		// request parameters.
		post(query + "&method=save&sessionCustomization="
				+ arg("<SESSION><FIELDS><FIELD NAME=\"tccom100.txta\" HIDDEN=\"YES\"/></FIELDS></SESSION>"));
		String loaded = post(query + "&method=load");
		assertTrue(loaded, loaded.contains("tccom100.txta"));
		// another mode has none
		assertFalse(post(query.replace("DETAIL", "OVERVIEW") + "&method=load").contains("tccom100.txta"));
		// remove still takes a customization; an empty SESSION is enough.
		post(query + "&method=remove&sessionCustomization=" + arg("<SESSION/>"));
		assertFalse(post(query + "&method=load").contains("tccom100.txta"));
	}

	@Test
	public void aFunctionStartsItsSessionOnTheRecordOfTheId() throws Exception
	{
		// The session opens on the record of the id, BP0002, and not on the first record.
		String reply = post("target=erp&service=DataServlet&method=dllcall&dllcall=tccomdll1100.show.business.partner&id=BP0002");
		assertTrue(reply, reply.contains("Beta Supplies"));
		assertFalse(reply, reply.contains("Alpha Trading"));
		// the session works on that record: a changed field is kept there, and the next record follows it
		String call = "target=erp&service=DataServlet&method=callBusinessLogic&sessionId="
				+ reply.replaceFirst("(?s).*<SESSION ID=\"(\\d+)\".*", "$1");
		reply = post(call + "&eventId1=onchange&tupleNumber1=1&fieldName1=tccom100.txta&fieldValue1=Net30");
		// The changed value must follow BP0002 in the reply, so it stays on that record.
		assertTrue(reply, reply.matches("(?s).*>BP0002<.*>Net30<.*"));
		reply = post(call + "&commandId=view.next");
		// view.next moves on from the id's record, not from the start.
		assertTrue(reply, reply.contains(">BP0003<"));
		reply = post("target=erp&service=DataServlet&method=dllcall&dllcall=tccomdll1100.no.such&id=BP0002");
		// An unknown function is reported by its name.
		assertTrue(reply, reply.contains("Function tccomdll1100.no.such does not exist"));
	}

	@Test
	public void aChoiceFieldOffersItsValuesAndKeepsTheCodeOfTheOnePicked() throws Exception
	{
		String users = post("target=erp&service=DataServlet&method=getFormFieldData&language=english&sessionCode=ttaad2100m000&sessionMode=OVERVIEW");
		// Choice fields carry both codes and texts, e.g. code 3 for German; check boxes carry
		// theirs too.
		assertTrue(users, users.contains("<VALUE VALUE=\"3\">German</VALUE>") && users.contains("<CHK VALUE=\"1\">Yes</CHK>"));
		String call = "target=erp&service=DataServlet&method=callBusinessLogic&sessionId=" + users.replaceFirst("(?s).*<SESSION ID=\"(\\d+)\".*", "$1");
		// the list sends the text of the value picked
		String reply = post(call + "&eventId1=onchange&tupleNumber1=1&fieldName1=ttaad200.lang&fieldValue1=German");
		// The code 3, not the text, is stored in the field.
		assertTrue(reply, reply.contains(">3</ttaad200.lang>"));
	}

	@Test
	public void theDeleteQuestionIsAskedAndItsAnswerActs() throws Exception
	{
		String users = post("target=erp&service=DataServlet&method=getFormFieldData&language=english&sessionCode=ttaad2100m000&sessionMode=OVERVIEW");
		String call = "target=erp&service=DataServlet&method=callBusinessLogic&sessionId=" + users.replaceFirst("(?s).*<SESSION ID=\"(\\d+)\".*", "$1");
		// view.last is the Guest user record that the delete asks about.
		post(call + "&commandId=view.last");
		assertTrue(post(call + "&commandId=edit.delete").contains("Delete this user?"));
		// "no" keeps the record. "yes" below deletes it and shows the record before it, Maria
		// Rossi.
		assertTrue(post(call + "&commandId=option.select&optionId=no").contains("Guest user"));
		post(call + "&commandId=edit.delete");
		String reply = post(call + "&commandId=option.select&optionId=yes");
		assertTrue(reply, reply.contains("Maria Rossi"));
		assertFalse(post(call + "&commandId=view.last").contains("Guest user"));
	}

	@Test
	public void aCharacterSessionStartsWithTheDisplayMessagesOfItsScreen() throws Exception
	{
		String reply = post("target=erp&service=DataServlet&method=getFormFieldData&language=english&sessionCode=ttaad4500m000&sessionMode=OVERVIEW");
		// MODE="CHAR" and the DsMessages right after the SESSION tag, before anything else.
		assertTrue(reply, reply.matches("(?s).*<SESSION [^>]*MODE=\"CHAR\"[^>]*><DsMessages>.*"));
		// the texts the client's reader finds in them: the title and a line for each field
		DataInputStream messages = new DataInputStream(new ByteArrayInputStream(Base64.decode(reply.replaceFirst("(?s).*<DsMessages>(.*?)</DsMessages>.*", "$1"))));
		DsReader reader = new DsReader(null);
		StringBuilder texts = new StringBuilder();
		try
		{
			// Ends only through the EOFException at the end of the stream; any other exception
			// fails the test.
			while (true)
			{
				DsMessage message = reader.readNextMessage(messages);
				// a text's message: its ESC and colour, then the text
				texts.append(message.getType() == 13 ? message.getAttribute(11).getValueString().substring(2) + "\n" : "");
			}
		}
		catch (EOFException e)
		{
			// all read
		}
		// Fields keep their screen widths, so the trailing spaces belong to the texts.
		assertEquals("Message of the day\nFrom     jdoe    \nMessage  Welcome             \n", texts.toString());
	}

	@Test
	public void theStartupSessionsOfTheUserAreStarted() throws Exception
	{
		// jdoe's is Languages
		String reply = post("target=erp&service=DataServlet&method=getStartupSessions");
		assertTrue(reply, reply.contains("tcmcs0146m000"));
		assertTrue(reply, reply.contains("English"));
	}

	@Test
	public void theValuesOfAnAutoCompleteFieldAreOffered() throws Exception
	{
		post("target=erp&service=DataServlet&method=getFormFieldData&language=english&sessionCode=tccom1100m000&sessionMode=OVERVIEW");
		String reply = "";
		// Up to 50 tries 100 ms apart, about 5 s; the sleep runs after each try that has not yet
		// found BP0002.
		for (int i = 0; i < 50 && !reply.contains("BP0002"); i++, Thread.sleep(100)) // the server stores them on a thread of its own
			reply = post("target=erp&service=DataServlet&method=autocomplete&field=tccom100.bpid&value=BP");
		// Each value is followed by "~~".
		assertTrue(reply, reply.contains("BP0001~~"));
		// a field that is not auto-complete has none
		reply = post("target=erp&service=DataServlet&method=autocomplete&field=tccom100.nama&value=A");
		assertFalse(reply, reply.contains("Alpha"));
	}

	@Test
	public void aMissingReportDesignIsReportedAndTheDaemonNamed() throws Exception
	{
		String query = "target=erp&service=BIRTReportServlet&method=get.report.url&report.name=sales";
		String missing = post(query);
		// Status -1 when no design of that name exists.
		assertTrue(missing, missing.contains("<ARG NAME='report.status'><![CDATA[-1]]>"));
		// a design present is copied into the server's cache under the working folder: not tried here
		String reply = post("target=erp&service=BIRTReportServlet&method=start.jca.daemon");
		assertTrue(reply, reply.contains("<ARG NAME='erpln.server.uri'><![CDATA[jca://localhost:7151]]>"));
	}

	/** The value of an argument as the client sends it: its = in a character of its own. */
	private static String arg(String a_value)
	{
		// Replaces every =, not only the first.
		return a_value.replace('=', '\uE002');
	}
}

/*
 * Sends client requests to the inabler back end through the local dispatcher and checks what comes
 * back when no inabler user is logged in. The answers it expects are an empty node list, an error
 * answer, a missing-method message and an ExecutionException naming the form. One test puts a form
 * file in a test folder set by the "test.html.dir" property and checks that literal mode returns
 * it and does not reach a file above that folder.
 */
package com.calravio.inabler.servlet;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calravio.inabler.server.formgen.FormDefinition;
import com.calravio.inabler.server.formgen.OnlineFormRetriever;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.LocalRequests;

/**
 * The client's requests to the inabler back end, through DispatchServlet. No inabler application
 * server is part of this tree, so no inabler user is logged in and every request to it is refused.
 */
public class InablerJobsTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void configure() throws Exception
	{
		// A config path set from outside is kept, and only otherwise is a fresh folder used.
		if (System.getProperty("WT_CONFIGPATH") == null)
			System.setProperty("WT_CONFIGPATH", tmp.newFolder("config").getPath() + File.separator);
		// addBackend has to return true, or no inabler request is dispatched.
		assertTrue(WebtopProperties.getInstance().addBackend("com.calravio.inabler.server.InablerBackend"));
	}

	private static String get(String a_query) throws Exception
	{
		// Despite its name, this sends a POST, always with target inabler in front of the query.
		return LocalRequests.post("target=inabler&" + a_query);
	}

	@Test
	public void menuWithoutAnInablerUserHasNoNodes() throws Exception
	{
		// Compared in full, so even whitespace or the order of the wrapper elements counts.
		assertEquals("<RESPONSE><ARG NAME='nodes'><nodes></nodes></ARG></RESPONSE>",
				get("service=NavigationServlet&method=getRootNodes"));
	}

	@Test
	public void formFieldDataIsAnErrorWhenTheServerRefuses() throws Exception
	{
		String reply = get("service=DataServlet&method=getFormFieldData&sessionCode=so100&format=xml&startup=true");
		// A refusal has to come back as an error.message argument and never as a callResult.
		assertTrue(reply, reply.contains("NAME='error.message'") && !reply.contains("callResult"));
		reply = get("service=DataServlet&sessionCode=so100");
		// Without a method parameter the servlet answers with a message that names the missing
		// parameter.
		assertTrue(reply, reply.contains("doesn't contain \"method\" parameter"));
	}

	@Test
	public void literalTestModeSendsTheFormFileOfTheTestDirectory() throws Exception
	{
		File dir = tmp.newFolder("html");
		FileWriter writer = new FileWriter(new File(dir, "so100.html"));
		writer.write("<html>order entry</html>");
		writer.close();
		writer = new FileWriter(new File(tmp.getRoot(), "secret.html"));
		writer.write("secret");
		writer.close();
		// Ends in a separator so that file names can be added to it directly.
		WebtopProperties.getInstance().changeProperty("webserver", "test.html.dir", dir.getPath() + File.separator);

		assertEquals("<html>order entry</html>", get("service=FormServlet&action=get&id=so100&test=literal"));
		// The id ../secret points at secret.html one level above the test folder, and its content
		// must not come back.
		assertFalse(get("service=FormServlet&action=get&id=../secret&test=literal").contains("secret"));
	}

	@Test
	public void aFormTheServerRefusesIsAnErrorInsteadOfAnEmptyDefinition()
	{
		try
		{
			// Any definition returned fails the test, so only the thrown exception passes.
			FormDefinition definition = new OnlineFormRetriever().getFormDefinition(null, "so100", "0123456789abcdefghijKLMNOP");
			fail("a definition without a form: " + definition.getRootNode());
		}
		catch (ExecutionException e)
		{
			// The message must name the form that was refused.
			assertTrue(e.getMessage(), e.getMessage().contains("so100"));
		}
	}
}

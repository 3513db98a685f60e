package com.calravio.inabler.server.formgen;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.util.WebtopProperties;

/**
 * A form definition fetched from the inabler back end. No inabler application server is part of
 * this tree, so every request to it is refused.
 */
public class OnlineFormRetrieverTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void configure() throws Exception
	{
		if (System.getProperty("WT_CONFIGPATH") == null)
			System.setProperty("WT_CONFIGPATH", tmp.newFolder("config").getPath() + File.separator);
		assertTrue(WebtopProperties.getInstance().addBackend("com.calravio.inabler.server.InablerBackend"));
	}

	@Test
	public void aFormTheServerRefusesIsAnErrorInsteadOfAnEmptyDefinition()
	{
		try
		{
			FormDefinition definition = new OnlineFormRetriever().getFormDefinition(null, "so100", "0123456789abcdefghijKLMNOP");
			fail("a definition without a form: " + definition.getRootNode());
		}
		catch (ExecutionException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("so100"));
		}
	}
}

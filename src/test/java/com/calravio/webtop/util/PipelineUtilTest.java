package com.calravio.webtop.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The name mangling that turns session and package names into Java names and folders for the
 * generated forms.
 */
public class PipelineUtilTest
{
	@Test
	public void makesJavaIdentifiers()
	{
		// A name starting with a digit gets a leading $, and its dots become underscores.
		assertEquals("$10_1_1_0", PipelineUtil.makeValidJava("10.1.1.0"));
		assertEquals("a_b", PipelineUtil.makeValidJava("-a b__"));
		assertEquals("$", PipelineUtil.makeValidJava("-"));
		// A null name gives an empty string here, while makeValidDirName keeps it null.
		assertEquals("", PipelineUtil.makeValidJava(null));
	}

	@Test
	public void makesDirectoryNames()
	{
		// Blanks, slashes, colons and backslashes become underscores; those at the ends are
		// dropped.
		assertEquals("a_b_c_d", PipelineUtil.makeValidDirName(" _a b/c:d\\ "));
		assertEquals(null, PipelineUtil.makeValidDirName(null));
	}
}

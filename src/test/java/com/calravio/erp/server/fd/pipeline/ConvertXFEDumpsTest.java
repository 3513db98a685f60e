package com.calravio.erp.server.fd.pipeline;

import static org.junit.Assert.*;

import com.calravio.webtop.util.VersionInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The offline conversion as its command line runs it: a directory of XFE dumps is turned into
 * compiled form classes in the class cache, one per form mode, dated like their dump.
 */
public class ConvertXFEDumpsTest
{
	/** A 4GL session with one empty form of ten rows by sixty columns. */
	private static final String DUMP = "<ROOT XFE_VERSION=\"3.0\" FORM_PVRC=\"\"><SESSION>"
		+ "<HEADER ID=\"tdtst1100m000\" TYPE=\"4GL\" PVRC=\"\"><BACKEND_VERSION_NAME>Reger</BACKEND_VERSION_NAME>"
		+ "<THINERP_VERSION>1.1</THINERP_VERSION><WINDOW_TYPE ID=\"1\">ttadv.ztyp.modeless</WINDOW_TYPE>"
		+ "<SESSION_TYPE>ttadv.kses.maintain</SESSION_TYPE></HEADER></SESSION>"
		+ "<FORMS><COMMON_FORM_COMMANDS/><FORM FORM_VERSION=\"1\"><HEADER ID=\"1\" FORM_OFFSET=\"0\" SIZE=\"10,60\">"
		+ "<DESCRIPTION>Test items</DESCRIPTION><FORM_TYPE ID=\"1\">1</FORM_TYPE>"
		+ "<NUMBER_OF_OCCURRENCES>1</NUMBER_OF_OCCURRENCES><OPTION_ACTIVE>1,2</OPTION_ACTIVE>"
		+ "<DEFAULT_BUTTON>0</DEFAULT_BUTTON></HEADER><CHILDREN><FORM_COMMANDS/><FORM_FIELDS/></CHILDREN>"
		+ "</FORM></FORMS></ROOT>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 120000)
	public void convertsDumpIntoDatedFormClassAndKeepsSource() throws Exception
	{
		File xfe = tmp.newFolder("xfe");
		File dump = new File(xfe, "tdtst1100m000.xml");
		Files.write(dump.toPath(), DUMP.getBytes(StandardCharsets.UTF_8));
		dump.setLastModified(1000000000000L);
		File temp = new File(tmp.getRoot(), "temp");
		File cache = new File(tmp.getRoot(), "cache");

		ConvertXFEDumps.main(new String[] {"-keep", "-xfe", xfe.getPath(), "-temp", temp.getPath(),
			"-cache", cache.getPath(), "-fwcp", new File("target/classes").getAbsolutePath()});

		// The dump names neither package combination nor language.
		String path = "com/calravio/javaforms/" + VersionInfo.getFormGeneratorVersion().trim()
			+ "/pacc/lnull/tdtst/tdtst1100m000detail";
		// The version is trimmed before it becomes a path segment. Only the detail mode's class is
		// checked.
		File classFile = new File(cache, path + ".class");
		assertTrue(classFile.getPath(), classFile.isFile());
		assertEquals(1000000000000L, classFile.lastModified());
		String source = new String(Files.readAllBytes(new File(temp, path + ".java").toPath()), StandardCharsets.UTF_8);
		assertTrue(source, source.startsWith("package com.calravio.javaforms."));
		assertTrue(source, source.contains("public class tdtst1100m000detail extends ERPForm"));
	}
}

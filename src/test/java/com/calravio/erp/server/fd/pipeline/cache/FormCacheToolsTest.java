/*
 * Runs the form cache tools against a temporary folder. One test writes a single-session dump into
 * the host, bse, package-combination and language folders, runs the offline generator twice
 * through convertOffline and reads the counts it prints. Another checks that two failed
 * ConversionStatus values keep their own messages and exceptions. The last builds a javaforms tree
 * holding the current generator version and an older one, then runs the cleaner. configure has to
 * run first so that the config path and the local environment "standin" exist.
 */
package com.calravio.erp.server.fd.pipeline.cache;

import static org.junit.Assert.*;

import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.LocalRequests;
import com.calravio.webtop.util.VersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The form cache tools as ops run them: the offline generator turns the XFE dump tree of an
 * environment into form classes, and the cleaner drops the forms of older generator versions.
 */
public class FormCacheToolsTest
{
	/** A 4GL session with one empty form. */
	private static final String DUMP = "<ROOT XFE_VERSION=\"3.0\" FORM_PVRC=\"\"><SESSION>"
		+ "<HEADER ID=\"tdtst1100m000\" TYPE=\"4GL\" PVRC=\"\"><BACKEND_VERSION_NAME>Reger</BACKEND_VERSION_NAME>"
		+ "<THINERP_VERSION>1.1</THINERP_VERSION><WINDOW_TYPE ID=\"1\">ttadv.ztyp.modeless</WINDOW_TYPE>"
		+ "<SESSION_TYPE>ttadv.kses.maintain</SESSION_TYPE></HEADER></SESSION>"
		+ "<FORMS><COMMON_FORM_COMMANDS/><FORM FORM_VERSION=\"1\"><HEADER ID=\"1\" FORM_OFFSET=\"0\" SIZE=\"10,60\">"
		+ "<DESCRIPTION>Test items</DESCRIPTION><FORM_TYPE ID=\"1\">1</FORM_TYPE>"
		+ "<NUMBER_OF_OCCURRENCES>1</NUMBER_OF_OCCURRENCES><OPTION_ACTIVE>1,2</OPTION_ACTIVE>"
		+ "<DEFAULT_BUTTON>0</DEFAULT_BUTTON></HEADER><CHILDREN><FORM_COMMANDS/><FORM_FIELDS/></CHILDREN>"
		+ "</FORM></FORMS></ROOT>";

	/**
	 * Created once for the class and shared by every test, so each test uses its own subfolder
	 * names; newFolder refuses a name that already exists.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void configure() throws Exception
	{
		// A config path set from outside is kept, and only otherwise does the test point it at a
		// fresh folder, ending in a separator.
		if (System.getProperty("WT_CONFIGPATH") == null)
			System.setProperty("WT_CONFIGPATH", tmp.newFolder("config").getPath() + File.separator);
		// Sets up the environment named standin, which convertOffline's ConversionInfo and the
		// expected standin_bse folders refer to.
		LocalRequests.environment("standin", "BaanLogin", 7150);
	}

	/**
	 * Runs one offline conversion of the tree under a_xfe into a_cache and returns everything the
	 * generator printed, so callers can search it for the summary line; temp and report folders
	 * are fixed under the class folder and shared between runs.
	 */
	private static String convertOffline(File a_xfe, File a_cache) throws Exception
	{
		ConversionInfo info = new ConversionInfo("standin");
		// Resolved against the working directory, so the framework classes are found only when the
		// test runs from the module root.
		info.setFrameworkClassPath(new File("target/classes").getAbsolutePath());
		info.setCacheDir(a_cache.getPath());
		info.setXfeRootDir(a_xfe.getPath());
		info.setTempDir(new File(tmp.getRoot(), "temp").getPath());
		info.setLogDir(new File(tmp.getRoot(), "report").getPath());
		// The combination pc01 must match the dump folder name; it shows up as pc_pc01 in the
		// cache path and in the report name OR0025_pc01[0].htm.
		info.setPackFrom("  ");
		info.setPackTo("zz");
		info.setPackComb("pc01");
		// Language 2 matches the dump folder "2" and the cache folder l2.
		info.setLanguage("2");
		// The stream flushes on every write in UTF-8, so the whole trace is in the buffer once
		// convert returns.
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		new OfflineFormCacheGenerator(info, new PrintStream(trace, true, "UTF-8")).convert();
		return trace.toString("UTF-8");
	}

	@Test(timeout = 120000)
	public void offlineGeneratorConvertsTheDumpTreeOnceAndThenSkipsIt() throws Exception
	{
		// <xfe>/<host>/<bse>/<package combination>/<language>/<session>.xml
		File dumps = new File(tmp.getRoot(), "xfe/localhost/standin_bse/pc01/2");
		// mkdirs creates every missing folder of the chain in one call.
		dumps.mkdirs();
		Files.write(new File(dumps, "tdtst1100m000.xml").toPath(), DUMP.getBytes(StandardCharsets.UTF_8));
		File cache = tmp.newFolder("applets");

		// No class exists yet for the single dump, so the first run reports Converted 1, Skipped
		// 0, Errors 0; on failure the whole trace is the assertion message.
		String first = convertOffline(new File(tmp.getRoot(), "xfe"), cache);
		assertTrue(first, first.contains("Converted: 1, Skipped: 0, Errors: 0"));
		// The class lands under the trimmed generator version, host, bse, pc_pc01, l2 and a tdtst
		// folder, named after the session with a detail suffix.
		assertTrue(new File(cache, "com/calravio/javaforms/" + VersionInfo.getFormGeneratorVersion().trim()
			+ "/localhost/standin_bse/pc_pc01/l2/tdtst/tdtst1100m000detail.class").isFile());
		assertTrue(new File(tmp.getRoot(), "report/OR0025_pc01[0].htm").isFile());

		// the cached class is not older than its dump
		String second = convertOffline(new File(tmp.getRoot(), "xfe"), cache);
		// The second run finds the class already generated and counts the dump as skipped.
		assertTrue(second, second.contains("Converted: 0, Skipped: 1, Errors: 0"));
	}

	@Test
	public void aFailedConversionKeepsItsMessageAndExceptionAfterTheNextFailure()
	{
		ExecutionException firstError = ExecutionException.createGeneratorException("no dump", null, false);
		// A second failed status follows, and the asserts check that it changes nothing in this
		// one.
		ConversionStatus first = ConversionStatus.failed("tdtst1100m000 failed", firstError);
		ConversionStatus second = ConversionStatus.failed("tdtst1200m000 failed",
			ExecutionException.createGeneratorException("no form", null, false));
		assertTrue(first.isFailed());
		assertEquals("tdtst1100m000 failed", first.getStatusMessage());
		assertSame(firstError, first.getException());
		assertEquals("tdtst1200m000 failed", second.getStatusMessage());
	}

	@Test
	public void cleanerRemovesOnlyOlderGeneratorVersions() throws Exception
	{
		File forms = new File(tmp.newFolder("cache"), "com/calravio/javaforms");
		File current = new File(forms, VersionInfo.getFormGeneratorVersion());
		// The older version folder gets a child, so the cleaner has to remove a folder that is not
		// empty.
		File old = new File(forms, "v001/localhost");
		current.mkdirs();
		old.mkdirs();
		// The cache root is three levels above forms: cache/com/calravio/javaforms goes to
		// cache/com/calravio, then cache/com, then cache.
		WebtopProperties.getInstance().changeProperty("BaanERP", "java.forms.dir", forms.getParentFile().getParentFile().getParent());
		try
		{
			StringBuffer messages = new StringBuffer();
			new FormCacheActivityCleaner().removeObsoleteVersionDirs(messages);
			assertTrue(messages.toString(), messages.toString().contains("Deleting directory \"v001\" ... OK"));
			// v001 itself must be gone, not just its localhost child.
			assertFalse(old.getParentFile().exists());
			assertTrue(current.isDirectory());
		}
		finally
		{
			// WebtopProperties is one shared instance, so the setting is removed even when an
			// assertion fails.
			WebtopProperties.getInstance().deleteProperty("BaanERP", "java.forms.dir");
		}
	}
}

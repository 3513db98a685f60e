/*
 * Runs the homepage export and import command-line programs as separate Java processes against a
 * RexecTransport serving a temporary folder, and checks their exit codes and the files they leave.
 * The class setup builds everything under one temporary root: two user-context files, a config
 * folder with properties that name the environment's connection and point the user-context
 * directory at the uc folder, and two one-line CSV lists. Export is expected to write a .hpa
 * archive under the transport's files folder, and import is expected to write a .winc file under
 * the target profile's folder.
 */
package com.calravio.erp.server.homepage;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.RexecTransport;

/**
 * The HomepageExport and HomepageImport command lines, run as from the shell, against the
 * business-logic server stand-in's rexec transport on port 512 (the port the command lines use).
 */
public class HomepageCommandLinesTest
{
	/**
	 * One folder is shared by all tests and by the child processes; as a class rule it exists
	 * before start runs and is removed after stop.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static RexecTransport s_rexec;
	/**
	 * Root of the files the transport serves; archives written by export are looked for here.
	 */
	private static File s_files;

	@BeforeClass
	public static void start() throws Exception
	{
		s_files = tmp.newFolder("files");
		// start returns the transport itself, so the same object can be closed in stop; it must be
		// listening before any test launches a child.
		s_rexec = new RexecTransport(null, s_files, 512).start();
		// The environment setting is placed in both profiles, so each names the environment that
		// the -e option selects.
		String environment = "<APPLICATION NAME=\"erp\"><CATEGORY NAME=\"settings\"><COMPONENT NAME=\"environment\">"
				+ "<PROPERTY NAME=\"baan.environment\"><![CDATA[standin]]></PROPERTY></COMPONENT></CATEGORY></APPLICATION>";
		// The source profile holds a homepage named Home with a title and a start page, under a
		// user with the homepagecreator role.
		write("uc/jdoe/standin/hp.wuc", "<USERCONTEXT NAME=\"hp\" USER=\"jdoe\" ROLE=\"homepagecreator\">" + environment
				+ "<APPLICATION NAME=\"webtop\"><CATEGORY NAME=\"homepages\">"
				+ "<COMPONENT NAME=\"titles\"><PROPERTY NAME=\"Home\"><![CDATA[My home]]></PROPERTY></COMPONENT>"
				+ "<COMPONENT NAME=\"startpages\"><PROPERTY NAME=\"Home\"><![CDATA[action=\"sales\";]]></PROPERTY></COMPONENT>"
				+ "</CATEGORY></APPLICATION></USERCONTEXT>");
		// The target profile holds only the environment setting, so a Home.winc in its std_winc
		// folder can only come from an import.
		write("uc/mrossi/standin/std.wuc", "<USERCONTEXT NAME=\"std\" USER=\"mrossi\">" + environment + "</USERCONTEXT>");
		// The child processes read this file through -DWT_CONFIGPATH; the user-context directory
		// is an absolute path under the temporary root, so the child processes read the user
		// contexts written here.
		write("config/WebtopProperties.xml", "<PROPERTIES><CATEGORY NAME=\"BaanERP\"><PROPERTY NAME=\"ds.connection.standin\">"
				+ "localhost,/standin/bse,BaanLogin,7150,bshell,-nodebug</PROPERTY></CATEGORY><CATEGORY NAME=\"General\">"
				+ "<PROPERTY NAME=\"webtop.user.context.dir\">" + new File(tmp.getRoot(), "uc") + "</PROPERTY></CATEGORY></PROPERTIES>");
		// Each list line gives user, profile, homepage, package and module; with -c pc01 this
		// yields the homepages/pc01/tc/com/Home.hpa path that the first test expects.
		write("export.csv", "jdoe,standin/hp,Home,tc,com\n");
		write("import.csv", "mrossi,standin/std,Home,tc,com\n");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_rexec.close();
	}

	/**
	 * Writes UTF-8 text to a path relative to the temporary root, creating parent folders first;
	 * an existing file is overwritten.
	 */
	private static void write(String a_path, String a_text) throws Exception
	{
		File file = new File(tmp.getRoot(), a_path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(a_text.getBytes("UTF-8"));
		out.close();
	}

	/** Runs the command line in a JVM of its own; its output, after the exit code. */
	private static String run(String a_class, String... a_args) throws Exception
	{
		// The child gets the config folder with a trailing separator, the same class path as this
		// JVM, and the class name prefixed with this package; the options are appended after it.
		List<String> command = new ArrayList<String>(Arrays.asList("java", "-DWT_CONFIGPATH="
				+ new File(tmp.getRoot(), "config") + File.separator, "-cp", System.getProperty("java.class.path"),
				"com.calravio.erp.server.homepage." + a_class));
		command.addAll(Arrays.asList(a_args));
		ProcessBuilder builder = new ProcessBuilder(command);
		// Running in the temporary root lets -f name the lists by their relative names.
		builder.directory(tmp.getRoot());
		// With stderr merged into stdout there is only one stream to drain, so error messages also
		// reach the assertion text.
		builder.redirectErrorStream(true);
		Process process = builder.start();
		// The \A delimiter makes next() return the whole stream up to end of file; a child that
		// prints nothing would make next() throw NoSuchElementException.
		String output = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		// The stream is read to its end before waitFor; the result takes the form "0 ..." for exit
		// code 0, which is what the tests match with startsWith.
		return process.waitFor() + " " + output;
	}

	@Test
	public void aHomepageIsExportedAndImportedOverRexec() throws Exception
	{
		String out = run("HomepageExport", "-e", "standin", "-c", "pc01", "-u", "jdoe", "-p", "secret1", "-f", "export.csv");
		assertTrue(out, out.startsWith("0 "));
		assertTrue(new File(s_files, "homepages/pc01/tc/com/Home.hpa").isFile());
		out = run("HomepageImport", "-e", "standin", "-c", "pc01", "-u", "jdoe", "-p", "secret1", "-f", "import.csv");
		assertTrue(out, out.startsWith("0 "));
		assertTrue(new File(tmp.getRoot(), "uc/mrossi/standin/std_winc/Home.winc").isFile());
	}

	@Test
	public void aListWithABlankLineIsExported() throws Exception
	{
		// A trailing empty line follows the single entry; the run must still exit 0 and produce
		// the same archive.
		write("blank.csv", "jdoe,standin/hp,Home,tc,com\n\n");
		String out = run("HomepageExport", "-e", "standin", "-c", "pc01", "-u", "jdoe", "-p", "secret1", "-f", "blank.csv");
		assertTrue(out, out.startsWith("0 "));
		assertTrue(new File(s_files, "homepages/pc01/tc/com/Home.hpa").isFile());
	}

	@Test
	public void aWrongPasswordIsRefusedAtTheLogOn() throws Exception
	{
		String out = run("HomepageImport", "-e", "standin", "-c", "pc01", "-u", "jdoe", "-p", "wrong", "-f", "import.csv");
		// A refused log-on ends the child with exit code 1, and its output carries the server's
		// refusal text.
		assertTrue(out, out.startsWith("1 "));
		assertTrue(out, out.contains("Login incorrect"));
	}
}

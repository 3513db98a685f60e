/*
 * Fetches XFE dump archives from a backend through DLL calls on a ConnectionByEnvironment and
 * unpacks them into a local directory. execute walks the packages of a Range. A package with
 * modules is dumped one module at a time, and if that throws BaanDLLCallException it is dumped as
 * a whole package instead; a package without modules goes straight to the whole-package dump. Each
 * dump call returns a file name on the server, which downloadAndExtract copies locally, asks the
 * server to remove, then gunzips and untars. Messages from Unpack collect in a shared string
 * buffer that is traced and cleared after each extraction.
 */
package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.util.IOUtil;
import com.calravio.webtop.server.util.Unpack;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * This class collects the XFE dumps from an Infor backend
 */
public class XFEDumpRetriever {

	/**
	 * Name of the DLL used by all three calls: the package dump, the package-combination dump and
	 * the file removal.
	 */
	final static String XFE_DLL = "ottdllxfe_gen";
	private static final String FILENAME_PARAM_ID = "filename";
	private static final String REMOVE_FILE_FROM_SERVER_FUNCTION = "remove.file.from.server";
	private static final String DUMP_SESSIONS_AND_ICONS_FROM_WEBTOP_FUNCTION = "dump.sessions.and.icons.from.webtop";
	private static final String DUMP_SESSIONS_AND_ICONS_FROM_WEBTOP_FOR_PKG_COMB_FUNCTION = "dump.sessions.and.icons.from.webtop.for.pkg.comb";

	private static final String ERROR_MSG_PARAM_ID = "error.msg";

	/**
	 * The undotted package ids are used only by the whole-package dump; the dotted package and
	 * module ids are used by the package-combination dump.
	 */
	private static final String PACKAGE_TO_PARAM_ID = "cpact";
	private static final String PACKAGE_FROM_PARAM_ID = "cpacf";
	private static final String PACKAGE_DOT_TO_PARAM_ID = "cpac.t";
	private static final String PACKAGE_DOT_FROM_PARAM_ID = "cpac.f";
	private static final String MODULE_DOT_TO_PARAM_ID = "cmod.t";
	private static final String MODULE_DOT_FROM_PARAM_ID = "cmod.f";

	private static final String LANGUAGE_PARAM_ID = "clan";
	private static final String PACKCOMB_PARAM_ID = "pacc";

	final static Logger LOG = Logger.getLogger(XFEDumpRetriever.class);

	private final static String ENCODING = "UTF-8";
	private final TeePrinter m_traceStream;
	/**
	 * Collects messages written by Unpack through printStreamForUnpack; it stays alive across
	 * extractions and is emptied each time its contents are traced.
	 */
	private StringOutputStream m_stringOutputStream;
	private PrintStream printStreamForUnpack;
	private ConnectionByEnvironment m_connection;

	public XFEDumpRetriever(ConnectionByEnvironment a_connection, TeePrinter a_tracePrinter) throws UnsupportedEncodingException {
		m_traceStream = a_tracePrinter;
		m_stringOutputStream = new StringOutputStream(ENCODING);
		// Autoflush is on so Unpack output reaches the buffer before unzipXFEDumpFile checks its
		// length.
		printStreamForUnpack = new PrintStream(m_stringOutputStream, true, ENCODING);

		m_connection = a_connection;
	}

	public void execute(Range a_range, File a_xfeDir) throws Exception {

		// A null range or one with no packages only produces a trace; for a null range the message
		// leaves out the combination and language.
		if (a_range == null || a_range.getPackageInfoCount() == 0) {
			TracePrinter.println(m_traceStream, "No new XFE dumps required"
					+ (a_range == null ? "" : " for package combination " + a_range.getPackageCombination() + " in language " + a_range.getLanguage())
					+ " on system \"" + m_connection.getConnectionData().getBackend() + "\"");
			return;
		}

		try {
			// loop through the packages
			Iterator piter = a_range.getPackageInfoList().iterator();
			while (piter.hasNext()) {
				PackageInfo packageInfo = (PackageInfo) piter.next();

				try {
					if (packageInfo.getModuleInfoCount() > 0) {
						// If a module call fails partway, dumps already extracted for earlier
						// modules stay in a_xfeDir and the whole-package dump is extracted into
						// the same directory.
						try {
						// this call fails on back-ends that cannot dump by module
						getXFESetByModule(packageInfo, a_range, a_xfeDir);
						} catch (BaanDLLCallException e) {
							// retry by package code rather than module
							TracePrinter.println(m_traceStream, "Failed to get XFE dumps by module code, will try to get the by package code instead.");
							// A BaanDLLCallException from this fallback is not retried; it reaches
							// the catch below.
							getXFESetByPackage(a_xfeDir, packageInfo.getCode());
						}
					} else {
						getXFESetByPackage(a_xfeDir, packageInfo.getCode());
					}
				} catch (BaanDLLCallException e) {
					// Wraps the failure in an ExecutionException naming the DLL, the function and
					// the backend's error text, which ends the loop over the remaining packages.
					throw ExecutionException.createXFEException("Infor DLL call \"" + e.getBaanDLLCall().getFunction() + "\" in \"" + e.getBaanDLLCall().getDLL()
							+ "\" failed: " + e.getBaanDLLCall().getErrorsAsString(), e, false);
				}
			}
		} catch (BaanDLLCallException e) {
			// The back-end does not support on-line cache initialization
			TracePrinter.println(m_traceStream, "Backend does not support online form cache initialization");
		}

		TracePrinter.println(m_traceStream, "All requested XFE dumps succesfully retrieved from " + m_connection.getConnectionData().getBackend());
	}

	/**
	 * Whole-package route, used when there are no modules or when dumping by module failed.
	 */
	private void getXFESetByPackage(File a_xfeDir, String packageCode) throws Exception, IOException {
		// get the dumps for the complete package

		TracePrinter.println(m_traceStream, "Getting XFE dumps for package " + packageCode);
		String dumpFileName = createXFEDumpsByPackage(packageCode);

		downloadAndExtract(dumpFileName, a_xfeDir, packageCode);
	}

	/**
	 * Makes one dump call per module, passing the range's language and package combination. An
	 * empty module code is traced as "(all modules)". The label passed on is package plus module,
	 * e.g. "td" and "sls" give "tdsls", and it is used only in the trace message.
	 */
	private void getXFESetByModule(PackageInfo packageInfo, Range a_range, File a_xfeDir) throws Exception, IOException {
		String dumpFileName;

		Iterator miter = packageInfo.getModuleInfoList().iterator();
		while (miter.hasNext()) {
			ModuleInfo moduleInfo = (ModuleInfo) miter.next();
			String moduleCode = moduleInfo.getCode();

			TracePrinter.println(m_traceStream, "Getting XFE dumps for package " + packageInfo.getCode()
					+ (StringUtil.isEmpty(moduleCode) ? " (all modules)" : ", module " + moduleCode));
			// dump the files per module
			dumpFileName = createXFEDumps(packageInfo.getCode(), moduleInfo.getCode(), a_range.getLanguage(), a_range.getPackageCombination());
			downloadAndExtract(dumpFileName, a_xfeDir, packageInfo.getCode() + moduleCode);
		}
	}

	private void downloadAndExtract(String dumpFileName, File a_xfeDir, String a_code) throws Exception, IOException {
		// An empty file name means the backend returned no dump for this code, so nothing is
		// downloaded.
		if (StringUtil.notEmpty(dumpFileName)) {
			File zipFile = downloadXFEDumps(dumpFileName, a_xfeDir);
			unzipXFEDumpFile(zipFile, a_xfeDir);
		} else {
			TracePrinter.println(m_traceStream, "No XFE dumps available for " + a_code);
		}
	}

	/**
	 * Sends the package as both ends of the from/to range, so only that package is requested. The
	 * server file name comes back through the 256-character "filename" out parameter.
	 */
	private String createXFEDumpsByPackage(String a_package) {
		String fnRetval = "";

		Parameter clan = new Parameter(LANGUAGE_PARAM_ID, "in");
		Parameter cpacf = new Parameter(PACKAGE_FROM_PARAM_ID, "in");
		Parameter cpact = new Parameter(PACKAGE_TO_PARAM_ID, "in");
		Parameter filename = new Parameter(FILENAME_PARAM_ID, "out");
		Parameter errormsg = new Parameter(ERROR_MSG_PARAM_ID, "out");

		// The language is sent empty here, unlike createXFEDumps, which passes the range's
		// language.
		clan.setValue("");
		cpacf.setValue(a_package);
		cpact.setValue(a_package);

		filename.setType("string");
		filename.setStringLength(256);
		errormsg.setType("string");
		errormsg.setStringLength(256);

		// The declared return type is "i8", but only the out parameters are read after the call.
		BaanDLLCall dllCall = m_connection.createDLLCall(XFE_DLL, DUMP_SESSIONS_AND_ICONS_FROM_WEBTOP_FUNCTION, "i8", new Parameter[] { clan, cpacf, cpact, filename, errormsg });

		dllCall.execute();
		fnRetval = filename.getStringValue();
		return fnRetval;
	}

	private String createXFEDumps(String a_package, String a_module, String a_language, String a_packComb) {
		String fnRetval = "";

		Parameter clan = new Parameter(LANGUAGE_PARAM_ID, "in");
		Parameter cpacf = new Parameter(PACKAGE_DOT_FROM_PARAM_ID, "in");
		Parameter cpact = new Parameter(PACKAGE_DOT_TO_PARAM_ID, "in");
		Parameter cmodf = new Parameter(MODULE_DOT_FROM_PARAM_ID, "in");
		Parameter cmodt = new Parameter(MODULE_DOT_TO_PARAM_ID, "in");

		Parameter pacc = new Parameter(PACKCOMB_PARAM_ID, "in");
		Parameter filename = new Parameter(FILENAME_PARAM_ID, "out");
		Parameter errormsg = new Parameter(ERROR_MSG_PARAM_ID, "out");

		clan.setValue(a_language);
		// A non-empty package is sent as both bounds of the range; an empty one becomes the wide
		// range "  " to "zz".
		if (StringUtil.notEmpty(a_package)) {
			cpacf.setValue(a_package);
			cpact.setValue(a_package);
		} else {
			cpacf.setValue("  ");
			cpact.setValue("zz");
		}
		// The module follows the same rule with three-character bounds: "   " to "zzz".
		if (StringUtil.notEmpty(a_module)) {
			cmodf.setValue(a_module);
			cmodt.setValue(a_module);
		} else {
			cmodf.setValue("   ");
			cmodt.setValue("zzz");
		}

		pacc.setValue(a_packComb);

		filename.setType("string");
		filename.setStringLength(256);
		errormsg.setType("string");
		errormsg.setStringLength(256);

		BaanDLLCall dllCall = m_connection.createDLLCall(XFE_DLL, DUMP_SESSIONS_AND_ICONS_FROM_WEBTOP_FOR_PKG_COMB_FUNCTION, "i8", new Parameter[] { clan, cpacf, cpact, cmodf, cmodt,
				pacc, filename, errormsg });
		dllCall.execute();

		fnRetval = filename.getStringValue();

		return fnRetval;
	}

	/**
	 * Copies the remote dump into a_downloadDir under the last segment of its server path, then
	 * asks the server to delete the remote file.
	 */
	private File downloadXFEDumps(String a_dumpFileName, File a_downloadDir) throws Exception {
		TracePrinter.println(m_traceStream, "Downloading XFE dump file from Infor backend");

		InputStream is = null;
		try {
			is = m_connection.openForRead(a_dumpFileName, false);
		} catch (IOException e) {
			// throwError always throws, so is is non-null when the copy below runs.
			throwError(e, "Error while opening connection to the " + m_connection.getConnectionData().getBackend());
		}

		// derive the downloaded dump file name from the path on the server
		int index;
		// The last '/' is tried first and '\\' is the fallback. Example: "/tmp/xfe/d1.tar.gz"
		// gives index 8 and filename "d1.tar.gz".
		index = a_dumpFileName.lastIndexOf("/");
		if (index == -1) {
			index = a_dumpFileName.lastIndexOf("\\");
		}
		if (index == -1) {
			index = 0;
		}
		String filename = a_dumpFileName.substring(index + 1, a_dumpFileName.length());

		File XFEGZIPFile = new File(a_downloadDir, filename);

		// write to a file
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(XFEGZIPFile);
			int result = -1;
			byte[] b = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1 at end of stream.
			do {
				result = is.read(b);
				if (result != -1) {
					os.write(b, 0, result);
				}
			} while (result != -1);
			os.flush();
			os.close();
		} catch (IOException e) {
			// A write error is rethrown before the removal call, so the server file is removed
			// only after a complete local copy.
			throwError(e, "Error writing to the file " + XFEGZIPFile);
		} finally {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
		}

		// remove the remote file on server
		BaanDLLCall call = m_connection.createDLLCall(XFE_DLL, REMOVE_FILE_FROM_SERVER_FUNCTION, "i8", null);
		Parameter dumpfile = new Parameter(FILENAME_PARAM_ID, "in");
		dumpfile.setValue(a_dumpFileName);
		call.setParameters(new Parameter[] { dumpfile });
		// execute the call
		try {
			call.execute();
			long returnvalue = call.getReturnLongValue();
			if (returnvalue < 0) {
				TracePrinter.println(m_traceStream, "Removal of XFE dump file failed. Error = " + returnvalue);
			}
		} catch (BaanDLLCallException ex) {
			throw ExecutionException.createXFEException("Infor DLL call \"" + call.getFunction() + "\" in \"" + call.getDLL() + "\" failed: " + call.getErrorsAsString(), ex, false);
		}

		return XFEGZIPFile;
	}

	/**
	 * Works in two stages: it decompresses the gzip first, then unpacks the resulting tar.
	 */
	private void unzipXFEDumpFile(File a_dumpFile, File a_destination) throws IOException {
		TracePrinter.println(m_traceStream, "Unzipping " + a_dumpFile.getName());
		Unpack.deflate(a_destination, a_dumpFile, null, printStreamForUnpack);

		String dumpFileName = a_dumpFile.getAbsolutePath();
		// The tar path is the dump path cut at the last ".gz", e.g. ".../d1.tar.gz" becomes
		// ".../d1.tar". The name must contain ".gz", otherwise substring throws
		// StringIndexOutOfBoundsException.
		File tarFile = new File(dumpFileName.substring(0, dumpFileName.lastIndexOf(".gz")));

		TracePrinter.println(m_traceStream, "Extracting " + tarFile + " to " + a_destination.getAbsolutePath());
		Unpack.deflate(a_destination, tarFile, null, printStreamForUnpack);
		// Unpack messages from both stages are traced together, then the buffer is cleared so the
		// next extraction starts empty.
		if (m_stringOutputStream.length() > 0) {
			TracePrinter.println(m_traceStream, m_stringOutputStream.toString());
			m_stringOutputStream.clear();
		}

		// Removes both intermediate archives; the results of delete are not checked.
		File file = tarFile;
		file.delete();
		file = a_dumpFile;
		file.delete();

		// Delete the "icons" dir extracted from the tar file,
		// it is not needed in the cache.
		File sourceIconDir = new File(a_destination, "icons");
		IOUtil.deleteDirectoryRecursively(sourceIconDir);

	}

	/**
	 * Wraps the cause with a readable message and always throws, so callers can rely on control
	 * not returning.
	 */
	private void throwError(Exception a_exception, String a_message) throws Exception {
		Exception e = new Exception(a_message, a_exception);
		e.fillInStackTrace();
		throw e;
	}

	/**
	 * Fills a ConversionInfo with sample directories, connection settings and a package range.
	 */
	public static void main(String[] args) {

		ConversionInfo conversionInfo = new ConversionInfo("*test*");

		conversionInfo.setXfeRootDir("c:\\temp\\temp\\xfe");
		conversionInfo.setCacheDir("c:\\temp\\temp\\cache");
		conversionInfo.setFrameworkClassPath("V:\\bfe_ngui\\framework\\java_server\\webapp");
		conversionInfo.setTempDir("c:\\temp\\temp");

		// Baan backend connection details
		conversionInfo.setHostname("backend.example");
		conversionInfo.setBshell("bshell_dev");
		conversionInfo.setProtocol("rexec");
		conversionInfo.setPort("512");
		conversionInfo.setUserName("jdoe");
		conversionInfo.setPassword("PASSWORD");

		conversionInfo.setBaanVersion("BaanERP");

		conversionInfo.setBse("/usr5/BaanERP/bse");
		conversionInfo.setCommand("-set BAAN_SCM_GRP=jdoe");

		conversionInfo.setLanguage("2");
		conversionInfo.setPackComb("76a3");
		conversionInfo.setPackFrom("db");
		conversionInfo.setPackTo("ts");

	}
}
